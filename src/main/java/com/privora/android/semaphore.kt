/*
 * Provides a counting semaphore with a fixed permit count, backed by either a kotlinx coroutine
 * Semaphore or a java.util.concurrent.Semaphore depending on type. signal waits for a permit,
 * trysignal takes one only if free, and release returns one, each going to the backing that type
 * selects. A constructor method must run first to set the count and the coroutine semaphore; the
 * java one is only built when type leaves cooperative.
 */
package com.privora.android

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore

open class semaphore {

    @XojoIntrospection(OrigName = "Types")
    enum class types(val value: xojonumber) : _EnumInteger {
        cooperative(com.privora.android.invoke(0)),
        preemptive(com.privora.android.invoke(1));

        override fun IntegerValue(): xojonumber = value

        companion object {
            /**
             * Maps a stored number back to its entry; first throws NoSuchElementException when no
             * entry holds that value.
             */
            operator fun invoke(value: xojonumber) = types.entries.first { it.value == value }
        }
    }

    @XojoIntrospection(OrigName = "Type", OrigType = "Types")
    open var type: types? = types.cooperative
        set(value) {
            if (value==type) return
            // Checks the old java semaphore for held permits, then replaces it with a fresh
            // cooperative one at full count; a refused switch leaves the type as it was.
            if (value==types.cooperative){
                if (_pSemaphore.availablePermits() < _ResourceCount)
                    throw illegallockingexception("Cannot change Type on an active Semaphore/CriticalSection.")
                _semaphore = Semaphore(_ResourceCount)
            } else {
                if (_semaphore.availablePermits < _ResourceCount)
                    throw illegallockingexception("Cannot change Type on an active Semaphore/CriticalSection.")
                _pSemaphore = java.util.concurrent.Semaphore(_ResourceCount)
            }
            field = value
        }

    /**
     * Stays -1 until a constructor method assigns the real count.
     */
    private var _ResourceCount = -1;
    private lateinit var _semaphore: Semaphore
    private lateinit var _pSemaphore: java.util.concurrent.Semaphore

    // Only sets the field defaults; no Constructor method is run.
    constructor(c: Char)

    constructor() {
        // This calls the open member function, not a constructor, so a subclass override runs
        // here; the default chain ends with one permit.
        this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(resourceCount: xojonumber = com.privora.android.invoke(1)) {
        this.constructor(resourceCount)
    }

    open fun constructor() {
        this.constructor(com.privora.android.invoke(1))
    }

    open fun constructor(resourceCount: xojonumber = com.privora.android.invoke(1)) {
        _ResourceCount = resourceCount.toInt()
        _semaphore = Semaphore(_ResourceCount)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Unwraps a xojovariant or passes a semaphore through; null input and NullPointerException
         * become nilobjectexception, and other types or ClassCastException become
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?): semaphore {
            if (tocast==null) throw nilobjectexception()
            return try {
                when (val o = tocast){
                    is xojovariant -> o.variantvalue as semaphore
                    is semaphore -> o
                    else -> throw illegalcastexception()
                }
            } catch (e:NullPointerException){
                throw nilobjectexception()
            } catch (e:ClassCastException){
                throw illegalcastexception()
            }
        }
    }

    @XojoIntrospection(OrigName = "Release")
    open fun release(){
        if (type==types.cooperative)
            // The coroutine release throws IllegalStateException when releases outnumber earlier
            // acquires, while the java release just adds another permit.
            _semaphore.release()
        else
            _pSemaphore.release()
    }

    @XojoIntrospection(OrigName = "Signal")
    open fun signal(){
        if (type==types.cooperative)
            // runBlocking holds the calling thread until a coroutine permit frees up.
            runBlocking {
                _semaphore.acquire()
            }
        else
            _pSemaphore.acquire()
    }

    @XojoIntrospection(OrigName = "TrySignal")
    open fun trysignal(): Boolean {
        return if (type==types.cooperative)
            // Returns false at once instead of waiting when no permit is free.
            _semaphore.tryAcquire()
        else
            _pSemaphore.tryAcquire()
    }

}
