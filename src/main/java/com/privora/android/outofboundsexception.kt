/*
 * Defines a runtimeexception subtype; all constructors funnel into the message constructor, and
 * one sets errornumber too.
 */
package com.privora.android

open class outofboundsexception(message:xojostring): runtimeexception(message){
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
