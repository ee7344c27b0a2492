/*
 * Checks the datetime, dateinterval and timezone values under Robolectric: building moments from
 * parts or SQL text, interval arithmetic, comparison, locale formatting, storage in SQLite columns
 * and refusal of bad input. The n and s helpers wrap Kotlin literals, and most values are pinned
 * to Europe/Berlin so that results do not depend on the machine's zone.
 */
package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateTimeTest {

    private fun n(v: Int) = xojonumber(v)
    private fun s(v: String) = xojostring(v)
    private val berlin = timezone(s("Europe/Berlin"))

    @Test
    fun partsSqlTextIntervalComparisonAndLocaleFormat() {
        val d = datetime(n(2024), n(1), n(31), n(10), n(30), n(0), n(0), berlin)
        val parsed = datetime.fromstring(s("2024-01-31 10:30:00"), null, berlin)
        // compareTo returns 0 for the same moment, so text parsed in the same zone matches the
        // value built from its parts.
        assertEquals(0, d.compareTo(parsed))

        // One month on from 31 January lands on the last day of February in a leap year.
        val later = d + dateinterval(n(0), n(1))
        assertEquals("2024-02-29 10:30:00", later.sqldatetime.toString())
        assertEquals("2024-02-29", later.sqldate.toString())
        assertTrue(later > d)
        assertTrue(d < later)

        // Subtraction splits the gap into calendar fields. 31 January to 29 February is exactly
        // one month, not 29 days, and reversing the order makes the month count negative.
        val diff = later - d
        assertEquals(listOf(0, 1, 0, 0, 0, 0, 0), listOf(diff.years, diff.months, diff.days, diff.hours, diff.minutes, diff.seconds, diff.nanoseconds).map { it.toInt() })
        val back = d - later
        assertEquals(-1, back.months.toInt())

        // Date and time styles are chosen separately. none for the time drops it, and none for
        // both gives an empty string rather than an error.
        assertEquals("Feb 29, 2024", later.tostring(locale(s("en-US")), datetime.formatstyles.medium, datetime.formatstyles.none).toString())
        assertEquals("29.02.2024, 10:30:00", later.tostring(locale(s("de-DE")), datetime.formatstyles.medium, datetime.formatstyles.medium).toString())
        assertEquals("", later.tostring(locale(s("de-DE")), datetime.formatstyles.none, datetime.formatstyles.none).toString())
    }

    @Test
    fun storedAndReadThroughDatabaseColumns() {
        val db = sqlitedatabase()
        db.connect()
        db.executesql(s("CREATE TABLE events (d TEXT, n INTEGER)"))
        val d = datetime(n(2023), n(11), n(5), n(18), n(45), n(12))
        val row = databaserow()
        row.column(s("d"), xojovariant(d))
        row.column(s("n"), xojovariant(xojonumber(1_700_000_000L)))
        db.addrow(s("events"), row)

        val rs = db.selectsql(s("SELECT d, n FROM events"))!!
        // Text columns hold the SQL date and time; integer columns seconds from 1970.
        assertEquals(d, rs.column(s("d"))!!.datetimevalue)
        val fromSeconds = rs.column(s("n"))!!.datetimevalue!!
        // The tolerance is zero, so the integer column must give back the whole seconds unchanged.
        assertEquals(1_700_000_000.0, fromSeconds.secondsfrom1970.toDouble(), 0.0)
        db.close()
    }

    @Test
    fun daysFollowTheCalendarWhileHoursFollowTheClock() {
        // Summer time starts in Berlin on 31 March 2024, so that day has 23 hours.
        val d = datetime(n(2024), n(3), n(30), n(12), n(0), n(0), n(0), berlin)
        // One day keeps the wall-clock noon across the switch. Adding 24 hours lands at 13:00,
        // because only 23 hours separate the two noons.
        assertEquals("2024-03-31 12:00:00", (d + dateinterval(n(0), n(0), n(1))).sqldatetime.toString())
        assertEquals("2024-03-31 13:00:00", (d + dateinterval(n(0), n(0), n(0), n(24))).sqldatetime.toString())
        val dayLater = datetime(n(2024), n(3), n(31), n(12), n(0), n(0), n(0), berlin) - d
        assertEquals(listOf(1, 0), listOf(dayLater.days.toInt(), dayLater.hours.toInt()))
        // The clock readings differ by 23 hours, but one hour is skipped, so 22 elapsed hours are
        // reported.
        assertEquals(22, (datetime(n(2024), n(3), n(31), n(11), n(0), n(0), n(0), berlin) - d).hours.toInt())

        // Nanoseconds carry into seconds, in both directions.
        val e = datetime(n(2024), n(1), n(1), n(0), n(0), n(0), n(900_000_000), berlin)
        // 0.9 s plus 0.2 s is 1.1 s: the seconds field rolls to 1 and 100_000_000 nanoseconds
        // remain.
        val f = e + dateinterval(n(0), n(0), n(0), n(0), n(0), n(0), n(200_000_000))
        assertEquals("2024-01-01 00:00:01", f.sqldatetime.toString())
        assertEquals(100_000_000, f.nanosecond.toInt())
        assertEquals(listOf(0, 200_000_000), (f - e).let { listOf(it.seconds.toInt(), it.nanoseconds.toInt()) })
        // One second before 00:00:00.9 crosses the year to 23:59:59.9. sqldatetime shows only
        // whole seconds.
        assertEquals("2023-12-31 23:59:59", (e - dateinterval(n(0), n(0), n(0), n(0), n(0), n(1))).sqldatetime.toString())
    }

    @Test
    fun oneMomentSeenInTwoTimeZones() {
        val utc = datetime.fromstring(s("2024-06-01 12:00:00"), null, timezone(s("GMT")))
        // Built from the same seconds count, this is the same instant shown nine hours ahead of
        // GMT, so 12:00 becomes 21:00.
        val tokyo = datetime(utc.secondsfrom1970, timezone(s("Asia/Tokyo")))
        assertEquals(0, utc.compareTo(tokyo))
        assertEquals(21, tokyo.hour.toInt())
        assertEquals("2024-06-01 21:00:00", tokyo.tostring().toString())
        assertEquals(utc._getCal().timeInMillis, tokyo._getCal().timeInMillis)
    }

    @Test
    fun malformedTextAndImpossibleDatesAreRefused() {
        // Slash dates, 30 February and free words are refused as formats, while a month of 13
        // given to the constructor raises invalidargumentexception.
        assertThrows(unsupportedformatexception::class.java) { datetime.fromstring(s("31/01/2024")) }
        assertThrows(unsupportedformatexception::class.java) { datetime.fromstring(s("2024-02-30")) }
        assertThrows(unsupportedformatexception::class.java) { datetime.fromstring(s("yesterday"), locale(s("en-US"))) }
        assertThrows(invalidargumentexception::class.java) { datetime(n(2024), n(13), n(1)) }
        // A variant holding SQL text converts through fromstring.
        assertEquals("2024-05-06 07:08:09", xojovariant(s("2024-05-06 07:08:09")).datetimevalue!!.sqldatetime.toString())
    }
}
