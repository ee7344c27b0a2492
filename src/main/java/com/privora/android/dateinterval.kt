/*
 * Holds a calendar interval as seven separate xojonumber fields, from years down to nanoseconds,
 * each starting from invoke(0). Construction delegates to open methods named constructor: an empty
 * one, and a seven-argument one that copies each argument into its field. A subclass that
 * overrides those methods therefore changes what construction does. The Char constructor skips
 * both methods and leaves every field at its initial value. The companion's invoke turns a variant
 * or an instance into a dateinterval and reports failures as nilobjectexception or
 * illegalcastexception.
 */
package com.privora.android

open class dateinterval {
    @XojoIntrospection(OrigName = "Days", OrigType = "Integer")
    open var days: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Hours", OrigType = "Integer")
    open var hours: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Minutes", OrigType = "Integer")
    open var minutes: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Months", OrigType = "Integer")
    open var months: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Nanoseconds", OrigType = "Integer")
    open var nanoseconds: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Seconds", OrigType = "Integer")
    open var seconds: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "Years", OrigType = "Integer")
    open var years: xojonumber = com.privora.android.invoke(0)

    companion object {
    
         @JvmStatic
         fun _DebugInit() {
            // Calling this method creates the companion object,
             // which forces its constructor to be called. Useful
              // when you need to trigger initialization of a class
              // ahead of time.
              val keep = 42
        }
    
         // A NullPointerException raised while casting the variant's contents is reported as
         // nilobjectexception, and a ClassCastException as illegalcastexception.
         fun invoke(tocast: Any?): dateinterval {
             if (tocast == null)
             {
                 throw nilobjectexception()
             }
             else
             {
                 try
                 {
                    return when(tocast) {
                        is xojovariant -> tocast.variantvalue as dateinterval
                        is dateinterval -> tocast
                        else -> throw illegalcastexception()
                    }
                 }
                 catch(npe: NullPointerException)
                 {
                     throw nilobjectexception()
                 }
                 catch(cce: ClassCastException)
                 {
                     throw illegalcastexception()
                 }
             }
         }
    
    }

    constructor(c: Char)
    {
    }
    
    constructor()
    {
        // This runs the open no-argument constructor method, which does nothing here but can be
        // overridden.
        this.constructor()
    }

    /**
     * Delegates to this() first, so the empty constructor method runs before the seven-argument
     * one. Omitted arguments default to invoke(0). For example, passing only y and mon sets years
     * and months and leaves the other five fields at invoke(0).
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(y: xojonumber = com.privora.android.invoke(0),
                mon: xojonumber = com.privora.android.invoke(0),
                d: xojonumber = com.privora.android.invoke(0),
                h: xojonumber = com.privora.android.invoke(0),
                min: xojonumber = com.privora.android.invoke(0),
                s: xojonumber = com.privora.android.invoke(0),
                n: xojonumber = com.privora.android.invoke(0)) : this()
    {
        this.constructor(y, mon, d, h, min, s, n)
    }

    open fun constructor()
    {
    }

    open fun constructor(y: xojonumber = com.privora.android.invoke(0),
                         mon: xojonumber = com.privora.android.invoke(0),
                         d: xojonumber = com.privora.android.invoke(0),
                         h: xojonumber = com.privora.android.invoke(0),
                         min: xojonumber = com.privora.android.invoke(0),
                         s: xojonumber = com.privora.android.invoke(0),
                         n: xojonumber = com.privora.android.invoke(0))
    {
        // Each value is copied as given, with no carrying between units, so minutes of 90 stays 90
        // minutes and hours is not changed.
        years = y
        months = mon
        days = d
        hours = h
        minutes = min
        seconds = s
        nanoseconds = n
    }
}
