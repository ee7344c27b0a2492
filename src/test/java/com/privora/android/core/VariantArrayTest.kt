package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VariantArrayTest {

    private fun v(s: String) = xojovariant(xojostring(s))

    @Test
    fun aProgramStoresAndReadsValuesThroughVariants() {
        val count = xojovariant(invoke(41))
        val total = count + xojovariant(invoke(1))
        assertEquals(42, total.integervalue.toInt())
        assertEquals("42", total.stringvalue.toString())
        // A string on the left joins the right side as text.
        assertEquals("n=42", (v("n=") + total).stringvalue.toString())
    }

    @Test
    fun conversionsFollowTheLanguageRules() {
        assertEquals(255, v("&hFF").integervalue.toInt())
        assertEquals(8, v("&o10").integervalue.toInt())
        assertEquals(5, v("&b101").integervalue.toInt())
        assertEquals(12, v("12").integervalue.toInt())
        assertTrue(v("True").booleanvalue)
        assertTrue(v("1").booleanvalue)
        assertFalse(v("yes").booleanvalue)

        // A nil variant reads as the empty value of each type.
        val nil = xojovariant(null)
        assertEquals("", nil.stringvalue.toString())
        assertEquals(0, nil.integervalue.toInt())
        assertFalse(nil.booleanvalue)
        assertTrue(nil.isnull)

        try {
            xojovariant(dictionary()).stringvalue
            fail("a dictionary has no string value")
        } catch (e: typemismatchexception) {
        }
    }

    @Test
    fun typeCodesAndEquality() {
        assertEquals(0, xojovariant(null).type.toInt())
        assertEquals(8, v("a").type.toInt())
        assertEquals(3, xojovariant(invoke(1)).type.toInt())
        assertEquals(5, xojovariant(invoke(1.5)).type.toInt())
        assertEquals(11, xojovariant(true).type.toInt())
        assertEquals(9, xojovariant(dictionary()).type.toInt())

        // String comparison ignores case; a number never equals a string.
        assertTrue(v("Abc") == v("aBC"))
        assertFalse(xojovariant(invoke(1)) == v("1"))
        assertTrue(xojovariant(invoke(3)) == xojovariant(invoke(3)))
        assertTrue(xojovariant(null) == xojovariant(null))
        assertTrue(hashSetOf(v("Abc"), xojovariant(invoke(3))).containsAll(listOf(v("aBC"), xojovariant(invoke(3)))))
    }

    @Test
    fun arraysDimensionByLastIndexAndReportTheirElementType() {
        val names = xojoarray<xojostring>(xojostring(""), "String", 2)
        assertEquals(3, names.size)
        assertEquals("2 String", names.DebugValue())
        assertEquals(8, names.arraytype().toInt())
        // An array in a variant is typed as array (4096) plus its element type.
        val held = xojovariant(names)
        assertTrue(held.isarray)
        assertEquals(4096 + 8, held.type.toInt())

        // Slots holding a nil default report the declared type name, and an empty array with a
        // default of another type reports that default's class.
        assertEquals("1 picture", xojoarray<picture?>(null, "picture", 1).DebugValue())
        assertEquals("rect", xojoarray<rect>(rect(), "Unknown", -1).TypeName())

        val numbers = xojoarray<xojonumber>(invoke(0), "Integer", -1)
        assertEquals(0, numbers.size)

        try {
            names.GetValue(3)
            fail("index past the last one")
        } catch (e: outofboundsexception) {
        }
    }

    @Test
    fun sortwithMovesEveryParallelValueOnce() {
        // The dimensioned slots all hold the same empty default string.
        val names = xojoarray<xojostring>(xojostring(""), "String", 2)
        names[0] = xojostring("b")
        val ids = xojoarray<xojonumber>().apply { add(invoke(1)); add(invoke(2)); add(invoke(3)) }
        names.sortwith(ids)
        assertEquals(listOf("", "", "b"), names.map { it.toString() })
        assertEquals(listOf(2, 3, 1), ids.map { it.toInt() })
    }
}
