/*
 * Exception type whose constructors all end at the runtimeexception message constructor; the
 * two-argument form assigns errornumber only after that delegation has finished.
 */
package com.privora.android

open class typemismatchexception: runtimeexception {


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
