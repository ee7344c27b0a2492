/*
 * Describes one parameter as a read-only pair of a type descriptor and a by-reference flag, both
 * fixed at construction and read back through the annotated properties. The companion turns
 * loosely typed values into an instance: variant and object wrappers are unwrapped, and null input
 * or failed casts become the runtime's nil-object and illegal-cast exceptions.
 */
package com.privora.android.introspection

import com.privora.android.XojoIntrospection
import com.privora.android.illegalcastexception
import com.privora.android.nilobjectexception
import com.privora.android.xojoobject
import com.privora.android.xojovariant

import kotlin.jvm.JvmStatic

open class parameterinfo(type: typeinfo?, byref : Boolean=false) {
    /**
     * Delegates through the no-argument constructor, so the result has no type and is not by
     * reference.
     */
    constructor(c: Char) : this()

    constructor() : this(null)

    open fun constructor() {}

    @XojoIntrospection(OrigName = "IsByRef", OrigType = "Boolean", CanWrite = false)
    val isbyref: Boolean
        get() = _isByRef

    @XojoIntrospection(OrigName = "ParameterType", OrigType = "TypeInfo", CanWrite = false)
    val parametertype: typeinfo?
        get() = _parameterType

    var _isByRef: Boolean = byref
    var _parameterType: typeinfo? = type

    companion object {
        @JvmStatic fun _DebugInit() {
            val keep = 42
        }

        /**
         * A null argument or null payload ends in nilobjectexception, and a payload or argument of
         * another type ends in illegalcastexception; an existing parameterinfo is returned as is.
         */
        operator fun invoke(tocast: Any?): parameterinfo {
            if (tocast == null) { throw nilobjectexception()
            } else {
                try {
                    return when (tocast) {
                        is xojovariant -> {
                            val variantclass = tocast.variantvalue as parameterinfo
                            variantclass
                        }
                        is xojoobject -> tocast.ObjectValue as parameterinfo
                        is parameterinfo -> tocast
                        else -> throw illegalcastexception()
                    }
                } catch (e: NullPointerException) {
                    throw nilobjectexception()
                } catch (e: ClassCastException) {
                    throw illegalcastexception()
                }
            }
        }

        /**
         * An empty variant gives null; any other payload must already be a parameterinfo or the
         * call throws.
         */
        fun fromvariant(value: xojovariant): parameterinfo? {
            val varValue = value.VariantValue
            if (varValue == null) {return null}
            if (varValue is parameterinfo) { return varValue }
            throw illegalcastexception(com.privora.android.invoke(value.classname() + " cannot be cast to Introspection.TypeInfo."))
            return null
        }
    }

}
