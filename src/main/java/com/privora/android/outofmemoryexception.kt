/*
 * Defines a runtimeexception subtype whose constructors all end at the message constructor, one
 * also setting errornumber.
 */
package com.privora.android

open class outofmemoryexception(message:xojostring): runtimeexception(message) {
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
