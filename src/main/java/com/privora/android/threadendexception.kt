package com.privora.android

/**
 * A runtimeexception whose constructors all reach the message constructor; a plain String is
 * wrapped, and the two-argument form also sets errornumber.
 */
open class threadendexception(message: xojostring) : runtimeexception(message) {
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
