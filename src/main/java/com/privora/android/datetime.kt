package com.privora.android

import android.icu.text.DateFormat
import android.icu.util.Calendar
import android.icu.util.GregorianCalendar
import android.icu.util.ULocale
import java.util.Date
import java.util.Locale

/**
 * A moment in time, held as whole seconds from 1970-01-01 00:00:00 GMT plus nanoseconds, seen in
 * its time zone. Calendar fields, arithmetic and formatting go through android.icu, which every
 * supported API level has. A datetime never changes once made: adding an interval gives a new one.
 */
open class datetime {

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // The same cast rules as other classes apply: null gives nilobjectexception, and a wrong
        // type gives illegalcastexception.
        operator fun invoke(tocast: Any?): datetime {
            if (tocast == null) throw nilobjectexception()
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as datetime
                    is datetime -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @XojoIntrospection(OrigName = "Now", OrigType = "DateTime")
        @JvmStatic
        fun now(): datetime {
            val ms = System.currentTimeMillis()
            return datetime(Math.floorDiv(ms, 1000L), (Math.floorMod(ms, 1000L) * 1_000_000L).toInt(), com.privora.android.timezone.current())
        }

        // SQL date ("2024-03-05") or SQL date and time ("2024-03-05 14:30:00", optionally with
        // fractional seconds or a "T" separator).
        private val sqlPattern = Regex("""^(\d{4})-(\d{1,2})-(\d{1,2})(?:[ T](\d{1,2}):(\d{1,2})(?::(\d{1,2})(?:\.(\d{1,9}))?)?)?$""")

        /**
         * Without a locale the text must be in SQL form; with one it is read in that locale's
         * short, medium, long or full date (and optionally time) format. Text that fits none of
         * them raises unsupportedformatexception.
         */
        @XojoIntrospection(OrigName = "FromString", OrigType = "DateTime")
        @JvmStatic
        fun fromstring(value: xojostring, loc: locale? = null, tz: timezone? = null): datetime {
            val zone = tz ?: com.privora.android.timezone.current()
            val text = value.toString().trim()
            if (loc == null) {
                val m = sqlPattern.matchEntire(text)
                    ?: throw unsupportedformatexception("\"$text\" is not a valid SQL date or date and time.")
                val g = m.groupValues
                val nanos = if (g[7].isEmpty()) 0 else g[7].padEnd(9, '0').toInt()
                try {
                    return datetime(g[1].toInt(), g[2].toInt(), g[3].toInt(),
                        g[4].toIntOrNull() ?: 0, g[5].toIntOrNull() ?: 0, g[6].toIntOrNull() ?: 0, nanos, zone)
                } catch (e: IllegalArgumentException) {
                    throw unsupportedformatexception("\"$text\" is not a valid date.")
                }
            }
            val uloc = ULocale.forLocale(loc.GetLocale())
            val styles = intArrayOf(DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL)
            for (ds in styles) {
                for (ts in intArrayOf(DateFormat.NONE) + styles) {
                    val f = DateFormat.getDateTimeInstance(ds, ts, uloc)
                    f.timeZone = _icuZone(zone)
                    f.isLenient = false
                    val pos = java.text.ParsePosition(0)
                    val d = f.parse(text, pos)
                    if (d != null && pos.index == text.length) return datetime(d, zone)
                }
            }
            throw unsupportedformatexception("\"$text\" is not a valid date for the locale ${loc.identifier}.")
        }

        internal fun _icuZone(tz: timezone): android.icu.util.TimeZone =
            android.icu.util.TimeZone.getTimeZone(tz.GetTimeZone().id)

        // Always Gregorian: the default locale's calendar could be Buddhist, Japanese, ...
        private fun _newCal(tz: timezone): Calendar = GregorianCalendar(_icuZone(tz), ULocale.ROOT)

        private fun _icuStyle(style: formatstyles): Int = when (style) {
            formatstyles.short -> DateFormat.SHORT
            formatstyles.medium -> DateFormat.MEDIUM
            formatstyles.long -> DateFormat.LONG
            formatstyles.full -> DateFormat.FULL
            formatstyles.none -> DateFormat.NONE
        }
    }

    /** Whole seconds from 1970-01-01 00:00:00 GMT. */
    private var _seconds: Long = 0L
    /** Nanoseconds within the second, 0 to 999,999,999. */
    private var _nanos: Int = 0
    private var _tz: timezone = com.privora.android.timezone.current()

    constructor(c: Char)

    private constructor(seconds: Long, nanos: Int, tz: timezone) {
        _seconds = seconds
        _nanos = nanos
        _tz = tz
    }

    /**
     * Out-of-range parts (month 13, day 31 in April, ...) raise invalidargumentexception.
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(year: xojonumber, month: xojonumber, day: xojonumber,
                hour: xojonumber = xojonumber(0, xojonumber.numtypes.integer),
                minute: xojonumber = xojonumber(0, xojonumber.numtypes.integer),
                second: xojonumber = xojonumber(0, xojonumber.numtypes.integer),
                nanosecond: xojonumber = xojonumber(0, xojonumber.numtypes.integer),
                timezone: timezone? = null) {
        try {
            _set(year.toInt(), month.toInt(), day.toInt(), hour.toInt(), minute.toInt(), second.toInt(), nanosecond.toInt(),
                timezone ?: com.privora.android.timezone.current())
        } catch (e: IllegalArgumentException) {
            throw invalidargumentexception("Invalid date: ${e.message}")
        }
    }

    private constructor(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, nanosecond: Int, tz: timezone) {
        _set(year, month, day, hour, minute, second, nanosecond, tz)
    }

    /** From the seconds since 1970-01-01 00:00:00 GMT; a fraction becomes nanoseconds. */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(secondsfrom1970: xojonumber, timezone: timezone? = null) {
        val s = secondsfrom1970.toDouble()
        val whole = Math.floor(s)
        _seconds = whole.toLong()
        _nanos = Math.round((s - whole) * 1e9).toInt().coerceIn(0, 999_999_999)
        _tz = timezone ?: com.privora.android.timezone.current()
    }

    /** From whole seconds since 1970-01-01 00:00:00 GMT, as a database integer column holds them. */
    constructor(secondsfrom1970: Long) {
        _seconds = secondsfrom1970
    }

    constructor(d: Date, timezone: timezone? = null) {
        _seconds = Math.floorDiv(d.time, 1000L)
        _nanos = (Math.floorMod(d.time, 1000L) * 1_000_000L).toInt()
        if (timezone != null) _tz = timezone
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(copy: datetime) {
        _seconds = copy._seconds
        _nanos = copy._nanos
        _tz = copy._tz
    }

    private fun _set(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, nanosecond: Int, tz: timezone) {
        if (nanosecond !in 0..999_999_999) throw IllegalArgumentException("nanosecond $nanosecond")
        val c = _newCal(tz)
        c.isLenient = false
        c.clear()
        c.set(year, month - 1, day, hour, minute, second)
        // A non-lenient calendar checks the fields when the time is computed.
        _seconds = Math.floorDiv(c.timeInMillis, 1000L)
        _nanos = nanosecond
        _tz = tz
    }

    /** A calendar at this moment's whole second, in this date's time zone. */
    private fun _cal(): Calendar {
        val c = _newCal(_tz)
        c.timeInMillis = _seconds * 1000L
        return c
    }

    private fun _field(f: Int): xojonumber = xojonumber(_cal().get(f), xojonumber.numtypes.integer)

    /** The moment as a java.util.Calendar in this date's time zone (for libraries such as PDFBox). */
    fun _getCal(): java.util.Calendar {
        val c: java.util.Calendar = java.util.GregorianCalendar(_tz.GetTimeZone())
        c.timeInMillis = _seconds * 1000L + _nanos / 1_000_000
        return c
    }

    @XojoIntrospection(OrigName = "Year", OrigType = "Integer", CanWrite = false)
    open val year: xojonumber
        get() = _field(Calendar.EXTENDED_YEAR)

    @XojoIntrospection(OrigName = "Month", OrigType = "Integer", CanWrite = false)
    open val month: xojonumber
        get() = xojonumber(_cal().get(Calendar.MONTH) + 1, xojonumber.numtypes.integer)

    @XojoIntrospection(OrigName = "Day", OrigType = "Integer", CanWrite = false)
    open val day: xojonumber
        get() = _field(Calendar.DAY_OF_MONTH)

    @XojoIntrospection(OrigName = "Hour", OrigType = "Integer", CanWrite = false)
    open val hour: xojonumber
        get() = _field(Calendar.HOUR_OF_DAY)

    @XojoIntrospection(OrigName = "Minute", OrigType = "Integer", CanWrite = false)
    open val minute: xojonumber
        get() = _field(Calendar.MINUTE)

    @XojoIntrospection(OrigName = "Second", OrigType = "Integer", CanWrite = false)
    open val second: xojonumber
        get() = _field(Calendar.SECOND)

    @XojoIntrospection(OrigName = "Nanosecond", OrigType = "Integer", CanWrite = false)
    open val nanosecond: xojonumber
        get() = xojonumber(_nanos, xojonumber.numtypes.integer)

    @XojoIntrospection(OrigName = "SecondsFrom1970", OrigType = "Double", CanWrite = false)
    open val secondsfrom1970: xojonumber
        get() = xojonumber(_seconds.toDouble() + _nanos / 1e9, xojonumber.numtypes.double)

    @XojoIntrospection(OrigName = "Timezone", OrigType = "TimeZone", CanWrite = false)
    open val timezone: timezone
        get() = _tz

    /** "YYYY-MM-DD" in this date's time zone. */
    @XojoIntrospection(OrigName = "SQLDate", OrigType = "String", CanWrite = false)
    open val sqldate: xojostring
        get() {
            val c = _cal()
            return xojostring(String.format(Locale.US, "%04d-%02d-%02d",
                c.get(Calendar.EXTENDED_YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))
        }

    /** "YYYY-MM-DD HH:MM:SS" in this date's time zone; fromstring reads it back. */
    @XojoIntrospection(OrigName = "SQLDateTime", OrigType = "String", CanWrite = false)
    open val sqldatetime: xojostring
        get() {
            val c = _cal()
            return xojostring(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                c.get(Calendar.EXTENDED_YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)))
        }

    /** Without arguments the text is the SQL date and time, which fromstring reads back. */
    @XojoIntrospection(OrigName = "ToString", OrigType = "String")
    open fun tostring(): xojostring = sqldatetime

    open fun tostring(datestyle: formatstyles, timestyle: formatstyles): xojostring =
        tostring(locale.current(), datestyle, timestyle)

    /**
     * Formats in the locale (the current one when null) with the given date and time styles;
     * formatstyles.none leaves that part out.
     */
    @XojoIntrospection(OrigName = "ToString", OrigType = "String")
    open fun tostring(loc: locale?, datestyle: formatstyles = formatstyles.medium, timestyle: formatstyles = formatstyles.medium): xojostring {
        if (datestyle == formatstyles.none && timestyle == formatstyles.none) return xojostring("")
        val l = (loc ?: locale.current()).GetLocale()
        val f = DateFormat.getDateTimeInstance(_icuStyle(datestyle), _icuStyle(timestyle), ULocale.forLocale(l))
        f.timeZone = _icuZone(_tz)
        return xojostring(f.format(Date(_seconds * 1000L + _nanos / 1_000_000)))
    }

    override fun toString(): String = sqldatetime.toString()

    /** Years and months first (the day is clamped to the month's end), then days, then the time. */
    private fun _add(i: dateinterval, sign: Int): datetime {
        val c = _cal()
        c.add(Calendar.YEAR, sign * i.years.toInt())
        c.add(Calendar.MONTH, sign * i.months.toInt())
        c.add(Calendar.DAY_OF_MONTH, sign * i.days.toInt())
        c.add(Calendar.HOUR_OF_DAY, sign * i.hours.toInt())
        c.add(Calendar.MINUTE, sign * i.minutes.toInt())
        c.add(Calendar.SECOND, sign * i.seconds.toInt())
        val nanos = _nanos.toLong() + sign * i.nanoseconds.toLong()
        val secs = Math.floorDiv(c.timeInMillis, 1000L) + Math.floorDiv(nanos, 1_000_000_000L)
        return datetime(secs, Math.floorMod(nanos, 1_000_000_000L).toInt(), _tz)
    }

    operator fun plus(interval: dateinterval?): datetime {
        if (interval == null) throw nilobjectexception()
        return _add(interval, 1)
    }

    operator fun minus(interval: dateinterval?): datetime {
        if (interval == null) throw nilobjectexception()
        return _add(interval, -1)
    }

    /**
     * The interval from other to this, counted in this date's time zone as whole years, months,
     * days, hours, minutes, seconds and nanoseconds; every field is negative when other is later.
     */
    operator fun minus(other: datetime?): dateinterval {
        if (other == null) throw nilobjectexception()
        val p = if (compareTo(other) < 0) datetime(other._seconds, other._nanos, _tz)._parts(this) else _parts(other)
        val sign = if (compareTo(other) < 0) -1 else 1
        val n = p.map { xojonumber(sign * it, xojonumber.numtypes.integer) }
        return dateinterval(n[0], n[1], n[2], n[3], n[4], n[5], n[6])
    }

    /** The parts of this minus an earlier (or equal) other, in this date's time zone. */
    private fun _parts(other: datetime): List<Int> {
        var endSeconds = _seconds
        var nanos = _nanos - other._nanos
        if (nanos < 0) {
            endSeconds -= 1
            nanos += 1_000_000_000
        }
        val c = _newCal(_tz)
        c.timeInMillis = other._seconds * 1000L
        val end = Date(endSeconds * 1000L)
        return intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
            .map { c.fieldDifference(end, it) } + nanos
    }

    /** Compares the moments, whatever the time zones; null sorts first. */
    operator fun compareTo(other: datetime?): Int {
        if (other == null) return 1
        val c = _seconds.compareTo(other._seconds)
        return if (c != 0) c else _nanos.compareTo(other._nanos)
    }

    override fun equals(other: Any?): Boolean = other is datetime && compareTo(other) == 0

    override fun hashCode(): Int = (_seconds * 31 + _nanos).hashCode()

    enum class formatstyles(val value: xojonumber) : _EnumInteger {
        short(xojonumber(0, xojonumber.numtypes.integer)),
        medium(xojonumber(1, xojonumber.numtypes.integer)),
        long(xojonumber(2, xojonumber.numtypes.integer)),
        full(xojonumber(3, xojonumber.numtypes.integer)),
        none(xojonumber(4, xojonumber.numtypes.integer));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): formatstyles = entries.first { it.value == value }
        }
    }
}
