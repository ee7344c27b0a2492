/*
 * Exception type where every constructor funnels down to the xojostring message constructor and
 * its super call; only the variant taking a number also sets errornumber afterwards.
 */
package com.privora.android

open class unsupportedformatexception: runtimeexception {


    @XojoImplementationOnly
    constructor(m: xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }
    @XojoImplementationOnly
    constructor(): this(com.privora.android.invoke(""))
    @KotlinOnly
    constructor(message: xojostring) : super(message)
    constructor(c: Char): this()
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
