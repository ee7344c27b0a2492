/*
 * Provides a comment-node type built on xmlnode, with a companion invoke that casts an arbitrary
 * value to xmlcomment, unwrapping an xojovariant first.
 */
package com.privora.android

import org.w3c.dom.Node

open class xmlcomment : xmlnode {
    companion object {
        operator fun invoke(tocast: Any?): xmlcomment {
            if (tocast == null) throw nilobjectexception()
            try {
                // If either cast fails, the error is rethrown as the library's own exception: a
                // NullPointerException becomes nilobjectexception and a ClassCastException becomes
                // illegalcastexception.
                return if (tocast is xojovariant) tocast.variantvalue as xmlcomment else tocast as xmlcomment
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: java.lang.ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic fun _DebugInit() {
            val keep = 42
        }
    }

    constructor() : super() {
    }

    constructor(node: Node) : super(node) {
    }

    constructor(c: Char) : this() {
    }
}
