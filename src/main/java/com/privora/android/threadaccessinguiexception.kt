/*
 * A runtimeexception whose constructors all end in the message constructor, with an empty message
 * by default; the two-argument form also sets errornumber.
 */
package com.privora.android

open class threadaccessinguiexception(message: xojostring) : runtimeexception(message) {
    constructor(c: Char) : this()

    constructor() : this(xojostring(""))

    constructor(m: xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }

    constructor(m: String?) : this(xojostring(m)) {}

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
