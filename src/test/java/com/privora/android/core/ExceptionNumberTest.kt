package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExceptionNumberTest {

    // A program raises an exception with a message and an error number and catches it as a
    // RuntimeException: the number it gave is the number it reads.
    @Test
    fun anExceptionRaisedWithAnErrorNumberReportsThatNumber() {
        try {
            throw ioexception(xojostring("disk full"), invoke(28))
        } catch (e: runtimeexception) {
            assertEquals(28, e.errornumber.toInt())
            assertEquals("disk full", e.message().toString())
        }
    }
}
