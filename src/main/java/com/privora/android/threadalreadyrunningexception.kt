package com.privora.android

/**
 * A runtimeexception built from a xojostring message; the Char and no-argument forms give an empty
 * message, and the two-argument form also sets errornumber.
 */
open class threadalreadyrunningexception(message: xojostring) : runtimeexception(message) {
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
