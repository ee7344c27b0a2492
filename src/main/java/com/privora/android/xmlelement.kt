/*
 * Wraps an org.w3c.dom.Node as an element node, and its companion invoke converts a loosely typed
 * value into an xmlelement. A variant is unwrapped through variantvalue; any other value must
 * already be an xmlelement.
 */
package com.privora.android

import kotlin.jvm.JvmStatic
import org.w3c.dom.Node

open class xmlelement : xmlnode {
    constructor(node: Node):super(node)
    constructor() :super()
    /**
     * The character is ignored; this behaves like the no-argument constructor.
     */
    constructor(c: Char) : this()

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // Null input raises nilobjectexception, and a value of another type raises
        // illegalcastexception. While a value is unwrapped, a NullPointerException is reported as
        // nilobjectexception and a ClassCastException as illegalcastexception.
        operator fun invoke(tocast: Any?): xmlelement {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as xmlelement
                } else {
                    if (tocast is xmlelement) {
                        return tocast
                    } else {
                        throw illegalcastexception()
                    }
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
