// Stand-in for org.sqlite.database.DatabaseErrorHandler from the SQLite project's Android bindings,
// which no package registry serves. Only the member the runtime calls; SQLiteDatabase (this
// stand-in) hands it on to android.database.sqlite, which reports corruption to it.
package org.sqlite.database

import org.sqlite.database.sqlite.SQLiteDatabase

interface DatabaseErrorHandler {
    /** Called when the database at hand is found to be corrupt. */
    fun onCorruption(db: SQLiteDatabase?)
}
