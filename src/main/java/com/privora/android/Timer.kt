/*
 * Runs a callback on the main thread after period milliseconds, once (single) or repeatedly
 * (multiple), while it is enabled and a callback has been set with hook_run. Changing enabled,
 * runmode or period starts or stops the countdown through startTimer and stopTimer. Those two
 * share internalHandler and the _multipleStarted flag, so startTimer does not queue a second
 * repeating Runnable. The companion's calllater and cancelcalllater schedule one-off lambdas on a
 * shared main-thread Handler, keyed by the lambda so that a pending call can be cancelled.
 */
package com.privora.android

import android.os.Handler
import android.os.Looper
import android.os.Message

operator  fun timer.runmodes.invoke(): timer.runmodes  {
    return this
}

open class timer @XojoImplementationOnly constructor() {

    @KotlinOnly
    constructor(c: Char): this() {
    }

    @XojoIntrospection(OrigName = "RunModes")
    enum class runmodes @XojoOnly
    private constructor(val value: xojonumber) : _EnumInteger{

        off(com.privora.android.invoke(0)),
        single(com.privora.android.invoke(1)),
        multiple(com.privora.android.invoke(2));

        @XojoOnly
        override fun IntegerValue(): xojonumber {
            return value
        }

        @XojoOnly
        companion object {

            operator fun invoke(value: xojonumber) : runmodes {
                return entries.first{it.value==value }
            }

        }
    }

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    open var enabled = true
        /**
         * Setting true restarts the countdown unless the run mode is off; setting false drops
         * every pending run.
         */
        @Synchronized
        set(value) {
            field = value
            // Restart
            if(value && runmode!=runmodes.off){
                startTimer()
            }
            else{
                stopTimer()
            }
        }

    @XojoIntrospection(OrigName = "RunMode", OrigType = "RunModes")
    open var runmode: runmodes? = runmodes.off
        /**
         * Off or null stops the timer; any other mode starts it when enabled.
         */
        @Synchronized
        set(value) {
            field = value
            // Restart
            if(value==null || value==runmodes.off ){
                stopTimer()
            }else if(enabled){
                startTimer()
            }
        }

    @XojoIntrospection(OrigName = "Period", OrigType = "Integer")
    open var period: xojonumber = com.privora.android.invoke(1000)
        /**
         * Any change cancels the pending run, so the new period counts from now.
         */
        @Synchronized
        set(value) {
            field = value
            stopTimer()
            if (enabled) {
                startTimer()
            }
        }

    /**
     * Bound to the main looper, so runs happen on the main thread whichever thread changes the
     * settings.
     */
    private var internalHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the callback once; nothing reposts it.
     */
    private val runSingle = object : Runnable {

        override fun run() {
            if(runMethod==null)return
            if(runMethod!=null)runMethod!!.invoke(this@timer)
        }
    }

    /**
     * Reposts itself only after the callback returns, so the gap between runs is the callback's
     * time plus period. It stops and clears _multipleStarted once the mode is no longer multiple.
     */
    private val runMultiple = object : Runnable {

        override fun run() {

            if(runMethod==null)return
            if(runmode!=runmodes.multiple){ _multipleStarted = false; return }
            if(!enabled)return

            val milliseconds = period.toLong()

            // Run method
            if(runMethod!=null)runMethod!!.invoke(this@timer)

            // Schedule the next run
            internalHandler.postDelayed(this, milliseconds)
        }

    }

    /**
     * Marks that runMultiple is queued or reposting itself, so startTimer does not add another
     * copy.
     */
    var _multipleStarted = false
    private var runMethod:((timer)->Unit)? = null
    /**
     * Needs a callback and enabled. Single drops any pending run before posting, so the countdown
     * restarts; multiple posts only when not already running.
     */
    private fun startTimer(){
        if(runMethod==null)return
        if(!enabled)return
        val milliseconds = period.toLong()
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when(runmode){
            runmodes.single->{
                internalHandler.removeCallbacks(runSingle)
                internalHandler.postDelayed(runSingle, milliseconds)}
            runmodes.multiple->{
                // Only add ONE runMultiple Runnable
                if(!_multipleStarted)internalHandler.postDelayed(runMultiple, milliseconds)
                _multipleStarted = true}
            else->{
                stopTimer();return
            }
        }
    }
    private fun stopTimer(){
        // A null token removes every pending callback and message on this timer's handler.
        internalHandler.removeCallbacksAndMessages(null)
        _multipleStarted = false
    }


    /**
     * Sets the callback and starts the countdown when enabled; with no callback set, the timer
     * never fires.
     */
    open fun hook_run(run:(timer)->Unit) {

        runMethod = run
        if(enabled)startTimer()
    }
    @XojoIntrospection(OrigName = "Reset")
    @Synchronized
    open fun reset() {
        stopTimer()
        if(enabled)startTimer()
    }

    fun calllater(afterMilliseconds: xojonumber, method: (() -> Unit)?) {
        Companion.calllater(afterMilliseconds, method)
    }

    fun calllater(afterMilliseconds: xojonumber, method: ((xojovariant) -> Unit)?, value:xojovariant) {
        Companion.calllater(afterMilliseconds, method, value)
    }

    fun cancelcalllater(method: (() -> Unit)?) {
        Companion.cancelcalllater(method)
    }

    fun cancelcalllater(method: ((xojovariant) -> Unit)?) {
        Companion.cancelcalllater(method)
    }

    @XojoOnly
    companion object {

        /**
         * Main-thread handler shared by all calllater calls, separate from the timers' own
         * handlers.
         */
        @XojoOnly
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Keyed by the lambda object itself; each key also serves as the token on its delayed
         * message.
         */
        @XojoOnly
        private val callLaters = mutableMapOf<Any, Runnable>()

        @JvmStatic
        fun _DebugInit(){
            val keep = 42
        }

        @KotlinOnly
        @Suppress("UNUSED_PARAMETER")
        operator fun invoke(tocast: Any?): timer {
            if (tocast == null) throw nilobjectexception()
            else {
                try {
                    return if (tocast is xojovariant) tocast.variantvalue as timer
                    else if (tocast is timer) tocast
                    else throw illegalcastexception()
                } catch (e: NullPointerException) {
                    throw nilobjectexception()
                } catch (e: ClassCastException) {
                    throw illegalcastexception()
                }
            }
        }

        @XojoIntrospection(OrigName = "CallLater")
        @XojoOnly
        @Suppress("UNUSED_PARAMETER")
        fun calllater(afterMilliseconds: xojonumber, method: (() -> Unit)?) {
            if(method == null) throw nilobjectexception()
            else {
                val r  = Runnable {
                    // The entry is removed before the method runs, so a method that schedules
                    // itself again keeps its new entry. It stays while another call of the same
                    // method is pending, so cancelcalllater still finds that one.
                    if (!handler.hasMessages(0, callLaters.keys.firstOrNull { it == method })) {
                        callLaters.remove(method)
                    }
                    method()
                }
                callLaters[method] = r
                // Message.obtain with a callback gives a message with what 0, which is what
                // hasMessages checks above.
                val msg = Message.obtain(handler, r)
                // The stored key is the message token, so removeCallbacksAndMessages(key) in
                // cancelcalllater finds this message.
                msg.obj = callLaters.keys.first { it == method }
                handler.sendMessageDelayed(msg, afterMilliseconds.toLong())
            }
        }

        @XojoOnly
        @Suppress("UNUSED_PARAMETER")
        fun calllater(afterMilliseconds: xojonumber, method: ((xojovariant) -> Unit)?, value:xojovariant) {
            if(method == null) throw nilobjectexception()
            else {
                // Same as the no-argument form; the value is captured when scheduling and passed
                // to the method when it runs.
                val r  = Runnable {
                    if (!handler.hasMessages(0, callLaters.keys.firstOrNull { it == method })) {
                        callLaters.remove(method)
                    }
                    method(value)
                }
                callLaters[method] = r
                val msg = Message.obtain(handler, r)
                msg.obj = callLaters.keys.first { it == method }
                handler.sendMessageDelayed(msg, afterMilliseconds.toLong())
            }

        }


        @XojoIntrospection(OrigName = "CancelCallLater")
        @XojoOnly
        @Suppress("UNUSED_PARAMETER")
        fun cancelcalllater(method: (() -> Unit)?) {
            // Removes every pending message whose token is this method, then its map entry; a
            // method that is not pending is left alone.
            if (method == null) throw nilobjectexception()
            else {
                var itemToRemove :Any? = null
                for(element in callLaters){
                    if(element.key == method){
                        itemToRemove = element.key
                        handler.removeCallbacksAndMessages(element.key)
                    }
                }
                if(itemToRemove != null){
                    callLaters.remove(itemToRemove)
                }
            }
        }

        @XojoOnly
        @Suppress("UNUSED_PARAMETER")
        fun cancelcalllater(method: ((xojovariant) -> Unit)?) {
            // Same cancellation for the form that takes a value.
            if (method == null) throw nilobjectexception()
            else {
                var itemToRemove :Any? = null
                for(element in callLaters){
                    if(element.key == method){
                        itemToRemove = element.key
                        handler.removeCallbacksAndMessages(element.key)
                    }
                }
                if(itemToRemove != null){
                    callLaters.remove(itemToRemove)
                }
            }
        }



    }

}
