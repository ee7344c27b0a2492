/*
 * Wraps a java.util.TimeZone in tz, which starts as the device default. The open `constructor`
 * overloads replace tz, and each matching secondary constructor calls one of them after delegating
 * to the no-argument constructor. Read-only properties derive the current GMT offset, an
 * identifier and the raw handle from tz. The companion converts untyped values or variants into
 * timezone instances.
 */
package com.privora.android

import android.annotation.TargetApi
import android.os.Build

import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone

open class timezone {

    @XojoOnly
    constructor(c: Char)

    @XojoImplementationOnly
    constructor() {
        `constructor`()
    }
    @XojoIntrospection(OrigName = "Constructor")
    @XojoImplementationOnly
    @TargetApi(Build.VERSION_CODES.O)
    constructor(gmtOffsetInSeconds: xojonumber): this(){
        `constructor`(gmtOffsetInSeconds)
    }
    @XojoIntrospection(OrigName = "Constructor")
    @XojoImplementationOnly
    constructor(name: xojostring): this(){
        `constructor`(name)
    }

    @XojoOnly
    private var tz: TimeZone = java.util.TimeZone.getDefault()

    open fun `constructor`() {}

    @TargetApi(Build.VERSION_CODES.O)
    open fun `constructor`(gmtOffsetInSeconds: xojonumber) {

        // Throws java.time.DateTimeException when the total is beyond ±64800 seconds; 19800 gives
        // +05:30 and a zone id of "GMT+05:30".
        val offset: ZoneOffset = ZoneOffset.ofTotalSeconds(gmtOffsetInSeconds.toInt())
        val z: ZoneId = ZoneId.ofOffset("GMT", offset)
        tz = TimeZone.getTimeZone(z)

    }

    open fun `constructor`(name: xojostring) {
        // java.util.TimeZone maps an unrecognised ID to GMT rather than failing.
        tz = java.util.TimeZone.getTimeZone(name.toString())
    }

    @XojoIntrospection(OrigName = "SecondsFromGMT", OrigType = "Integer", CanWrite = false)
    open val secondsfromgmt : xojonumber
        get(){
            // Daylight time is judged at the moment of each read, so the result can change across
            // a transition; with rawOffset 3600000 and dstSavings 3600000 during summer time it is
            // 7200.
            val now = Calendar.getInstance().time
            val isDayLight = tz.inDaylightTime(now)
            val dstOffset = if(isDayLight) tz.dstSavings else 0
            // Offset in seconds, including daylight saving time
            return xojonumber((tz.rawOffset + dstOffset) / 1000, get_integertype())
        }

    @XojoIntrospection(OrigName = "Abbreviation", OrigType = "String", CanWrite = false)
    open val abbreviation : xojostring
        get(){
            return xojostring(tz.id)
        }

    @XojoOnly
    companion object {

        @JvmStatic
        fun _DebugInit(){
            val keep = 42
        }


        @KotlinOnly
        @Suppress("UNUSED_PARAMETER")
        operator fun invoke(tocast: Any?): timezone {
            // Variants are unwrapped by casting variantvalue, and a NullPointerException or
            // ClassCastException from that cast is rethrown as nilobjectexception or
            // illegalcastexception.
            if (tocast == null) throw nilobjectexception()
            else {
                try {
                    return if (tocast is xojovariant) tocast.variantvalue as timezone
                    else if (tocast is timezone) tocast
                    else throw illegalcastexception()
                } catch (e: NullPointerException) {
                    throw nilobjectexception()
                } catch (e: ClassCastException) {
                    throw illegalcastexception()
                }
            }
        }

        @XojoIntrospection(OrigName = "Current", OrigType = "TimeZone")
        @XojoOnly
        fun current(): timezone {
            // Each call builds a new instance, capturing the default zone as it is at that moment.
            return timezone()
        }

    }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr", CanWrite = false)
    open val handle:Any?
        get(){
            return tz
        }

    @XojoOnly
    fun GetTimeZone():TimeZone{
        return tz
    }

    @XojoOnly
    fun current():timezone{
        return Companion.current()
    }



}
