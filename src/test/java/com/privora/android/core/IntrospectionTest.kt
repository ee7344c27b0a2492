/*
 * Checks that introspection reports only the annotated members of a class, under their language
 * names and with their attributes. gettypeinfo reads XojoIntrospection and XojoAttributes from
 * introspectedinvoice and gives the type name, attributes, methods and properties. A methodinfo
 * calls a member with an array of variants through invokesub or invokereturns, and a propertyinfo
 * reads a value from an instance. The unannotated _scratch and _helper must not show up, and the
 * runtime dictionary class must report its capitalized names.
 */
package com.privora.android

import com.privora.android.introspection.gettype
import com.privora.android.introspection.typeinfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A class as a compiled program declares it: its names in the language and its attributes travel
 * in XojoIntrospection and XojoAttributes.
 */
@XojoIntrospection(OrigName = "Invoice")
@XojoAttributes(names = ["Author", "Version"], values = ["\"Ann\"", "2"])
open class introspectedinvoice {
    /**
     * The property is reported as "Total", the OrigName, not under its Kotlin name.
     */
    @XojoIntrospection(OrigName = "Total", OrigType = "Double")
    var total: xojonumber = invoke(0.0)

    // A plain Kotlin member without the annotation is not part of the class in the language.
    var _scratch: xojonumber = invoke(0)

    /**
     * Attribute values are stored as written, with their quote marks, which the test reads back.
     */
    @XojoAttributes(names = ["Description"], values = ["\"Adds a line\""])
    @XojoIntrospection(OrigName = "AddLine")
    fun addline(amount: xojonumber) {
        total = total + amount
    }

    fun _helper() {}
}

@RunWith(RobolectricTestRunner::class)
class IntrospectionTest {

    /**
     * Turns each info into its name so that lists can be compared as strings.
     */
    private fun names(list: List<Any>): List<String> = list.map {
        when (it) {
            is com.privora.android.introspection.methodinfo -> it.name.toString()
            is com.privora.android.introspection.propertyinfo -> it.name.toString()
            is com.privora.android.introspection.attributeinfo -> it.name.toString()
            else -> it.toString()
        }
    }

    @Test
    fun gettypeinfoListsMembersUnderTheirLanguageNamesAndAttributes() {
        val info: typeinfo = gettypeinfo(introspectedinvoice::class)!!
        assertEquals("Invoice", info.name.toString())

        val attrs = info.getattributes()
        // Attributes come in the order declared, and their values keep the quotes.
        assertEquals(listOf("Author", "Version"), names(attrs))
        assertEquals("\"Ann\"", attrs[0].value!!.stringvalue.toString())
        assertEquals("2", attrs[1].value!!.stringvalue.toString())

        val methods = info.getmethods()
        // Only AddLine is listed, because _helper has no annotation.
        assertEquals(listOf("AddLine"), names(methods))
        val addLine = methods[0]
        assertEquals(listOf("Description"), names(addLine.getattributes()))
        assertEquals("\"Adds a line\"", addLine.getattributes()[0].value!!.stringvalue.toString())

        val props = info.getproperties()
        // Only Total is listed, because _scratch has no annotation.
        assertEquals(listOf("Total"), names(props))

        // The program calls the method and reads the property through the infos.
        val invoice = introspectedinvoice()
        val args = xojoarray<xojovariant>()
        args.add(xojovariant(invoke(2.5)))
        // Two calls adding 2.5 to the starting 0.0 leave 5.0, which the property read returns as a
        // variant.
        addLine.invokesub(invoice, args)
        addLine.invokesub(invoice, args)
        assertEquals(5.0, props[0].value(invoice).doublevalue.toDouble(), 0.0)
    }

    @Test
    fun runtimeClassesReportTheirLanguageMemberNames() {
        val info = gettypeinfo(dictionary::class)!!
        val methods = names(info.getmethods())
        // The dictionary's lowercase Kotlin members are reported under capitalized names, and no
        // constructor is listed.
        assertTrue(methods.containsAll(listOf("HasKey", "Lookup", "Value", "Keys", "Remove", "RemoveAll")))
        assertTrue(methods.none { it == "haskey" || it == "constructor" || it == "Constructor" })
        // Sorting makes the check independent of the order the properties are reported in.
        assertEquals(listOf("BinCount", "KeyCount"), names(info.getproperties()).sorted())
    }

    @Test
    fun methodsWithVariantParametersAreInvokedThroughTheTypeInfo() {
        val d = dictionary()
        d.value(xojovariant(xojostring("b")), xojovariant(invoke(2)))
        val methods = gettype(d)!!.getmethods()
        val args = xojoarray<xojovariant>()
        args.add(xojovariant(xojostring("b")))
        // HasKey gives back a variant read as a boolean, and Remove, called the same way, deletes
        // "b".
        assertTrue(methods.first { it.name.toString() == "HasKey" }.invokereturns(d, args).booleanvalue)
        methods.first { it.name.toString() == "Remove" }.invokesub(d, args)
        assertFalse(d.haskey(xojovariant(xojostring("b"))))
    }

    @Test
    fun fromvariantOfAnotherTypeRaisesIllegalCast() {
        try {
            // A variant holding a string is not a typeinfo, so fromvariant raises
            // illegalcastexception.
            typeinfo.fromvariant(xojovariant(xojostring("text")))
            fail("no cast error")
        } catch (e: illegalcastexception) {
        }
    }
}
