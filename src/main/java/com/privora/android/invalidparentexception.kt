/*
 * Open runtimeexception subclass. Its constructors narrow down to one taking a xojostring message,
 * and one overload also sets errornumber.
 */
package com.privora.android

open class invalidparentexception : runtimeexception {

    public constructor(message: xojostring): super(message)

    /**
     * The Char parameter carries no data and simply selects the default constructor.
     */
    public constructor(c: Char) : this()

    public constructor() : this(invoke(""))

    public constructor(m: String?) : this(xojostring(m))
    public constructor(m: xojostring, en: xojonumber) : this(m) { this.errornumber = en }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }
    }
}
