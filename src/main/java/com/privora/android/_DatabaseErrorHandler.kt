package com.privora.android

import org.sqlite.database.DatabaseErrorHandler
import org.sqlite.database.sqlite.SQLiteDatabase

// Handles "database disk image is malformed" errors by closing the database
class _DatabaseErrorHandler: DatabaseErrorHandler {
    /**
     * A null database is ignored; otherwise the connection is only closed.
     */
    override fun onCorruption(db: SQLiteDatabase?) {
        db?.close()
    }
}
