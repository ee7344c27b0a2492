/*
 * Base database type that holds connection settings (name, host, metadata, user, password, tag)
 * and declares the open operations: connect, transactions, SQL execution and queries, and schema
 * listings. Subclasses override these; here every operation does nothing, and every query returns
 * null. The companion invoke converts an arbitrary value to a database, unwrapping a xojovariant
 * first.
 */
package com.privora.android

open class database {
  @XojoIntrospection(OrigName = "DatabaseName", OrigType = "String")
  var databasename: xojostring = com.privora.android.invoke("")
  @XojoIntrospection(OrigName = "Host", OrigType = "String")
  var host: xojostring = com.privora.android.invoke("")
  @XojoIntrospection(OrigName = "MetaData", OrigType = "String")
  var metadata: xojostring = com.privora.android.invoke("")
  @XojoIntrospection(OrigName = "UserName", OrigType = "String")
  var username: xojostring = com.privora.android.invoke("")
  @XojoIntrospection(OrigName = "Password", OrigType = "String")
  var password: xojostring = com.privora.android.invoke("")
  @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
  var tag: xojovariant? = null

  constructor() {
  }

  constructor(c: Char) : this() {
  }

  @XojoIntrospection(OrigName = "AddRow")
  open fun addrow(table: xojostring, row: databaserow?) {
  }

  @XojoIntrospection(OrigName = "AddRow", OrigType = "Integer")
  open fun addrowreturns(table: xojostring, row: databaserow?): xojonumber {
    // No row is stored here; the base returns the negation of invoke(1), so callers get this value
    // unless a subclass overrides it.
    return com.privora.android.invoke(1).unaryMinus()
  }

  @XojoIntrospection(OrigName = "BeginTransaction")
  open fun begintransaction() {
  }

  @XojoIntrospection(OrigName = "Close")
  open fun close() {
  }

  @XojoIntrospection(OrigName = "CommitTransaction")
  open fun committransaction() {
  }

  @XojoIntrospection(OrigName = "Connect")
  open fun connect() {
  }

  @XojoIntrospection(OrigName = "ExecuteSQL")
  open fun executesql(sql: xojostring) {
  }

  open fun executesql(sql: xojostring, values: xojoarray<xojovariant?>?) {
  }

  open fun executesql(sql: xojostring, vararg values: xojovariant?) {
  }

  @XojoIntrospection(OrigName = "RollbackTransaction")
  open fun rollbacktransaction() {
  }

  @XojoIntrospection(OrigName = "SelectSQL", OrigType = "RowSet")
  open fun selectsql(sql: xojostring): rowset? {
    // Each selectsql overload and each schema listing returns null in this base class, so callers
    // must handle a null rowset.
    return null
  }

  open fun selectsql(sql: xojostring, values: xojoarray<xojovariant?>?): rowset? {
    return null
  }

  open fun selectsql(sql: xojostring, vararg values: xojovariant?): rowset? {
    return null
  }

  @XojoIntrospection(OrigName = "Tables", OrigType = "RowSet")
  open fun tables(): rowset? {
    return null
  }

  @XojoIntrospection(OrigName = "TableColumns", OrigType = "RowSet")
  open fun tablecolumns(tableName: xojostring): rowset? {
    return null
  }

  @XojoIntrospection(OrigName = "TableIndexes", OrigType = "RowSet")
  open fun tableindexes(tableName: xojostring): rowset? {
    return null
  }

  companion object {
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }

    /**
     * Casts tocast to a database: a xojovariant yields its wrapped variantvalue, and a database
     * instance is returned as is.
     */
    operator fun invoke(tocast: Any?): database {
      if (tocast == null) {
        throw nilobjectexception()
      }
      try {
        val obj = tocast
        return if (obj is xojovariant) {
          // A null variantvalue makes this cast raise NullPointerException, and a wrapped value of
          // another type raises ClassCastException; the catch blocks below turn these into
          // nilobjectexception and illegalcastexception.
          obj.variantvalue as database
        }
        else {
          (obj as? database)?:throw illegalcastexception()
        }
      }
      catch (e: NullPointerException) {
        throw nilobjectexception()
      }
      catch (e: ClassCastException) {
        throw illegalcastexception()
      }
    }
  }
}
