// Stand-in for org.sqlite.database.DatabaseUtils from the SQLite project's Android bindings, which
// no package registry serves. Only the helpers the runtime calls, run by android.database.DatabaseUtils
// on the android.database.sqlite connection behind the stand-in SQLiteDatabase.
package org.sqlite.database

import org.sqlite.database.sqlite.SQLiteDatabase

object DatabaseUtils {
    /** Runs `query` and returns the first column of its first row as a long. */
    @JvmStatic
    fun longForQuery(db: SQLiteDatabase, query: String, selectionArgs: Array<String>?): Long {
        return android.database.DatabaseUtils.longForQuery(db._db, query, selectionArgs)
    }

    /** Runs `query` and returns the first column of its first row as text. */
    @JvmStatic
    fun stringForQuery(db: SQLiteDatabase, query: String, selectionArgs: Array<String>?): String? {
        return android.database.DatabaseUtils.stringForQuery(db._db, query, selectionArgs)
    }
}
