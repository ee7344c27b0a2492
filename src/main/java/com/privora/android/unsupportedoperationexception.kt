/*
 * Exception type whose constructor chain always reaches super(message) on runtimeexception; the
 * Char and String forms delegate onward, and the numbered form then records errornumber.
 */
package com.privora.android

open class unsupportedoperationexception: runtimeexception {

    @KotlinOnly
    constructor(message: xojostring) : super(message)

    constructor(c: Char): this()

    @XojoImplementationOnly
    constructor(m: xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }

    @XojoImplementationOnly
    constructor(): this(com.privora.android.invoke(""))

    @XojoImplementationOnly
    constructor (m: String?): this(xojostring(m))

    @XojoOnly
    companion object {
        @JvmStatic
        fun _DebugInit(){
            val keep = 42
        }
    }
}
