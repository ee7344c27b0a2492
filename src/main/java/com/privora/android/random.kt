/*
 * Produces random integers, doubles, Gaussian values and UUID strings. A nonzero seed sends
 * inrange, lessthan and number through a private Random that is rebuilt each time seed is
 * assigned, so those sequences repeat for a given seed. A seed of zero, the default and what
 * randomizeseed sets, makes them use the shared kotlin.random.Random default. The companion also
 * casts a variant or instance to random.
 */
package com.privora.android

import java.util.Locale
import java.util.UUID
import kotlin.random.Random

open class random {

    constructor()

    constructor(c :Char) : this()

    // the package-level invoke is qualified so the companion's invoke(tocast) is not picked
    @XojoIntrospection(OrigName = "Seed", OrigType = "Double")
    var seed : xojonumber = com.privora.android.invoke(0.0)
        set(value) {
            // Setting the same seed again restarts its sequence; a seed of 0.5 is nonzero, so r is
            // used, but it is built from 0.5.toLong(), which is 0.
            field = value
            r = Random(value.toLong())
        }

    private var r : Random = Random(seed.toLong())

    operator fun invoke() = this

    @XojoIntrospection(OrigName = "InRange", OrigType = "Integer")
    open fun inrange (minValue:xojonumber,maxValue:xojonumber) : xojonumber {
        if( seed != com.privora.android.invoke(0.0)) {
            // nextLong excludes its upper bound, so adding 1 makes maxValue reachable: inrange(1,
            // 6) yields 1 to 6; minValue above maxValue makes nextLong throw
            // IllegalArgumentException.
            return xojonumber(r.nextLong(minValue.toLong(), maxValue.toLong() + 1L))
        } else {
            return xojonumber(Random.nextLong(minValue.toLong(), maxValue.toLong() + 1L)) }
    }

    @XojoIntrospection(OrigName = "Gaussian", OrigType = "Double")
    open fun gaussian() : xojonumber {
        // Makes a new java.util.Random on each call, so the seed has no effect on this result.
        return xojonumber(java.util.Random().nextGaussian(), _doubletype)
    }

    @XojoIntrospection(OrigName = "LessThan", OrigType = "Integer")
    open fun lessthan(maxValue: xojonumber) : xojonumber {
        if( seed != com.privora.android.invoke(0.0)) {
            // Yields 0 up to maxValue minus 1; a maxValue of 0 or less makes nextLong throw
            // IllegalArgumentException.
            return xojonumber(r.nextLong(0L, maxValue.toLong()))
        } else {
            return xojonumber(Random.nextLong(0L, maxValue.toLong())) }
    }

    @XojoIntrospection(OrigName = "Number", OrigType = "Double")
    open fun number() : xojonumber {
        if( seed != com.privora.android.invoke(0.0)) {
            // Result lies in [0, 1).
            return xojonumber(r.nextDouble())
        } else {
            return xojonumber(Random.nextDouble()) }
    }

    @XojoIntrospection(OrigName = "RandomizeSeed")
    open fun randomizeseed() {
        seed = com.privora.android.invoke(0.0)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        fun uuid(useHyphens: Boolean = true): xojostring {
            // Gives a 36-character upper-case UUID, or 32 characters with the hyphens removed.
            val uuid = UUID.randomUUID().toString().uppercase(Locale.ROOT)
            return if (useHyphens) {
                xojostring(uuid)
            } else {
                xojostring(uuid.replace("-", ""))
            }
        }
        operator fun invoke(tocast :Any?) : random {
            // A variant's wrapped value is cast as well, and a failed cast in either path becomes
            // illegalcastexception.
            if (tocast == null) throw nilobjectexception()
            return try { if (tocast is xojovariant) tocast.variantvalue as random else if (tocast is random) tocast else throw illegalcastexception() }
            catch(le:NullPointerException) {throw nilobjectexception()} catch (ce:ClassCastException){ throw illegalcastexception()}
        }
    }
}
