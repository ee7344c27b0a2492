/*
 * Checks dictionaries and JSON: building a dictionary from pairs, writing it with generatejson and
 * reading it back through parsejson, the key rules, and how jsonitem keeps objects and arrays
 * apart. Keys and values are variants, so the v helpers wrap strings and integers before each
 * call. Every test builds its own objects and shares no state.
 */
package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryJsonTest {

    /**
     * Both overloads wrap a plain value in a variant, the form dictionary keys and values take.
     */
    private fun v(s: String) = xojovariant(xojostring(s))
    private fun v(n: Int) = xojovariant(invoke(n))

    @Test
    fun aProgramKeepsSettingsInADictionaryAndWritesThemAsJson() {
        val settings = dictionary(pair(v("Name"), v("Ann")), pair(v("Age"), v(30)))
        settings.value(v("Tags"), xojovariant(xojoarray<xojovariant>().apply { add(v("a")); add(v("b")) }))
        // The text written here is parsed back, and the parse result is wrapped in a new
        // dictionary.
        val text = generatejson(settings).toString()

        val back = dictionary(parsejson(xojostring(text)))
        assertEquals("Ann", back.value(v("Name")).stringvalue.toString())
        assertEquals(30, back.value(v("Age")).integervalue.toInt())
        // The nested array comes back as an xojoarray whose elements are variants.
        val tags = back.value(v("Tags")).VariantValue as xojoarray<*>
        assertEquals(listOf("a", "b"), tags.map { (it as xojovariant).stringvalue.toString() })

        // DecimalPlaces caps the decimals written for doubles; at its default they stay as they are.
        val pi = dictionary(pair(v("pi"), xojovariant(invoke(3.14159))))
        val options = jsonoptions()
        // Default options write 3.14159 as it is; decimalplaces 2 then shortens it to 3.14.
        assertEquals("""{"pi":3.14159}""", generatejson(pi, options).toString())
        options.decimalplaces = invoke(2)
        assertEquals("""{"pi":3.14}""", generatejson(pi, options).toString())
    }

    @Test
    fun dictionaryKeysIgnoreCaseAndKeepTheLastSpelling() {
        val d = dictionary()
        d.value(v("Color"), v(1))
        // A second write with a different case replaces the value and keeps one key, and the key
        // takes the newer spelling "COLOR".
        d.value(v("COLOR"), v(2))
        assertEquals(1, d.keycount.toInt())
        assertEquals(2, d.value(v("color")).integervalue.toInt())
        assertEquals("COLOR", d.key(invoke(0)).stringvalue.toString())
        assertTrue(d.haskey(v("cOlOr")))

        // An integer key 5 reads back as the string "5" through stringvalue.
        d.value(v(5), v("five"))
        // Iteration gives one DictionaryEntry per key, in the order the keys were added.
        val entries = d.map { it.VariantValue as dictionaryentry }
        assertEquals(listOf("COLOR", "5"), entries.map { it.key!!.stringvalue.toString() })
        assertEquals("five", entries[1].value!!.stringvalue.toString())

        // Removal also ignores case, so "color" removes the key spelled "COLOR".
        d.remove(v("color"))
        assertFalse(d.haskey(v("Color")))
        assertEquals(1, d.keycount.toInt())
    }

    @Test
    fun dictionaryMissingAndNilKeys() {
        val d = dictionary()
        // lookup returns the given default for a missing key, while value(key) raises
        // keynotfoundexception.
        assertEquals("dflt", d.lookup(v("x"), v("dflt")).stringvalue.toString())
        try {
            d.value(v("x"))
            fail("missing key")
        } catch (e: keynotfoundexception) {
        }
        try {
            // A nil key is refused with nilobjectexception.
            d.value(xojovariant(null), v(1))
            fail("nil key")
        } catch (e: nilobjectexception) {
        }
        // A key stored with a nil value is present and reads back as nil.
        d.value(v("empty"), xojovariant(null))
        assertTrue(d.haskey(v("empty")))
        assertTrue(d.value(v("empty")).isnull)
    }

    @Test
    fun aCloneOfParsedJsonFindsItsMixedCaseKeys() {
        // clone_2 copies a dictionary built from parsed JSON, and the copy is read with the same
        // mixed-case spelling.
        val copy = dictionary(parsejson(xojostring("""{"userName":"Ann"}"""))).clone_2()
        assertTrue(copy.haskey(v("userName")))
        assertEquals("Ann", copy.value(v("userName")).stringvalue.toString())
    }

    @Test
    fun parsejsonBuildsDictionariesAndArraysAtEveryDepth() {
        val root = parsejson(xojostring("""{"a":1,"b":2.5,"c":"x","d":null,"e":true,"grid":[[1,2],[3]],"rows":[{"k":"v"}]}"""))
        val d = dictionary(root)
        // 3 is the code that an integer variant reports and 5 the code of a double, as invoke(1)
        // and invoke(1.5) give.
        assertEquals(3, d.value(v("a")).type.toInt())
        assertEquals(5, d.value(v("b")).type.toInt())
        assertEquals("x", d.value(v("c")).stringvalue.toString())
        assertTrue(d.value(v("d")).isnull)
        assertTrue(d.value(v("e")).booleanvalue)

        // Arrays become an xojoarray at every depth, and each element is a variant holding the
        // inner array.
        val grid = d.value(v("grid")).VariantValue as xojoarray<*>
        assertEquals(2, grid.size)
        val row0 = (grid[0] as xojovariant).VariantValue as xojoarray<*>
        assertEquals(listOf(1, 2), row0.map { (it as xojovariant).integervalue.toInt() })
        val row1 = (grid[1] as xojovariant).VariantValue as xojoarray<*>
        assertEquals(listOf(3), row1.map { (it as xojovariant).integervalue.toInt() })

        val rows = d.value(v("rows")).VariantValue as xojoarray<*>
        // Objects inside arrays become dictionaries.
        val first = (rows[0] as xojovariant).VariantValue as dictionary
        assertEquals("v", first.value(v("k")).stringvalue.toString())

        // JSON keys keep their case.
        val keys = parsejson(xojostring("""{"K":1,"k":2}"""))
        // Unlike keys written through value(), the keys of a parsed object stay apart, so "K" and
        // "k" are two keys.
        assertEquals(2, dictionary(keys).keycount.toInt())
    }

    @Test
    fun jsonitemObjectAndArrayRules() {
        val obj = jsonitem(xojostring("""{"n":null,"s":"t"}"""))
        assertFalse(obj.isarray())
        // A JSON null counts as missing for lookup, which returns the default, while value gives
        // back a nil.
        assertEquals("dflt", obj.lookup(xojostring("n"), v("dflt")).stringvalue.toString())
        assertEquals("t", obj.lookup(xojostring("s"), v("dflt")).stringvalue.toString())
        assertNull(obj.value(xojostring("n")).VariantValue)
        try {
            // add is only for arrays, so on an object it raises jsonexception.
            obj.add(v(1))
            fail("add on an object")
        } catch (e: jsonexception) {
        }
        try {
            // Removing a missing key raises keynotfoundexception, not jsonexception.
            obj.remove(xojostring("missing"))
            fail("remove of a missing key")
        } catch (e: keynotfoundexception) {
        }

        // An empty jsonitem becomes an array with its first add.
        val arr = jsonitem()
        arr.add(v(1))
        arr.add(v("two"))
        // addat 0 inserts before the others, giving [0,1,"two"]. lastrowindex is 2, one less than
        // the count of 3.
        arr.addat(invoke(0), v(0))
        assertTrue(arr.isarray())
        assertEquals("""[0,1,"two"]""", arr.tostring.toString())
        assertEquals(2, arr.lastrowindex().toInt())

        // child(name, item) nests the item's own object, which child(name) gives back.
        val root = jsonitem()
        val maker = jsonitem()
        maker.value(xojostring("name"), v("Acme"))
        root.child(xojostring("maker"), maker)
        assertEquals("""{"maker":{"name":"Acme"}}""", root.tostring.toString())
        assertEquals("Acme", root.child(xojostring("maker"))!!.value(xojostring("name")).stringvalue.toString())
        try {
            // arr is an array by now, so setting a named value raises jsonexception.
            arr.value(xojostring("k"), v(1))
            fail("value on an array")
        } catch (e: jsonexception) {
        }
        try {
            // Text that does not parse raises jsonexception.
            jsonitem(xojostring("{not json"))
            fail("bad text")
        } catch (e: jsonexception) {
        }
    }
}
