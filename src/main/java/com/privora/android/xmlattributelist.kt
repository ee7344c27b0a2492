/*
 * Keeps XML attributes as an insertion-ordered map from qualified name to value, built either from
 * a given map or by copying a SAX Attributes list. Index lookups walk the key or value view in
 * that order, and name lookups return an empty string when the name is absent.
 */
package com.privora.android

import org.xml.sax.Attributes

open class xmlattributelist() {

    /**
     * The no-argument and Char constructors leave this unassigned, so count, key and value then
     * throw UninitializedPropertyAccessException.
     */
    lateinit private var attrs: kotlin.collections.LinkedHashMap<String, String>

    constructor( attrs: kotlin.collections.LinkedHashMap<String, String>): this() {
      // The caller's map is stored by reference, so later changes to it show up here.
      this.attrs = attrs
    }

    constructor( saxAttrs: Attributes): this() {
      attrs = kotlin.collections.LinkedHashMap<String, String>()
        for( i in 0 until saxAttrs.getLength() )
        {
            // A repeated qualified name keeps its first position but takes the later value: a="1"
            // then a="2" gives count 1 and value "2".
            attrs.put(saxAttrs.getQName(i), saxAttrs.getValue(i))
        }
    }

    constructor(c: Char): this() {
    }

    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    open val count: xojonumber
      get() {
        return com.privora.android.xojonumber(attrs.size)
      }

    @XojoIntrospection(OrigName = "Key", OrigType = "String")
    open fun key( index: xojonumber ): xojostring {
        // elementAt walks the keys in insertion order; with two attributes, index 2 throws
        // IndexOutOfBoundsException.
        return xojostring(attrs.keys.elementAt(index.toInt()))
    }

    @XojoIntrospection(OrigName = "Value", OrigType = "String")
    open fun value( index: xojonumber ): xojostring {
        return xojostring(attrs.values.elementAt(index.toInt()))
    }

    @XojoIntrospection(OrigName = "Value", OrigType = "String")
    open fun value( key: xojostring ): xojostring {
        // A missing key gives "", which cannot be told apart from an attribute whose value is
        // empty.
        var ret: String = attrs.get(key.toString()) ?: ""
        return xojostring(ret)
    }

    companion object {

        @JvmStatic fun _DebugInit() { val keep = 42 }

        operator fun invoke(tocast: Any?): com.privora.android.xmlattributelist = if (tocast == null) { throw nilobjectexception() } else try { if( tocast is xojovariant ) tocast.variantvalue as com.privora.android.xmlattributelist else tocast as com.privora.android.xmlattributelist } catch (e: NullPointerException) { throw nilobjectexception() } catch (e: ClassCastException) { throw illegalcastexception() }
    }
}
