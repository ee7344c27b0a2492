// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase from the SQLite project's Android bindings,
// which no package registry serves. It has only the members the runtime calls, and hands each one to
// an android.database.sqlite.SQLiteDatabase, whose SQLite does the work (and whose errors, with
// SQLite's messages, are the ones raised). The bindings' encryption (a "key" parameter in a file:
// URI, PRAGMA key/rekey, ATTACH ... KEY) cannot be had from android.database.sqlite, which has no
// codec: such requests raise SQLiteException instead of silently leaving the data unencrypted.
package org.sqlite.database.sqlite

import android.content.ContentValues
import android.database.Cursor
import org.sqlite.database.DatabaseErrorHandler

class SQLiteDatabase private constructor() {

    internal lateinit var _db: android.database.sqlite.SQLiteDatabase

    companion object {
        const val OPEN_READONLY: Int = android.database.sqlite.SQLiteDatabase.OPEN_READONLY
        const val ENABLE_WRITE_AHEAD_LOGGING: Int = android.database.sqlite.SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING

        private const val NO_CODEC = "encryption is not available: android.database.sqlite has no codec"
        private val keyedUri = Regex("^file:.*[?&]key=")
        private val keySql = Regex("(?is)^\\s*(PRAGMA\\s+(\\w+\\.)?(re)?key\\b|ATTACH\\b.*\\bKEY\\s+'(?:[^']|'')*'\\s*;?\\s*$)")

        /** Opens the database at `path` with the given open flags. */
        @JvmStatic
        fun openDatabase(path: String, factory: android.database.sqlite.SQLiteDatabase.CursorFactory?, flags: Int, errorHandler: DatabaseErrorHandler?): SQLiteDatabase {
            if (keyedUri.containsMatchIn(path)) throw SQLiteException(NO_CODEC)
            val db = SQLiteDatabase()
            db._db = android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, db._handler(errorHandler))
            return db
        }

        /** Opens the database at `path`, creating the file if it does not exist. */
        @JvmStatic
        fun openOrCreateDatabase(path: String, factory: android.database.sqlite.SQLiteDatabase.CursorFactory?, errorHandler: DatabaseErrorHandler?): SQLiteDatabase {
            if (keyedUri.containsMatchIn(path)) throw SQLiteException(NO_CODEC)
            val db = SQLiteDatabase()
            db._db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory, db._handler(errorHandler))
            return db
        }

        /** Opens a database that lives only in memory. */
        @JvmStatic
        fun create(factory: android.database.sqlite.SQLiteDatabase.CursorFactory?): SQLiteDatabase {
            val db = SQLiteDatabase()
            db._db = android.database.sqlite.SQLiteDatabase.create(factory)
            return db
        }
    }

    // Corruption found by android.database.sqlite is reported to the bindings' handler with this
    // object; without a handler, android.database.sqlite's default one applies.
    private fun _handler(h: DatabaseErrorHandler?): android.database.DatabaseErrorHandler? =
        h?.let { android.database.DatabaseErrorHandler { _ -> it.onCorruption(this) } }

    private fun _checkKeySql(sql: String) {
        if (keySql.containsMatchIn(sql)) throw SQLiteException(NO_CODEC)
    }

    val isOpen: Boolean
        get() = _db.isOpen

    val isWriteAheadLoggingEnabled: Boolean
        get() = _db.isWriteAheadLoggingEnabled

    fun enableWriteAheadLogging(): Boolean = _db.enableWriteAheadLogging()

    fun disableWriteAheadLogging() = _db.disableWriteAheadLogging()

    fun rawQuery(sql: String, selectionArgs: Array<out String>?): Cursor {
        @Suppress("UNCHECKED_CAST")
        return SQLiteCursor(_db.rawQuery(sql, selectionArgs as Array<String>?))
    }

    fun execSQL(sql: String) {
        _checkKeySql(sql)
        _db.execSQL(sql)
    }

    fun execSQL(sql: String, bindArgs: Array<Any?>) {
        _checkKeySql(sql)
        _db.execSQL(sql, bindArgs)
    }

    fun insert(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        _db.insert(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?): Int =
        _db.update(table, values, whereClause, whereArgs)

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int =
        _db.delete(table, whereClause, whereArgs)

    fun beginTransaction() = _db.beginTransaction()

    fun setTransactionSuccessful() = _db.setTransactionSuccessful()

    fun endTransaction() = _db.endTransaction()

    fun close() = _db.close()
}
