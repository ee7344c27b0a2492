package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class NumberFormatParseTest {

    private fun s(text: String) = xojostring(text)

    @Test
    fun strAndFormatApplyTheSpecCharacters() {
        // str uses a nil locale: "." and "," whatever the device says.
        assertEquals("1,234.50", str(invoke(1234.5), s("#,##0.00")).toString())
        assertEquals("-1,234,567.89", str(invoke(-1234567.891), s("#,###.##")).toString())
        assertEquals("007", str(invoke(7), s("000")).toString())
        assertEquals("2.5", str(invoke(2.5), s("#.##")).toString())
        assertEquals("2", str(invoke(2), s("#.##")).toString())
        assertEquals("2.68", str(invoke(2.675), s("0.00")).toString())
        assertEquals("+3.142", str(invoke(3.14159), s("+0.000")).toString())
        assertEquals("3.1-", str(invoke(-3.14159), s("0.0-")).toString())
        assertEquals("555-1234", str(invoke(5551234), s("###\\-####")).toString())
        assertEquals("$20.00", str(xojonumber(BigDecimal("19.995")), s("\\$#,##0.00")).toString())
        // A negative value that rounds to zero shows no sign.
        assertEquals(".00", str(invoke(-0.001), s("#.00")).toString())
        // No format: whole doubles lose their ".0".
        assertEquals("1", str(invoke(1.0)).toString())
        assertEquals("0.1", str(invoke(0.1)).toString())

        // Sections are positive;negative;zero, and % scales by 100.
        assertEquals("50%", format(invoke(0.5), s("#%")).toString())
        assertEquals("(3)", format(invoke(-3), s("#;(#)")).toString())
        assertEquals("zero", format(invoke(0), s("#;-#;zero")).toString())
        assertEquals("5", format(invoke(5), s("#;-#;zero")).toString())

        // e after the digits gives scientific notation; 9.96 rounds up into the next exponent.
        assertEquals("1.2e+3", str(invoke(1234.5), s("-0.0e")).toString())
        assertEquals("-4.56e-5", format(invoke(-0.0000456), s("-0.00e")).toString())
        assertEquals("1.0E+1", str(invoke(9.96), s("0.0E")).toString())
    }

    @Test
    fun globalsValHexBinMaxRound() {
        assertEquals(12.5, _val(s("12.5abc")).toDouble(), 0.0)
        // Val reads what it can and gives 0 for text that is no number.
        assertEquals(0.0, _val(s("abc")).toDouble(), 0.0)
        assertEquals(255.0, _val(s("&hFF")).toDouble(), 0.0)

        assertEquals("FF", hex(invoke(255)).toString())
        assertEquals("FFFFFFFFFFFFFFFF", hex(invoke(-1)).toString())
        assertEquals("10", oct(invoke(8)).toString())
        // bin pads to four digits.
        assertEquals("0101", bin(invoke(5)).toString())
        assertEquals("11111111", bin(invoke(255)).toString())

        assertEquals(2.5, max(invoke(1), invoke(2.5), invoke(-3)).toDouble(), 0.0)
        assertEquals(-Double.MAX_VALUE, max().toDouble(), 0.0)
        assertEquals(-3.0, min(invoke(1), invoke(2.5), invoke(-3)).toDouble(), 0.0)

        assertEquals(3.0, round(invoke(2.6)).toDouble(), 0.0)
        assertEquals(-3.0, round(invoke(-2.6)).toDouble(), 0.0)
        assertEquals(2.0, round(invoke(2.4999)).toDouble(), 0.0)

        assertEquals(-123L, clong(s("  -123abc")).toLong())
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun fromStringRaisesOnBadInputWhileParseFallsBackToZero() {
        val n = _integerfromstring(s("42"))
        assertEquals(42L, n.toLong())
        assertEquals(xojonumber.numtypes.integer, n.numType)
        for (bad in listOf("abc", "12abc", "")) {
            try {
                _integerfromstring(s(bad))
                fail("no exception for '$bad'")
            } catch (e: invalidargumentexception) {
            }
        }
        try {
            _doublefromstring(s("1.5x"))
            fail("no exception")
        } catch (e: invalidargumentexception) {
        }
        // Without a locale there is no grouping; with one its separators are read.
        assertEquals(1234.5, _doublefromstring(s("1,234.5"), locale(s("en-US"))).toDouble(), 0.0)
        assertEquals(1234.5, _doublefromstring(s("1.234,5"), locale(s("de-DE"))).toDouble(), 0.0)

        val zero = _integerparse(s("abc"))
        assertEquals(0L, zero.toLong())
        assertEquals(xojonumber.numtypes.integer, zero.numType)
        assertEquals(12L, _integerparse(s("12abc")).toLong())
        assertEquals(xojonumber.numtypes.double, _doubleparse(s("abc")).numType)
        assertEquals(2.5, _doubleparse(s("2.5")).toDouble(), 0.0)
        assertEquals(1.5, cdbl(s("1.5")).toDouble(), 0.0)
        // CDbl reads the current locale's grouping.
        assertEquals(1234.5, cdbl(s("1,234.5")).toDouble(), 0.0)
        assertEquals(1234.5, s("1,234.5").cdbl().toDouble(), 0.0)

        val c = _currencyfromstring(s("12.345"))
        assertEquals(xojonumber.numtypes.currency, c.numType)
        assertEquals(BigDecimal("12.345"), c.bigNum)
        assertEquals(xojonumber.numtypes.currency, _currencyparse(s("x")).numType)
        assertEquals(0.0, _currencyparse(s("x")).toDouble(), 0.0)
    }

    @Test
    fun kindsCombineAndCompareAcrossKinds() {
        assertEquals(xojonumber.numtypes.integer, (invoke(2) + invoke(3)).numType)
        assertEquals(xojonumber.numtypes.double, (invoke(2) + invoke(0.5)).numType)
        // / always divides as doubles.
        assertEquals(3.5, (invoke(7) / invoke(2)).toDouble(), 0.0)
        // Currency keeps exact decimals where a double would not.
        val cents = xojonumber(BigDecimal("0.1")) + xojonumber(BigDecimal("0.2"))
        assertEquals(xojonumber.numtypes.currency, cents.numType)
        assertEquals("0.3", cents.tostring().toString())
        // Converting to an integer kind truncates toward zero.
        assertEquals(-2L, xojonumber(-2.9, _integertype).toLong())

        // Equal values of different kinds are equal and hash alike, so they find each other in a set.
        assertTrue(invoke(1) == invoke(1.0))
        assertTrue(hashSetOf(invoke(1)).contains(xojonumber(BigDecimal("1.00"))))
        assertTrue(invoke(2) > 1.5)
    }
}
