package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExceptionNumberTest {

    @Test
    fun anExceptionRaisedWithAnErrorNumberReportsThatNumber() {
        val raisers: List<Pair<String, (xojostring, xojonumber) -> runtimeexception>> = listOf(
            "RuntimeException" to { m, n -> runtimeexception(m, n) },
            "NilObjectException" to { m, n -> nilobjectexception(m, n) },
            "OutOfBoundsException" to { m, n -> outofboundsexception(m, n) },
            "IllegalCastException" to { m, n -> illegalcastexception(m, n) },
            "InvalidArgumentException" to { m, n -> invalidargumentexception(m, n) },
            "IOException" to { m, n -> ioexception(m, n) },
            "KeyNotFoundException" to { m, n -> keynotfoundexception(m, n) },
            "TypeMismatchException" to { m, n -> typemismatchexception(m, n) },
            "InvalidJSONException" to { m, n -> invalidjsonexception(m, n) },
            "JSONException" to { m, n -> jsonexception(m, n) },
            "IllegalLockingException" to { m, n -> illegallockingexception(m, n) },
            "InvalidParentException" to { m, n -> invalidparentexception(m, n) },
            "OutOfMemoryException" to { m, n -> outofmemoryexception(m, n) },
            "NotificationException" to { m, n -> notificationexception(m, n) },
            "ThreadAccessingUIException" to { m, n -> threadaccessinguiexception(m, n) },
            "ThreadAlreadyRunningException" to { m, n -> threadalreadyrunningexception(m, n) },
            "ThreadEndException" to { m, n -> threadendexception(m, n) },
            "CryptoException" to { m, n -> cryptoexception(m, n) },
            "NetworkException" to { m, n -> networkexception(m, n) },
            "HTMLViewerException" to { m, n -> htmlviewerexception(m, n) },
            "AndroidException" to { m, n -> androidexception(m, n) },
        )
        for ((i, entry) in raisers.withIndex()) {
            val (name, raise) = entry
            val number = invoke(100 + i)
            try {
                throw raise(xojostring("failed $name"), number)
            } catch (e: runtimeexception) {
                assertEquals(name, 100 + i, e.errornumber.toInt())
                assertEquals(name, "failed $name", e.message().toString())
            }
        }

        // Without a number the error number is 0.
        try {
            throw outofboundsexception("no number")
        } catch (e: runtimeexception) {
            assertEquals(0, e.errornumber.toInt())
        }
    }
}
