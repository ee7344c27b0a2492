// Stand-in for org.sqlite.database.sqlite.SQLiteCursor from the SQLite project's Android bindings,
// which no package registry serves. It is the cursor that the stand-in SQLiteDatabase.rawQuery
// returns: every Cursor member the runtime uses (moves, column names and indexes, typed getters,
// getType, count, close) is answered by the android.database.sqlite cursor it wraps.
package org.sqlite.database.sqlite

import android.database.Cursor
import android.database.CursorWrapper

class SQLiteCursor(cursor: Cursor) : CursorWrapper(cursor)
