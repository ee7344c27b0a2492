/*
 * Builds runtime exceptions from a message, from a message with an error number, or from a cause;
 * the String and no-argument forms are wrapped as xojostring before they reach the superclass.
 */
package com.privora.android

/**
 * Android implementation of the exception class.
 */
open class androidexception: runtimeexception {
    var _UseCause = false

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }


    constructor(c: Char) : super()
    constructor():this(xojostring(""))
    constructor(m:String?):this(xojostring(m))
    constructor(m:xojostring,en:xojonumber):this(m){
        errornumber = en
    }
    constructor(message: xojostring) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
