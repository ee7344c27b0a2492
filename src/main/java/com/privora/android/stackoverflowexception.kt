/*
 * Exception type whose constructors all end at the message constructor, which hands the message to
 * runtimeexception; the two-argument form also sets errornumber.
 */
package com.privora.android

open class stackoverflowexception : runtimeexception {

    constructor() : this(com.privora.android.invoke(""))

    constructor(c: Char) : this()

    constructor(m: xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }

    constructor(message: xojostring) : super(message) {
    }

    constructor(m: String?) : this(xojostring(m))

    companion object {

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
