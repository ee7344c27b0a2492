/*
 * Wraps an SQLite cursor as an iterable row set in which navigation, counts and column lookups all
 * read the cursor's current position. Editing takes two steps: editrow captures the current row
 * and its rowid, then saverow updates or removerow deletes that row in the database's table by
 * rowid. Column names are resolved through a lowercase map built on first use, and while an edit
 * is open, column returns the edit row's column instead of the cursor's.
 */
package com.privora.android

import org.sqlite.database.sqlite.SQLiteCursor

public open class rowset : Iterable<xojovariant> {
	constructor () {
	}

	constructor(c: Char) : this() {
	}

	/**
	 * Only this constructor sets db and cursor, so an instance built by the other constructors
	 * throws UninitializedPropertyAccessException from any member that touches them.
	 */
	constructor(d:sqlitedatabase, c:SQLiteCursor) {
		db = d
		cursor = c
	}

	public fun _GetCursor():SQLiteCursor {
		return cursor
	}

	/**
	 * Maps each lowercased column name to the name the cursor reports, e.g. "firstname" to
	 * "FirstName".
	 */
	private val ColumnNameMap: MutableMap<String, String> = LinkedHashMap()
	private var ColumNameMapInitialized = false

	@XojoIntrospection(OrigName = "Close")
	public open fun close() {
		cursor.close()
	}

	@XojoIntrospection(OrigName = "MoveToPreviousRow")
	public open fun movetopreviousrow() {
		cursor.moveToPrevious()
	}

	@XojoIntrospection(OrigName = "MoveToNextRow")
	public open fun movetonextrow() {
		cursor.moveToNext()
	}

	@XojoIntrospection(OrigName = "MoveToFirstRow")
	public open fun movetofirstrow() {
		cursor.moveToFirst()
	}

	@XojoIntrospection(OrigName = "MoveToLastRow")
	public open fun movetolastrow() {
		cursor.moveToLast()
	}

	@XojoIntrospection(OrigName = "BeforeFirstRow", OrigType = "Boolean", CanWrite = false)
	public open val beforefirstrow: Boolean
		get() {
			return cursor.isBeforeFirst
		}

	@XojoIntrospection(OrigName = "AfterLastRow", OrigType = "Boolean", CanWrite = false)
	public open val afterlastrow: Boolean
		get() {
			return cursor.isAfterLast
		}

	@XojoIntrospection(OrigName = "ColumnCount", OrigType = "Integer", CanWrite = false)
	public open val columncount: xojonumber
		get() {
			return xojonumber(cursor.columnCount, _integertype)
		}

	@XojoIntrospection(OrigName = "RowCount", OrigType = "Integer")
	public open fun rowcount():xojonumber {
		return xojonumber(cursor.count, _integertype)
	}

	@XojoIntrospection(OrigName = "LastColumnIndex", OrigType = "Integer", CanWrite = false)
	public open val lastcolumnindex: xojonumber
		get() {
			return xojonumber(cursor.columnCount - 1, _integertype)
		}

	public override fun iterator(): Iterator<xojovariant> {
		return _RowSetIterator(this) as Iterator<xojovariant>
	}

	@XojoIntrospection(OrigName = "Column", OrigType = "DatabaseColumn")
	public open fun column(name:xojostring):databasecolumn? {
		try {
			var colName: String? = name.toString()
			if (ColumNameMapInitialized) {
				// An unknown name is kept, so the lookup below rejects it.
				colName = ColumnNameMap[name.lowercase().toString()] ?: name.toString()
			} else {
				// fill the map once so later lookups can be case insensitive
				for (columnName in cursor.columnNames) {
					val lowercaseName = columnName.lowercase()
					ColumnNameMap[lowercaseName] = columnName //preserve original column name
					if (xojostring(columnName) == name) {
						colName = columnName
					}
				}
				ColumNameMapInitialized = true
			}
			// Throws IllegalArgumentException for a name the cursor lacks, which the catch below
			// turns into invalidargumentexception.
			val index = cursor.getColumnIndexOrThrow(colName)
			// The name is checked against the cursor first, then an open edit serves the column
			// from the row captured by editrow.
			if (EditRow != null) {
				return EditRow!!.column(name)
			}
			return databasecolumn(cursor, index)
		} catch (e:IllegalArgumentException) {
			throw invalidargumentexception("Column " + name + " does not exist.")
		}
	}

	@XojoIntrospection(OrigName = "ColumnAt", OrigType = "DatabaseColumn")
	public open fun columnat(index:xojonumber):databasecolumn {
		// Valid indexes run from 0 to lastcolumnindex, so with 3 columns both -1 and 3 throw.
		if (index < 0L || index > lastcolumnindex) {
			throw outofboundsexception("There is no column at index position " + index.toInt() + ".")
		}
		return databasecolumn(cursor, index.toInt())
	}

	@XojoIntrospection(OrigName = "ColumnType", OrigType = "Integer")
	public open fun columntype(index:xojonumber):xojonumber {
		return columnat(index).type
	}

	@XojoIntrospection(OrigName = "EditRow")
	public open fun editrow() {
		var errorMsg = ""
		if (db.Table == "") {
			errorMsg = "Could not identify table for editing."
		} else {
			// Reading column 0 as a long means the query must select rowid first, and a value of 0
			// or less is treated as having no key.
			RowID = cursor.getLong(0) // first column is expected to hold the rowid
			if (RowID > 0) {
				EditRow = databaserow(cursor)
				return
			} else {
				errorMsg = "Could not get primary key/rowid for editing."
			}
		}
		// Both failure paths end here, so EditRow is set only on success.
		throw databaseexception(com.privora.android.invoke(errorMsg))
	}

	@Synchronized
	@XojoIntrospection(OrigName = "SaveRow")
	public open fun saverow() {
		if (EditRow != null) {
			val whereClause = "rowid=?"
			// The update targets a single rowid, e.g. RowID 17 gives whereArgs ["17"].
			val whereArgs = arrayOf(RowID.toString())
			val values = EditRow!!.GetContentValues()
			db.GetDB()!!.update(db.Table, values, whereClause, whereArgs)
			// Clearing the edit state makes a second saverow throw until editrow is called again.
			EditRow = null
			RowID = -1
		} else {
			throw databaseexception("You must call EditRow in order to save changes.")
		}
	}

	@Synchronized
	@XojoIntrospection(OrigName = "RemoveRow")
	public open fun removerow() {
		// Without an open edit the call does nothing and raises no error.
		if (EditRow != null) {
			val whereClause = "rowid=?"
			val whereArgs = arrayOf(RowID.toString())
			db.GetDB()!!.delete(db.Table, whereClause, whereArgs)
		}
	}

	public fun DebugColumnCount():Int {
		return cursor.columnCount
	}

	public fun DebugDatabaseColumnAt(index:Int):databasecolumn {
		try {
			return columnat(xojonumber(index, _integertype))
		} catch (e:outofboundsexception) {
			// An out-of-range index yields an empty databasecolumn instead of an exception.
			return databasecolumn()
		}
	}

	/**
	 * Holds the rowid read by editrow and is reset to -1 after a save.
	 */
	private var RowID:Long = -1
	private lateinit var db:sqlitedatabase
	private lateinit var cursor: SQLiteCursor
	private var EditRow:databaserow? = null

	public companion object {
		@JvmStatic
		public fun _DebugInit() {
			val keep = 42
		}

		/**
		 * Accepts a rowset or a variant holding one. Null input, or a variant holding null
		 * (through the caught NullPointerException), becomes nilobjectexception, and any other
		 * type becomes illegalcastexception.
		 */
		public operator fun invoke(tocast: Any?): rowset {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				val result: rowset
				if (tocast is xojovariant) {
					result = tocast.variantvalue as rowset
				} else {
					if (tocast !is rowset) {
						throw illegalcastexception()
					}
					result = tocast
				}
				return result
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}
	}
}
