/*
 * Runs the sqlitedatabase wrapper under Robolectric against real database files in the documents
 * folder. Each test builds a people table through createPeople, then writes, reads, edits and
 * deletes rows and checks the values and errors that come back. The count helper reads a COUNT(*)
 * query's single column n, and several tests use it to see whether a delete, rollback or reconnect
 * kept the rows. Bad SQL, constraint violations, missing files and encryption keys are all
 * expected to raise databaseexception. Failed rowset lookups raise invalidargumentexception or
 * outofboundsexception instead.
 */
package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class sqlitedatabaseTest {

    /**
     * Sets databasefile before createdatabase so the database is made at that path, then adds the
     * four-column table the tests use; each test passes a different file name.
     */
    private fun createPeople(fileName: String): sqlitedatabase {
        val db = sqlitedatabase()
        db.databasefile = specialfolder.documents!!.child(fileName.invoke())
        db.createdatabase()
        db.executesql("CREATE TABLE people (id INTEGER PRIMARY KEY, name TEXT, height DOUBLE, photo BLOB)".invoke())
        return db
    }

    /**
     * Reads the count from the column aliased n in the first row; the !! calls fail the test if
     * selectsql returns null or the column is missing.
     */
    private fun count(db: sqlitedatabase): Long =
        db.selectsql("SELECT COUNT(*) AS n FROM people".invoke())!!.column("n".invoke())!!.integervalue.toLong()

    @Test
    fun storesSelectsUpdatesAndRollsBackRows() {
        val db = createPeople("people.sqlite")
        assertTrue(db.isconnected)
        assertTrue(db.databasefile!!.exists)

        // Inserts one row through a databaserow given to addrow, leaving photo unset, and a second
        // through parameterised SQL whose two ? markers take the two variants in order, with the
        // photo as a hex blob literal.
        val row = databaserow()
        row.column("name".invoke(), xojovariant("Ada".invoke()))
        row.column("height".invoke(), xojovariant(xojonumber(1.65)))
        db.addrow("people".invoke(), row)
        db.executesql("INSERT INTO people (name, height, photo) VALUES (?, ?, X'414243')".invoke(),
            xojovariant("Alan".invoke()), xojovariant(xojonumber(1.78)))

        // Selecting rowid first keeps the rowset editable later; the bound 1.5 passes both
        // heights, 1.65 and 1.78, so rowcount is 2 and id 1 comes first.
        val rs = db.selectsql("SELECT rowid, * FROM people WHERE height > ? ORDER BY id".invoke(), xojovariant(xojonumber(1.5)))!!
        assertEquals(2, rs.rowcount().toInt())
        assertEquals(1L, rs.column("id".invoke())!!.integervalue.toLong())
        assertEquals("Ada", rs.column("name".invoke())!!.stringvalue.toString())
        assertEquals(1.65, rs.column("height".invoke())!!.doublevalue.toDouble(), 1e-9)
        rs.movetonextrow()
        // columnat is zero-based and counts the selected rowid, so index 2 is name; in the last
        // test the same index is out of range for a two-column query.
        assertEquals("Alan", rs.columnat(2.invoke()).stringvalue.toString())
        // Only the second row was given a photo, so its blob is read after moving there.
        assertEquals("ABC", rs.column("photo".invoke())!!.blobvalue.toString())

        // Update the first row through the rowset.
        rs.movetofirstrow()
        // editrow, the value assignment and saverow run in that order; the test later in this file
        // shows that editing needs rowid as the first column.
        rs.editrow()
        rs.column("name".invoke())!!.stringvalue = "Ada L.".invoke()
        rs.saverow()
        // Re-reads the names in a fresh query and maps each row through databaserow to a plain
        // string, so the check sees what was stored, not the edited rowset.
        val names = db.selectsql("SELECT name FROM people ORDER BY id".invoke())!!
            .map { databaserow.invoke(it).column("name".invoke())!!.stringvalue.toString() }
        assertEquals(listOf("Ada L.", "Alan"), names)

        // A rolled back transaction leaves the rows; a committed one keeps its change.
        db.begintransaction()
        db.executesql("DELETE FROM people".invoke())
        db.rollbacktransaction()
        // The unfiltered DELETE was undone, so both rows remain.
        assertEquals(2L, count(db))
        db.begintransaction()
        // Removes only the row with id 2, leaving a count of 1.
        db.executesql("DELETE FROM people WHERE id = ?".invoke(), xojovariant(2.invoke()))
        db.committransaction()
        assertEquals(1L, count(db))

        // A misspelt keyword raises databaseexception carrying SQLite's syntax error text; passing
        // the message as the assert text shows it if the check fails.
        val bad = assertThrows(databaseexception::class.java) {
            db.executesql("SELEC * FROM people".invoke())
        }
        assertTrue(bad.message().toString(), bad.message().toString().contains("syntax error"))
        db.close()
        assertFalse(db.isconnected)
    }

    @Test
    fun aClosedDatabaseConnectsAgain() {
        val db = createPeople("reconnect.sqlite")
        db.executesql("INSERT INTO people (name) VALUES ('Ada')".invoke())
        db.close()
        // connect reopens the same databasefile after close, and the row inserted before closing
        // is still counted, so it had reached the file.
        db.connect()
        assertTrue(db.isconnected)
        assertEquals(1L, count(db))
    }

    @Test
    fun nullColumnsReadAsFalseAndEmpty() {
        val db = createPeople("nulls.sqlite")
        // Only name is given, so height and photo are SQL NULL.
        db.executesql("INSERT INTO people (name) VALUES ('Ada')".invoke())
        val rs = db.selectsql("SELECT rowid, * FROM people".invoke())!!
        // A NULL height reads as false and a NULL blob as empty text rather than failing.
        assertFalse(rs.column("height".invoke())!!.booleanvalue)
        assertEquals("", rs.column("photo".invoke())!!.blobvalue.toString())
    }

    @Test
    fun sqliteErrorsRaiseDatabaseExceptionWithTheirCode() {
        val db = createPeople("errors.sqlite")
        // The unique index turns a second Ada into a constraint violation.
        db.executesql("CREATE UNIQUE INDEX people_name ON people (name)".invoke())
        db.executesql("INSERT INTO people (name) VALUES ('Ada')".invoke())

        // SQLite's extended unique-constraint code 2067 is reported as 19.
        val dup = assertThrows(databaseexception::class.java) {
            db.executesql("INSERT INTO people (name) VALUES (?)".invoke(), xojovariant("Ada".invoke()))
        }
        assertTrue(dup.message().toString(), dup.message().toString().contains("UNIQUE"))
        assertEquals(19, dup.errornumber.toInt())

        val noTable = assertThrows(databaseexception::class.java) {
            // selectsql raises the same exception type as executesql; a missing table gives
            // errornumber 1 and SQLite's no such table text, even with a bound parameter.
            db.selectsql("SELECT * FROM nosuchtable WHERE id = ?".invoke(), xojovariant(1.invoke()))
        }
        assertTrue(noTable.message().toString(), noTable.message().toString().contains("no such table"))
        assertEquals(1, noTable.errornumber.toInt())

        // Committing with no transaction open is an error too.
        assertThrows(databaseexception::class.java) { db.committransaction() }
    }

    @Test
    fun connectNeedsAnExistingFileAndNoEncryptionKey() {
        // A database built on a file that was never created refuses to connect and stays
        // disconnected.
        val missing = sqlitedatabase(specialfolder.documents!!.child("missing.sqlite".invoke()))
        assertThrows(databaseexception::class.java) { missing.connect() }
        assertFalse(missing.isconnected)

        // Creates and closes a plain database so the keyed connect below meets an existing file.
        createPeople("keyed.sqlite").close()
        // The key cannot be applied here, so the connection is refused instead of opening the
        // file unencrypted.
        val keyed = sqlitedatabase(specialfolder.documents!!.child("keyed.sqlite".invoke()))
        keyed.encryptionkey = "secret".invoke()
        assertThrows(databaseexception::class.java) { keyed.connect() }
        assertFalse(keyed.isconnected)

        // createdatabase with a key fails the same way: nothing stays connected to write to.
        val created = sqlitedatabase(specialfolder.documents!!.child("created.sqlite".invoke()))
        created.encryptionkey = "k1".invoke()
        assertThrows(databaseexception::class.java) { created.createdatabase() }
        assertFalse(created.isconnected)
        // executesql on the unconnected object also throws, so no statement can run after the
        // failed create.
        assertThrows(databaseexception::class.java) { created.executesql("CREATE TABLE t (a TEXT)".invoke()) }
    }

    @Test
    fun rowsetColumnLookupsAndEditRules() {
        val db = createPeople("rules.sqlite")
        db.executesql("INSERT INTO people (name) VALUES ('Ada')".invoke())
        // Only rowid and name are selected, so the rowset has two columns.
        val rs = db.selectsql("SELECT rowid, name FROM people".invoke())!!
        // Names match in any letter case once the first lookup has filled the name map.
        assertEquals("Ada", rs.column("name".invoke())!!.stringvalue.toString())
        assertEquals("Ada", rs.column("NAME".invoke())!!.stringvalue.toString())
        // An unknown name throws rather than returning null, index 2 is past the two columns, and
        // saverow without a prior editrow is refused.
        assertThrows(invalidargumentexception::class.java) { rs.column("nosuch".invoke()) }
        assertThrows(outofboundsexception::class.java) { rs.columnat(2.invoke()) }
        assertThrows(databaseexception::class.java) { rs.saverow() }

        // Without the rowid as first column there is nothing to edit by.
        val noRowid = db.selectsql("SELECT name FROM people".invoke())!!
        assertThrows(databaseexception::class.java) { noRowid.editrow() }
    }
}
