// Stand-in for org.sqlite.database.sqlite.SQLiteException and SQLiteCantOpenDatabaseException from
// the SQLite project's Android bindings, which no package registry serves. The stand-in
// SQLiteDatabase hands its work to android.database.sqlite, so the errors raised are that
// package's own; these names stand for them so that the runtime's catch clauses see SQLite's
// messages and codes unchanged.
package org.sqlite.database.sqlite

typealias SQLiteException = android.database.sqlite.SQLiteException

typealias SQLiteCantOpenDatabaseException = android.database.sqlite.SQLiteCantOpenDatabaseException
