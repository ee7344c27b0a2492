/*
 * Wraps an org.w3c.dom.Node as a processing-instruction node. Its companion invoke turns a loosely
 * typed value into an xmlprocessinginstruction, unwrapping a variant through variantvalue and
 * otherwise requiring the value to already have that type.
 */
package com.privora.android

import kotlin.jvm.JvmStatic
import org.w3c.dom.Node

open class xmlprocessinginstruction : xmlnode {
    constructor() : super()
    constructor(node: Node) :super(node)
    /**
     * The character is ignored; this behaves like the no-argument constructor.
     */
    constructor(c: Char) : this()

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // Null input, or a NullPointerException while unwrapping, raises nilobjectexception. A
        // value of another type, or a ClassCastException, raises illegalcastexception.
        operator fun invoke(tocast: Any?): xmlprocessinginstruction {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as xmlprocessinginstruction
                } else {
                    if (tocast is xmlprocessinginstruction) {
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
