/*
 * Runtimeexception subclass whose constructors feed the xojostring message constructor. One of
 * them adapts a java.io.IOException so it can be rethrown as this type.
 */
package com.privora.android

import java.io.IOException

public open class ioexception : runtimeexception {
    public constructor(message: xojostring): super(message)

    public constructor(c: Char) : this()

    public constructor() : this(invoke(""))

    public constructor(m: String?) : this(xojostring(m))
    /**
     * Copies the IOException's message, which may be null, and sets errornumber to the negation of
     * invoke(1).
     */
    public constructor(e: IOException) : this(xojostring(e.message), invoke(1).unaryMinus())
    public constructor(m: xojostring, en: xojonumber) : this(m) { this.errornumber = en }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }
    }
}
