/*
 * Defines a runtimeexception subtype; every constructor ends at the message constructor, and one
 * also sets errornumber.
 */
package com.privora.android

open class nilobjectexception(message:xojostring): runtimeexception(message) {
    /**
     * The Char argument is ignored.
     */
    constructor(c:Char):this()
    constructor():this(invoke(""))
    constructor(m:xojostring,en:xojonumber):this(m){
        errornumber = en
    }
    constructor(m:String?):this(xojostring(m))
    companion object{  
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
