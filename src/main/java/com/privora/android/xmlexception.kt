/*
 * An exception with a message and an optional error number, plus open line, node and token fields.
 * Those fields default to invoke(""), and subclasses may override them.
 */
package com.privora.android

import kotlin.jvm.JvmStatic

open class xmlexception : runtimeexception {
    open val line: xojostring = invoke("")
    
    open val node: xojostring = invoke("")
    
    open val token: xojostring= invoke("")

    constructor()  : this(invoke(""))
        
    constructor(c : Char) : this()

    constructor(m : String?) : this(xojostring(m))

    constructor(m : xojostring) : super(m)
    
    /**
     * errornumber is assigned after the message constructor has run.
     */
    constructor(m : xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }

}
