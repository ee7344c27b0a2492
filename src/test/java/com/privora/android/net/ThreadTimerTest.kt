/*
 * Tests the project's thread, timer, criticalsection and semaphore under Robolectric, where
 * main-looper work runs only when the test idles the looper. idleUntil, also used by the other
 * network tests, drains the main looper and polls a condition against a real-time deadline. The
 * timer tests instead advance the looper's clock with idleFor. Run hooks execute on worker
 * threads, so they report back through latches and atomic counters. Most thread and lock tests
 * repeat their checks for both the cooperative and the preemptive type.
 */
package com.privora.android

import android.os.Looper
import com.privora.android.example.exampleapp
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Runs posted main-looper work until cond holds, for at most timeoutMs of real time. */
internal fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean): Boolean {
    // The deadline is in real time, not looper time, because worker threads and sockets progress
    // in real time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked after each drain, so effects of posted work are seen. Even with
        // a timeout of 0 it is checked once.
        if (cond()) return true
        if (System.currentTimeMillis() > end) return false
        // The short sleep lets background threads progress between polls.
        Thread.sleep(5)
    }
}

// A thread subclass as a program of the language declares one: its Run event hooked in its
// constructor, reporting to the UI through AddUserInterfaceUpdate.
class countingthread : thread() {
    /**
     * Counted down after the third update, so the test can wait for the run hook to finish on its
     * own thread.
     */
    val finished = CountDownLatch(1)
    init {
        hook_run {
            for (i in 1..3) {
                // Each update is a pair keyed by "step" whose value is the loop index. The test
                // reads it back with value of "step".
                adduserinterfaceupdate(pair(xojovariant(xojostring("step")), xojovariant(com.privora.android.invoke(i))))
                yieldtonext()
            }
            finished.countDown()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class ThreadTimerTest {

    @Test
    fun threadRunsAndUpdatesTheUserInterface() {
        Robolectric.buildActivity(examplescreen::class.java).setup()
        // Each type gets a fresh countingthread, with the type set before start.
        for (kind in listOf(thread.types.cooperative, thread.types.preemptive)) {
            val t = countingthread()
            t.type = kind
            val steps = mutableListOf<Int>()
            var onUiThread = true
            t.hook_userinterfaceupdate { th, data ->
                assertSame(t, th)
                // Becomes false for good if any single update runs off the main looper.
                onUiThread = onUiThread && Looper.myLooper() == Looper.getMainLooper()
                // One hook call can carry several updates, so every entry in data is read.
                for (d in data) steps.add(d.value(xojovariant(xojostring("step"))).integervalue().toInt())
            }
            t.start()
            // The latch shows the run hook finished, but its updates may still be queued on the
            // main looper, which idleUntil then drains.
            assertTrue(t.finished.await(5, TimeUnit.SECONDS))
            assertTrue(idleUntil { steps.size == 3 && t.threadstate == thread.threadstates.notrunning })
            // The updates reach the hook in the order they were added.
            assertEquals(listOf(1, 2, 3), steps)
            assertTrue(onUiThread)
        }
    }

    @Test
    fun timerFiresSingleAndMultipleOnTheMainLooper() {
        Robolectric.buildActivity(examplescreen::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        val t = timer()
        var fired = 0
        t.period = invoke(100)
        t.hook_run { fired++ }
        t.runmode = timer.runmodes.multiple
        // idleFor advances the main looper's clock by 350 ms. With a 100 ms period in multiple
        // mode, the timer fires at 100, 200 and 300, which is three times.
        looper.idleFor(Duration.ofMillis(350))
        assertEquals(3, fired)
        // In single mode it fires once after the period and then stops, so 500 ms gives one run.
        t.runmode = timer.runmodes.single
        fired = 0
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(1, fired)
        t.runmode = timer.runmodes.multiple
        // Disabling comes after the switch back to multiple, yet fired stays at 1, so a disabled
        // timer does not run in any mode.
        t.enabled = false
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(1, fired)
    }

    @Test
    fun cancelCallLaterCancelsEveryPendingCall() {
        val looper = shadowOf(Looper.getMainLooper())
        var calls = 0
        val m: () -> Unit = { calls++ }
        timer.calllater(invoke(100), m)
        timer.calllater(invoke(200), m)
        // Both pending calls use the same m, and one cancelcalllater removes both, so after 300 ms
        // none has run.
        timer.cancelcalllater(m)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(0, calls)
        timer.calllater(invoke(100), m)
        timer.calllater(invoke(200), m)
        // At 150 ms the 100 ms call has run and the 200 ms call is still pending, so cancelling
        // now stops only the second one and calls stays 1.
        looper.idleFor(Duration.ofMillis(150))
        timer.cancelcalllater(m)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(1, calls)
    }

    @Test
    fun criticalSectionAndSemaphoreExcludeOtherThreads() {
        for (kind in listOf(criticalsection.types.cooperative, criticalsection.types.preemptive)) {
            val cs = criticalsection()
            cs.type = kind
            // The test thread holds the section, so a tryenter from another thread must return
            // false.
            cs.enter()
            // other starts true, so the assertion also fails if the thread did not finish within
            // the join's 5 seconds.
            var other = true
            val t = Thread { other = cs.tryenter() }
            t.start(); t.join(5000)
            assertFalse(other)
            cs.leave()
            val entered = CountDownLatch(1)
            // After leave, another thread can enter, and the latch shows it did within 5 seconds.
            val t2 = Thread { cs.enter(); entered.countDown(); cs.leave() }
            t2.start()
            assertTrue(entered.await(5, TimeUnit.SECONDS))
        }
        // Two signals take both slots of this semaphore, so trysignal fails until release frees
        // one.
        val s = semaphore(invoke(2))
        s.signal(); s.signal()
        assertFalse(s.trysignal())
        s.release()
        assertTrue(s.trysignal())
    }

    // Stop ends a running thread of either kind: a cooperative one at its next yield, a
    // preemptive one by interrupting its sleep (Thread.stop() is unsupported on Android), and
    // quietly, without an uncaught exception. Its type cannot change while it runs.
    @Test
    fun stopEndsARunningThreadQuietly() {
        for (kind in listOf(thread.types.cooperative, thread.types.preemptive)) {
            val started = CountDownLatch(1)
            val ended = CountDownLatch(1)
            val t = thread()
            t.type = kind
            // The hook blocks until stop ends it, with a 10-second sleep for preemptive or an
            // endless yield loop for cooperative. The finally block counts ended down however the
            // hook exits.
            t.hook_run { th ->
                started.countDown()
                try {
                    if (kind == thread.types.preemptive) th.sleep(invoke(10000)) else while (true) th.yieldtonext()
                } finally { ended.countDown() }
            }
            t.start()
            assertTrue(started.await(5, TimeUnit.SECONDS))
            var uncaught: Throwable? = null
            // Installed once the hook has started, to record any exception escaping the worker
            // thread. With ?. nothing is installed when _thread is null.
            t._thread?.setUncaughtExceptionHandler { _, e -> uncaught = e }
            assertThrows(unsupportedoperationexception::class.java) { t.type = thread.types.cooperative }
            t.stop()
            // threadstate already reads notrunning when stop returns, before the worker is known
            // to have unwound.
            assertEquals(thread.threadstates.notrunning, t.threadstate)
            assertTrue(ended.await(5, TimeUnit.SECONDS))
            // Joining first lets any uncaught exception reach the handler before the check.
            t._thread?.join(5000)
            assertNull(uncaught)
        }
    }

    // Pause holds a preemptive thread at its next sleep, reading paused, until Resume lets it
    // count on.
    @Test
    fun pauseHoldsAPreemptiveThreadUntilResume() {
        // Atomic, because the worker increments it while the test thread reads it.
        val count = java.util.concurrent.atomic.AtomicInteger()
        val t = thread()
        t.type = thread.types.preemptive
        t.hook_run { th -> while (true) { count.incrementAndGet(); th.sleep(invoke(5)) } }
        t.start()
        assertTrue(idleUntil(10000) { count.get() >= 3 })
        t.pause()
        // Pause takes hold only at the thread's next sleep, so the test waits for paused rather
        // than checking at once.
        assertTrue(idleUntil(10000) { t.threadstate == thread.threadstates.paused })
        val held = count.get()
        // At 5 ms per sleep, a running thread would add dozens of counts in 300 ms, so an
        // unchanged count shows it is held.
        Thread.sleep(300)
        assertEquals(held, count.get())
        assertEquals(thread.threadstates.paused, t.threadstate)
        t.resume()
        assertTrue(idleUntil(10000) { count.get() >= held + 3 })
        // Stop and join, so the endless loop does not outlive the test.
        t.stop()
        t._thread?.join(5000)
    }

    // A refused change of type leaves the semaphore (and a critical section) as it was, so it can
    // still be released and then switched.
    @Test
    fun semaphoreTypeCannotChangeWhileHeld() {
        val s = semaphore()
        s.signal()
        assertThrows(illegallockingexception::class.java) { s.type = semaphore.types.preemptive }
        // The refused change left the default cooperative type in place.
        assertEquals(semaphore.types.cooperative, s.type)
        s.release()
        // Once released, the type can change. A single signal then holds this semaphore, so
        // trysignal fails.
        s.type = semaphore.types.preemptive
        s.signal()
        assertFalse(s.trysignal())
        assertThrows(illegallockingexception::class.java) { s.type = semaphore.types.cooperative }
        s.release()
        assertTrue(s.trysignal())
        // The same rule applies to a criticalsection: it cannot switch type while entered.
        val cs = criticalsection()
        cs.enter()
        assertThrows(illegallockingexception::class.java) { cs.type = criticalsection.types.preemptive }
        assertEquals(criticalsection.types.cooperative, cs.type)
    }
}
