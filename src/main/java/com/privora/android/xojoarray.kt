/*
 * Extends ArrayList with an optional default element and a fallback type name, which together let
 * the list report what kind of elements it holds. TypeName derives that name, and DebugValue and
 * arraytype both build on it. GetValue reports a bad index as outofboundsexception.
 */
package com.privora.android

import com.privora.android.introspection.gettype
import com.privora.android.introspection.typeinfo

import java.util.ArrayList

class xojoarray<E> : ArrayList<E> {
    var _defaultValue: E? = null
    /**
     * Returned by TypeName when nothing else identifies the element type.
     */
    var _defaultTypeName: String = "Unknown"

    constructor() : super()

    @Suppress("UNCHECKED_CAST")
    constructor(defaultValue: E?, defaultTypeName: String = "Unknown", size: Int = -1) : this() {
        _defaultValue = defaultValue
        _defaultTypeName = defaultTypeName

        // The range 0..size is inclusive, so size acts as the last index: size -1 adds nothing,
        // while size 2 adds three entries.
        for (_i in 0..size) {
            // To dim an array, just add the number of new entries
            this.add(defaultValue as E)
        }
    }
    constructor(defaultValue: E?, defaultTypeName: String = "Unknown", size: xojonumber)
            : this(defaultValue, defaultTypeName, size.toInt())

    fun DebugValue(): String {
        val lastIndex = this.lastIndex
        // A list built with no arguments gives "-1 Unknown", because an empty list's lastIndex is
        // -1.
        val tn = this.TypeName()
        return "$lastIndex $tn"
    }

    @Suppress("unused")
    fun TypeInfo(): typeinfo? {
        if (_defaultValue != null) {
            return gettype(_defaultValue)
        }

        return gettype(this)
    }

    @Suppress("unused")
    fun TypeName(): String {
        val o = _defaultValue

        if (o == null && (this.size == 0)) {
            return _defaultTypeName
        }

        // This check runs before the default value's type, so a stored "currency" name wins. With
        // a null default and an empty list, the earlier branch has already returned the name as
        // stored.
        if (_defaultTypeName == "currency") {
            return "Currency"
        }

        val t = when (o) {
            is xojonumber -> when (o.numType) {
                xojonumber.numtypes.integer -> "Integer"
                xojonumber.numtypes.currency -> "Currency"
                xojonumber.numtypes.double -> "Double"
            }
            is xojostring -> "String"
            is xojovariant -> "Variant"
            is Boolean -> "Boolean"
            is Int -> "Color"
            is datetime -> "DateTime"
            else -> (this.firstOrNull() ?: o)?.let { it::class.simpleName } ?: _defaultTypeName
        }

        return t
    }

    @Suppress("unused")
    fun arraytype(): xojonumber {
        // This method is stated as Integer = 3, String = 8, Double = 5, Boolean = 11, Object = 9
        val t = TypeName()

        // Return the array type based on the element type name
        return when (t) {
            "String" -> invoke(8)
            "Integer" -> invoke(3)
            "Double" -> invoke(5)
            "Currency" -> invoke(6)
            "Boolean" -> invoke(11)
            "DateTime" -> invoke(38)
            "Color" -> invoke(16)
            else -> invoke(9)
        }
    }

    /**
     * Only this method converts the error; plain get or [] still throw the standard Java
     * exception.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun GetValue(index: Int): E  {

        try {
            return super.get(index)
        }

            // If index is out of bounds, we need to throw an OutOfBounds
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }
}
