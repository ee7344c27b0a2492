/*
 * Steps a rowset's cursor one row per next call and returns each row as a databaserow inside a
 * variant; init rewinds the cursor first, and hasNext closes it at the last row.
 */
package com.privora.android

import org.sqlite.database.sqlite.SQLiteCursor

class _RowSetIterator(val rs: rowset): Iterator<xojovariant> {
    private val cur: SQLiteCursor = rs._GetCursor()

    init{
        cur.moveToPosition(-1)
    }

    override fun hasNext(): Boolean {
        if (cur.isLast || cur.isAfterLast) {
            cur.close()
            return false
        }
        else {
            return true
        }
    }

    override fun next(): xojovariant {
        cur.moveToNext()
        val r = databaserow(cur)
        return xojovariant(r)
    }



}
