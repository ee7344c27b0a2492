package com.privora.android

import android.database.Cursor
import org.sqlite.database.DatabaseErrorHandler
import org.sqlite.database.DatabaseUtils
import org.sqlite.database.sqlite.SQLiteCantOpenDatabaseException
import org.sqlite.database.sqlite.SQLiteCursor
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteException

open class sqlitedatabase : database {

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Converts a value to sqlitedatabase: a xojovariant is unwrapped first, null raises
         * nilobjectexception, and any other type raises illegalcastexception.
         */
        operator fun invoke(tocast: Any?): sqlitedatabase {
            if (tocast == null) throw nilobjectexception()
            return try {
                if (tocast is xojovariant) {
                    tocast.variantvalue as sqlitedatabase
                } else {
                    if (tocast !is sqlitedatabase) throw illegalcastexception()
                    tocast
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }

    private var db: SQLiteDatabase? = null
    private var _IsConnected: Boolean = false

    @XojoIntrospection(OrigName = "DatabaseFile", OrigType = "FolderItem")
    open var databasefile: folderitem? = null
    @XojoIntrospection(OrigName = "EncryptionKey", OrigType = "String")
    open var encryptionkey: xojostring = "".invoke()
    @XojoIntrospection(OrigName = "ReadOnly", OrigType = "Boolean")
    open var readonly: Boolean = false

    private var _writeaheadlogging: Boolean = false
    /**
     * Holds the table name taken from the most recent selectsql statement.
     */
    var Table: String = ""

    constructor(c: Char) : super(c)

    /**
     * Without a database file, connecting opens an in-memory database.
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super('c') {
        // The base class is built first, then the overloaded constructor function runs with no
        // file.
        this.constructor(null)
    }

    /**
     * Uses `file` as the database file.
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(file: folderitem?) : super('c') {
        this.constructor(file)
    }

    open fun constructor() {
        // No special construction needed
    }

    open fun constructor(file: folderitem?) {
        // A null file leaves databasefile as it was, so connecting opens an in-memory database.
        if (file != null) databasefile = file
    }

    open val isconnected: Boolean
        get() {
            // close() clears the flag but keeps the object, so both checks are needed for
            // isconnected to report false after close().
            return if ((_IsConnected && (this.db != null))) {
                true
            } else {
                false
            }
        }

    /** returns the underlying SQLite connection object. */
    fun GetDB(): SQLiteDatabase? {
        return this.db
    }

    /** returns the version of sqlite in use */
    @XojoIntrospection(OrigName = "LibraryVersion", OrigType = "String", CanWrite = false)
    open val libraryversion: xojostring
        get() {
            // Reading the version connects on demand if there is no open connection.
            if (this.db?.isOpen != true) connect()
            return xojostring(DatabaseUtils.stringForQuery((this.db)!!, "SELECT sqlite_version() AS sqlite_version", null))
        }

    /** returns the timeout (in milliseconds), or changes the timeout (in milliseconds)
     * used by the database on locks.
     */
    @XojoIntrospection(OrigName = "Timeout", OrigType = "Integer")
    open var timeout: xojonumber
        get() {
            // This reads from the open connection, so it needs a prior connect().
            return xojonumber(DatabaseUtils.longForQuery((this.db)!!, "PRAGMA busy_timeout", null), _integertype)
        }
        @Synchronized
        set(value) {
            val stmt = "PRAGMA busy_timeout=" + value.toInt()
            executesql(xojostring(stmt))
        }

    /** indicates whether this connection operates in WAL (write-ahead logging) mode,
     * or switches the connection between normal and WAL journal mode.
     * Before connecting, the setting is stored and applied on Connect.
     */
    @XojoIntrospection(OrigName = "WriteAheadLogging", OrigType = "Boolean")
    open var writeaheadlogging: Boolean
        get() {
            if (this.db?.isOpen != true) {
                return _writeaheadlogging
            }

            return ((this.db)!!.isWriteAheadLoggingEnabled)
        }
        @Synchronized
        set(value) {
            // Before connecting, the value is only stored, and connect() turns it into an open
            // flag.
            if (this.db?.isOpen != true) {
                _writeaheadlogging = value
                return
            } else {
                if (value) {
                    (this.db)!!.enableWriteAheadLogging()
                } else {
                    (this.db)!!.disableWriteAheadLogging()
                }
            }
        }

    /** inserts the values given in `row` as a new record into `table`. */
    @XojoIntrospection(OrigName = "AddRow")
    @Synchronized
    override fun addrow(table: xojostring, row: databaserow?) {
        this.addrowreturns(table, row)
    }

    /** inserts the values given in `row` as a new record into `table`
     * and returns the ID of the newly inserted row.
     */
    @XojoIntrospection(OrigName = "AddRow", OrigType = "Integer")
    @Synchronized
    override fun addrowreturns(table: xojostring, row: databaserow?): xojonumber {
        if (row == null) throw nilobjectexception()
        val id: Long = (this.db)!!.insert(table.toString(), null, row.GetContentValues())
        // An insert result of -1 is treated as a failed insert and reported with -1 as the error
        // code.
        if (id == -1L) {
            throw databaseexception("".invoke(), xojonumber(id, _integertype))
        }
        return xojonumber(id, _integertype)
    }

    /** attaches the database `file` to the current connection under the name `databaseName`,
     * with optional password `password`.
     */
    @Synchronized
    @XojoIntrospection(OrigName = "AddDatabase")
    open fun adddatabase(`file`: folderitem?, databaseName: xojostring, password: xojostring = "".invoke()) {
        val path: String = `file`!!.File().path
        // Single quotes in the path are doubled so that it stays one SQL literal. For example,
        // O'Brien.db becomes 'O''Brien.db'.
        var cmd = "ATTACH DATABASE '" + path.replace("'", "''") + "' AS \"" + databaseName.toString().replace("\"", "\"\"") + "\""
        // The KEY clause is added only for a non-empty password, and its quotes are doubled the
        // same way.
        if (password != "".invoke()) {
            val key = password.toString()
            cmd = cmd + " KEY '" + key.replace("'", "''") + "'"
        }
        executesql(xojostring(cmd))
    }

    /** returns the number of rows affected by the last INSERT, UPDATE,
     * or DELETE statement.
     */
    @XojoIntrospection(OrigName = "AffectedRowCount", OrigType = "UInt64")
    @Synchronized
    open fun affectedrowcount(): xojonumber {
        return xojonumber(DatabaseUtils.longForQuery((this.db)!!, "SELECT changes()", null), _integertype)
    }

    /** starts a transaction on the connection. */
    @XojoIntrospection(OrigName = "BeginTransaction")
    @Synchronized
    override fun begintransaction() {
        (this.db)!!.beginTransaction()
    }

    /** closes the connection. */
    @XojoIntrospection(OrigName = "Close")
    @Synchronized
    override fun close() {
        // The flag is cleared before the close call, so isconnected is already false even if
        // closing throws.
        _IsConnected = false
        (this.db)!!.close()
    }

    /** commits the current transaction to the database. */
    @XojoIntrospection(OrigName = "CommitTransaction")
    @Synchronized
    override fun committransaction() {
        // Marking success before endTransaction commits. Without an active transaction, the
        // IllegalStateException surfaces as a databaseexception.
        try {
            (this.db)!!.setTransactionSuccessful()
            (this.db)!!.endTransaction()
        } catch (e: IllegalStateException) {
            throw databaseexception(e.message)
        }
    }

    /** opens the connection; without a database file an in-memory database is opened. */
    @XojoIntrospection(OrigName = "Connect")
    @Synchronized
    override fun connect() {
        // An open connection is kept as is, so settings changed afterwards take effect only after
        // a close.
        if ((this.db != null) && (this.db!!.isOpen)) return
        // A closed connection object is dropped so that a new one is built.
        this.db = null
        val dbFile = databasefile
        if (dbFile != null) {
            var flags = 0
            // With no connection object yet, this reads the value stored by the writeaheadlogging
            // setter.
            if (writeaheadlogging) flags = flags or SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING
            if (readonly) flags = flags or SQLiteDatabase.OPEN_READONLY
            try {
                var dbPath = dbFile.File().path

                if (encryptionkey != "".invoke()) {
                    // The key is URL-encoded and the path becomes a "file:" URI with a key query
                    // parameter, so the key is passed when the file opens. For example,
                    // "/data/app.db" becomes "file:/data/app.db?key=" followed by the encoded key.
                    val encryptionKey = encodeurlcomponent(encryptionkey).toString()
                    dbPath = "file:$dbPath"
                    dbPath = "$dbPath?key=$encryptionKey"
                }
                this.db = SQLiteDatabase.openDatabase(
                    dbPath,
                    null,
                    flags,
                    _DatabaseErrorHandler() as DatabaseErrorHandler
                )
                _IsConnected = true
            } catch (e: SQLiteException) {
                throw databaseexception(e.message)
            }
        } else { // Open in-memory database instead
            try {
                // A null path gives a database that lives only in memory.
                this.db = SQLiteDatabase.create(null)
                _IsConnected = true
            } catch (e: SQLiteException) {
                throw databaseexception(e.message)
            }
        }
    }

    /** creates the database file and connects to it.
     * If the file already exists, this just connects to it.
     * A set encryption key is applied to the new database.
     */
    @XojoIntrospection(OrigName = "CreateDatabase")
    @Synchronized
    open fun createdatabase() {
        val f = databasefile
        // For an existing file, connect() opens it, and encrypt() is not called on it.
        if ((f != null) && f.exists) {
            connect()
            return
        }
        try {
            this.db = SQLiteDatabase.openOrCreateDatabase(f!!.File().path, null, _DatabaseErrorHandler() as DatabaseErrorHandler)
            _IsConnected = true
            // encrypt() closes and reconnects, so afterwards the connection is the one opened
            // through connect() with the key in its path.
            if (encryptionkey != "".invoke()) encrypt(encryptionkey)
        } catch (e: SQLiteException) {
            // A key that cannot be applied leaves no unencrypted connection open, as in connect().
            if (_IsConnected) close()
            throw databaseexception(e.message)
        } catch (e: SQLiteCantOpenDatabaseException) {
            throw databaseexception(e.message)
        }
    }

    /** removes the encryption of the current database and reconnects. */
    @XojoIntrospection(OrigName = "Decrypt")
    @Synchronized
    open fun decrypt() {
        if (encryptionkey != "".invoke()) {
            (this.db)!!.execSQL("PRAGMA rekey=''")
            // The key is cleared before connect() so that the reopened connection uses the plain
            // file path.
            this.encryptionkey = "".invoke()
            close()
            // Dropping the object makes connect() build a new connection instead of reusing the
            // closed one.
            this.db = null
            connect()
        }
    }

    /** applies `password` as the encryption key of the current database,
     * runs VACUUM and reconnects with the new key.
     */
    @XojoIntrospection(OrigName = "Encrypt")
    @Synchronized
    open fun encrypt(password: xojostring) {
        if (password != "".invoke()) {
            val key = password.toString()
            (this.db)!!.execSQL("PRAGMA rekey='" + key.replace("'", "''") + "'")
            (this.db)!!.execSQL("VACUUM")
            // The key must be stored before connect() so that the reopened connection builds the
            // keyed URI path.
            this.encryptionkey = password
            close()
            this.db = null
            connect()
        }
    }

    /** Executes the SQL statement listed in `sql`.
     */
    @XojoIntrospection(OrigName = "ExecuteSQL")
    @Synchronized
    override fun executesql(sql: xojostring) {
        // Empty SQL does nothing and raises no error.
        if (sql.isempty()) return
        try {
            (this.db)!!.execSQL(sql.toString())
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        } catch (e: IllegalStateException) {
            throw databaseexception(e.message)
        }
    }

    /** Executes `sql` with the given values bound as strings.
     */
    @XojoIntrospection(OrigName = "ExecuteSQL")
    @Synchronized
    override fun executesql(sql: xojostring, values: xojoarray<xojovariant?>?) {
        if (sql.isempty()) return
        // With no values, the plain statement runs without binding.
        if (values == null) {
            executesql(sql)
            return
        }
        try {
            val bindValues = arrayOfNulls<Any>(values.size)
            for (i in 0 until values.size) {
                // Every value is bound in its string form, and a null element raises
                // NullPointerException.
                bindValues[i] = values[i]!!.stringvalue().toString()
            }
            (this.db)!!.execSQL(sql.toString(), bindValues)
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        }
    }

    /** Executes `sql` with the given values bound as strings.
     * A single value holding an array is treated as the list of values.
     */
    @XojoIntrospection(OrigName = "ExecuteSQL")
    @Synchronized
    override fun executesql(sql: xojostring, vararg values: xojovariant?) {
        if (sql.isempty()) return
        // When the first value holds an array, that array is the whole list of values, and the
        // other arguments are ignored.
        if (values[0]!!.VariantValue is xojoarray<*>) {
            return this.executesql(sql, values[0]!!.VariantValue as xojoarray<xojovariant?>)
        }
        try {
            val bindArgs = arrayOfNulls<Any>(values.size)
            for (i in 0 until values.size) {
                bindArgs[i] = values[i]!!.stringvalue().toString()
            }
            (this.db)!!.execSQL(sql.toString(), bindArgs)
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        }
    }

    /** returns the row identifier of the most recent successful insert
     * using this connection.
     */
    @XojoIntrospection(OrigName = "LastRowID", OrigType = "Integer")
    @Synchronized
    open fun lastrowid(): xojonumber {
        return xojonumber(DatabaseUtils.longForQuery((this.db)!!, "SELECT last_insert_rowid() AS last_rowid", null), _integertype)
    }

    /** detaches the attached database `databaseName` from the current connection. */
    @XojoIntrospection(OrigName = "RemoveDatabase")
    @Synchronized
    open fun removedatabase(databaseName: xojostring) {
        // The name is written as a quoted string literal with its single quotes doubled.
        val cmd = "DETACH DATABASE '" + databaseName.toString().replace("'", "''") + "'"
        executesql(xojostring(cmd))
    }

    /** rolls back the current transaction. */
    @XojoIntrospection(OrigName = "RollbackTransaction")
    @Synchronized
    override fun rollbacktransaction() {
        (this.db)!!.endTransaction()
    }

    /** executes the SQL statement in `sql` and returns the resulting RowSet.
     */
    @XojoIntrospection(OrigName = "SelectSQL", OrigType = "RowSet")
    @Synchronized
    override fun selectsql(sql: xojostring): rowset? {
        // Table is updated before the query runs, so it changes even when the query fails.
        ExtractTableName(sql)
        try {
            val retVal: Cursor? = (this.db)!!.rawQuery(sql.toString(), null)
            val cursor = retVal as SQLiteCursor
            // The cursor is advanced once before the rowset takes it, so it starts on the first
            // row. On an empty result it is already past the end.
            cursor.moveToNext()
            return rowset(this, cursor)
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        }
    }

    /** A variant of selectsql with substitution parameters. */
    @XojoIntrospection(OrigName = "SelectSQL", OrigType = "RowSet")
    @Synchronized
    override fun selectsql(sql: xojostring, values: xojoarray<xojovariant?>?): rowset? {
        // With no values, this behaves like the single-argument selectsql.
        if (values == null) return selectsql(sql)
        ExtractTableName(sql)
        try {
            val imfs = arrayOfNulls<xojostring>(values.size)
            for (i in 0 until values.size) {
                imfs[i] = values[i]!!.stringvalue()
            }

            // Parameters are passed to rawQuery as strings, in the same order as the values.
            val mArgs: Array<out String> = imfs.map { it!!.toString() }.toTypedArray()
            val retVal: Cursor? = (this.db)!!.rawQuery(sql.toString(), mArgs)
            val cursor = retVal as SQLiteCursor
            cursor.moveToNext()
            return rowset(this, cursor)
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        }
    }

    /** executes the SQL statement in `sql` with substitution data and
     * returns the resulting RowSet.
     * A single value holding an array is treated as the list of values.
     */
    @XojoIntrospection(OrigName = "SelectSQL", OrigType = "RowSet")
    @Synchronized
    override fun selectsql(sql: xojostring, vararg values: xojovariant?): rowset? {
        if (values[0]!!.VariantValue is xojoarray<*>) {
            return this.selectsql(sql, values[0]!!.VariantValue as xojoarray<xojovariant?>)
        }
        ExtractTableName(sql)
        var retVal: Cursor? = null
        try {
            val imfs = arrayOfNulls<xojostring>(values.size)
            for (i in 0 until values.size) {
                imfs[i] = values[i]!!.stringvalue()
            }

            val mArgs: Array<out String> = imfs.map { it!!.toString() }.toTypedArray()
            retVal = (this.db)!!.rawQuery(sql.toString(), mArgs)
            val cursor = retVal as SQLiteCursor
            cursor.moveToNext()
            return rowset(this, cursor)
        } catch (e: SQLiteException) {
            throw databaseexception(e.message)
        }
    }

    /** returns the names of all the tables in the database. */
    @XojoIntrospection(OrigName = "Tables", OrigType = "RowSet")
    @Synchronized
    override fun tables(): rowset? {
        // android_metadata is excluded from the result.
        val mysql = "SELECT name AS TableName FROM sqlite_master WHERE type='table' AND name <> 'android_metadata'"
        return selectsql(xojostring(mysql))
    }

    /** returns a rowset with all the columns in tableName. */
    @XojoIntrospection(OrigName = "TableColumns", OrigType = "RowSet")
    @Synchronized
    override fun tablecolumns(tableName: xojostring): rowset? {
        // Both FieldType and ColumnType come from the same CASE on the lowered declared type, and
        // the first matching branch wins. For example, "INTEGER" gives 3, "VARCHAR(20)" gives 5,
        // "FLOAT" gives 6, and "BIGINT" and "REAL" give 0. Length is always 0.
        val mysql = "SELECT\n        name AS ColumnName,\n        CASE\n        WHEN LOWER(type) LIKE 'int%' THEN 3\n        WHEN LOWER(type) LIKE '%varchar%' OR LOWER(type) LIKE '%string%' THEN 5\n        WHEN LOWER(type) = 'blob' THEN 16\n        WHEN LOWER(type) LIKE 'bool%' THEN 12\n        WHEN LOWER(type) IN ('float', 'double') THEN 6\n        ELSE 0\n        END AS FieldType,\n        CASE\n        WHEN LOWER(type) LIKE 'int%' THEN 3\n        WHEN LOWER(type) LIKE '%varchar%' OR LOWER(type) LIKE '%string%' THEN 5\n        WHEN LOWER(type) = 'blob' THEN 16\n        WHEN LOWER(type) LIKE 'bool%' THEN 12\n        WHEN LOWER(type) IN ('float', 'double') THEN 6\n        ELSE 0\n        END AS ColumnType,\n        pk AS IsPrimary,\n        [notnull] AS [NotNull],\n        0 AS Length,\n        cid\n        FROM pragma_table_info('${tableName.toString().replace("'", "''")}')\n        ORDER BY cid;\n        "
        return selectsql(xojostring(mysql))
    }

    /** returns a rowset with the definitions of the indexes of tableName. */
    @XojoIntrospection(OrigName = "TableIndexes", OrigType = "RowSet")
    @Synchronized
    override fun tableindexes(tableName: xojostring): rowset? {
        val mysql = "SELECT * FROM sqlite_master WHERE type='index' AND tbl_name=?"
        // The table name is bound as a parameter rather than placed in the SQL text.
        return selectsql(xojostring(mysql), xojovariant(tableName))
    }

    // Remembers the word following the first "FROM " of the statement as the table name.
    private fun ExtractTableName(sql: xojostring) {
        // The match is case-sensitive and needs a space after FROM. "SELECT * FROM t1 WHERE x=1"
        // sets Table to "t1", but "select * from t1" leaves Table unchanged.
        var items = sql.toString().split("FROM ")
        if (items.size > 1) {
            items = items[1].split(" ")
            this.Table = items[0]
        }
    }

}
