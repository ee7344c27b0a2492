/*
 * Runs a user-supplied body either as a coroutine on GlobalScope (cooperative type) or on a
 * dedicated Java Thread (preemptive type), checking the type field on each call. hook_run
 * registers the body and start launches it. The private _threadstate becomes running there and
 * goes back to notrunning in a finally block, which lets start be called again. Pause, resume and
 * sleep share the volatile _pausing flag and this object's monitor, so a paused preemptive thread
 * stops only at its next sleep call. UI updates are posted to the current activity's UI thread and
 * passed to the hook_userinterfaceupdate callback.
 */
package com.privora.android

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class thread() {
    constructor(c: Char) : this() {
    }

    @XojoIntrospection(OrigName = "ThreadID", OrigType = "Integer", CanWrite = false)
    open val threadid: xojonumber
        get() =
            if (type == types.cooperative)
                /**
                 * Cooperative threads report the job's hash code, and before the first start both
                 * branches give 0.
                 */
                xojonumber(_job?.hashCode() ?: 0, _integertype)
            else
                xojonumber(_thread?.id ?: 0L, _integertype)

    fun yieldtonext() {
        Companion.yieldtonext()
    }

    @XojoIntrospection(OrigName = "DebugIdentifier", OrigType = "String")
    open var debugidentifier: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigName = "Priority", OrigType = "Integer")
    open var priority: xojonumber
        get() = if (type == types.cooperative)
                com.privora.android.invoke(0)
            else
                xojonumber(_thread?.priority?.toLong() ?: 0L, _integertype)
        set(value) = if (type == types.preemptive)
                /**
                 * Thread.setPriority accepts only 1 through 10 and throws IllegalArgumentException
                 * otherwise; before start, _thread is null and the value is dropped.
                 */
                _thread?.setPriority(value.toInt()) ?: Unit
            else
                Unit    //Nothing happens.

    @XojoIntrospection(OrigName = "Stop")
    open fun stop() {
        if (type == types.cooperative)
            // The body is a plain function, so it only notices the cancellation where it calls
            // yield or yieldtonext, whose ensureActive throws CancellationException.
            _job?.cancel()
        else {
            // Java's Thread.stop() is unsupported on Android; the interrupt ends a sleep or wait.
            _pausing = false
            _thread?.interrupt()
        }
        // The state is reset at once, without waiting for the body to return; the body's finally
        // block sets it again later.
        _threadstate = threadstates.notrunning
    }

    private fun _ThrowAccessingUIException() {
        throw threadaccessinguiexception()
    }

    @XojoIntrospection(OrigName = "Start")
    open fun start() {
        // Without a body from hook_run, start does nothing and the state stays notrunning.
        if (runMethod == null) return
        if (_threadstate != threadstates.notrunning) return
        // The state is set before launching, so a later start call returns at the check above even
        // before the coroutine or thread has begun.
        _threadstate = threadstates.running
        if (type == types.cooperative) {
            // Any uncaught error in a cooperative thread is reported later as a ThreadAccessingUIException.
            val handler = CoroutineExceptionHandler { _, _ ->
                timer.calllater(com.privora.android.invoke(200), this::_ThrowAccessingUIException)
            }
            // The context element sets _currentThread to this object on whichever worker runs the
            // coroutine, which is how the static yield finds the job. The handler ignores
            // CancellationException, so stop does not cause the delayed exception.
            _job = GlobalScope.launch(handler + _currentThread.asContextElement(value = this))
            {
                _scope = this
                _threadstate = threadstates.running
                try { runMethod?.invoke(this@thread) }   //Will pick it up if hook_run used.
                finally { _threadstate = threadstates.notrunning }
            }
        } else {
            _thread = Thread{
                ->
                _threadstate = threadstates.running
                // An interrupt shows up as InterruptedException from Thread.sleep or wait inside
                // sleep and is swallowed so the thread ends quietly; other exceptions still
                // propagate.
                try { runMethod?.invoke(this@thread) } catch (e: InterruptedException) { }  //Will pick it up if hook_run used; stop() interrupts it.
                finally { _threadstate = threadstates.notrunning }
            }
            _thread!!.start()
        }
    }

    private var runMethod: ((thread)->Unit)? = null
    open fun hook_run(run: (thread)->Unit) {
        runMethod = run
    }

    @XojoIntrospection(OrigName = "StackSize", OrigType = "Integer")
    open val stacksize: xojonumber = -com.privora.android.invoke(1)

    @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
    open var tag: xojovariant? = null

    @XojoIntrospection(OrigName = "Types")
    enum class types(val value: xojonumber) : _EnumInteger {
        cooperative(com.privora.android.invoke(0)),
        preemptive(com.privora.android.invoke(1));

        override fun IntegerValue(): xojonumber {
            return value
        }

        companion object {
            operator fun invoke(value: xojonumber): types {
                // first throws NoSuchElementException when no entry has the value, for example
                // types(2).
                return entries.first { n -> n.value == value }
            }
        }
    }

    @XojoIntrospection(OrigName = "Type", OrigType = "Types")
    open var type: types? = types.cooperative
        @Throws(unsupportedoperationexception::class)
        set(value) {
            // Only the running state blocks the change; a preemptive thread held inside sleep
            // shows paused and is not blocked here.
            if (threadstate == threadstates.running)
                throw unsupportedoperationexception("Cannot change Type while thread is running.")
            field = value
        }

    @XojoIntrospection(OrigName = "ThreadStates")
    enum class threadstates(val value: xojonumber) : _EnumInteger {
        running(com.privora.android.invoke(0)),
        waiting(com.privora.android.invoke(1)),
        paused(com.privora.android.invoke(2)),
        sleeping(com.privora.android.invoke(3)),
        notrunning(com.privora.android.invoke(4));

        override fun IntegerValue(): xojonumber {
            return value
        }

        companion object {
            operator fun invoke(value: xojonumber): threadstates {
                return entries.first { n -> n.value == value }
            }
        }
    }

    @XojoIntrospection(OrigName = "ThreadState", OrigType = "ThreadStates", CanWrite = false)
    open val threadstate: threadstates?
        get() = _threadstate
    private var _threadstate: threadstates = threadstates.notrunning

    @XojoIntrospection(OrigName = "AddUserInterfaceUpdate")
    open fun adduserinterfaceupdate(d: dictionary?) {
        val data = xojoarray<dictionary>()
        (data as MutableList<dictionary?>).add(d)
        // runOnUiThread runs the block immediately when already on the UI thread and queues it
        // otherwise.
        mobileapplication.currentActivity().runOnUiThread {
            userinterfaceupdateMethod?.invoke(this, data)
        }
    }

    @XojoIntrospection(OrigName = "AddUserInterfaceUpdate")
    open fun adduserinterfaceupdate(vararg p: pair) {
        val d = dictionary()
        // All pairs go into one dictionary, so the callback sees them as a single update.
        p.forEach { d.value(it.left, it.right) }
        adduserinterfaceupdate(d)
    }

    private var userinterfaceupdateMethod: ((thread,xojoarray<dictionary>)->Unit)? = null
    open fun hook_userinterfaceupdate(userinterfaceupdate:(thread,xojoarray<dictionary>)-> Unit) {
        userinterfaceupdateMethod = userinterfaceupdate
    }
    @XojoIntrospection(OrigName = "Pause")
    open fun pause() {
        if (type == types.cooperative)
            throw unsupportedoperationexception("Pause is not supported with cooperative threads. Use Sleep instead.")

        // The thread itself is held at its next sleep() until resume().
        _pausing = true
    }

    @XojoIntrospection(OrigName = "Resume")
    open fun resume() {
        if (type == types.cooperative)
            throw unsupportedoperationexception("Resume is not supported with cooperative threads.")

        // Clearing the flag inside the monitor before notifyAll lets the loop in sleep see false
        // on waking, so it leaves instead of waiting again.
        synchronized(this) { _pausing = false; (this as Object).notifyAll() }
    }

    @XojoIntrospection(OrigName = "Sleep")
    open fun sleep(ms: xojonumber, wakeEarly: Boolean = false) {
        if (type == types.cooperative)
            // delay blocks the worker thread through runBlocking, so that thread does no other
            // work while sleeping.
            delay(ms)
        else {
            Thread.sleep(ms.toLong())
            // The pause check comes after the full sleep, so pause takes effect only once this
            // sleep ends; the state shows paused only while in wait.
            synchronized(this) { while (_pausing) { _threadstate = threadstates.paused; (this as Object).wait(); _threadstate = threadstates.running } }
        }
    }

    /**
     * Volatile so that a pause called from another thread is seen by the running thread.
     */
    @Volatile private var _pausing = false

    var _thread: Thread? = null

    private var _job: Job? = null

    private var _scope: CoroutineScope? = null

    companion object {
        /**
         * Set only inside cooperative coroutines; on any other thread get returns null.
         */
        val _currentThread = ThreadLocal<thread>()

        @JvmStatic
        fun _DebugInit() {
            // Has no effect beyond loading the class.
            val keep = 42
        }

        /**
         * A null input or a variant holding null gives nilobjectexception, and any non-thread
         * value gives illegalcastexception.
         */
        operator fun invoke(tocast: Any?): thread {
            if (tocast == null)
                throw nilobjectexception()
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as thread
                } else if (tocast !is thread)
                    throw illegalcastexception()
                else
                    tocast
            }
            catch (e: NullPointerException) {
                throw nilobjectexception()
            }
            catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        fun `yield`() {
            if (GlobalScope.isActive) {
                // Throws CancellationException once stop has cancelled this coroutine's job; on a
                // preemptive thread the lookup is null and nothing is checked.
                _currentThread.get()?._job?.ensureActive()
                // runBlocking runs its own event loop, so the calling thread stays blocked until
                // this yield returns.
                runBlocking { kotlinx.coroutines.yield() }
            }
        }

        @XojoIntrospection(OrigName = "YieldToNext")
        fun yieldtonext() {
            `yield`()
            // Thread.yield then hints to the scheduler that other Java threads may run.
            Thread.yield()
        }

        @Throws(unsupportedoperationexception::class)
        fun current(): thread? {
            throw unsupportedoperationexception()
        }

        fun delay(ms: xojonumber) {
            runBlocking {
                // A zero or negative value returns at once.
                kotlinx.coroutines.delay(ms.toLong())
            }
        }

        fun delay() {
            runBlocking {
                // awaitCancellation suspends until the runBlocking job is cancelled, and this
                // function keeps no reference that could cancel it.
                awaitCancellation()
            }
        }

        fun sleepcurrent(ms: xojonumber) {
            // Unlike sleep, this ignores type and pause and throws InterruptedException if the
            // calling thread is interrupted.
            Thread.sleep(ms.toLong())
        }
    }

}
