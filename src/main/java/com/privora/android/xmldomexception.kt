/*
 * An exception that carries a message and an optional error number, with named numeric error codes
 * kept in its companion. Every constructor funnels into the xojostring-message constructor, which
 * hands the message to runtimeexception.
 */
package com.privora.android

import kotlin.jvm.JvmStatic

open class xmldomexception : runtimeexception {
    /**
     * Passes invoke("") as the message, so the no-argument form ends in the same constructor chain
     * as the others.
     */
    constructor()  : this(invoke(""))
        
    /**
     * The character is ignored; this behaves exactly like the no-argument constructor.
     */
    constructor(c : Char) : this()

    constructor(m : String?) : this(xojostring(m))

    constructor(m : xojostring) : super(m)
    
    /**
     * errornumber is set only after the message chain has finished.
     */
    constructor(m : xojostring, en: xojonumber) : this(m) {
        errornumber = en
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Codes run from 0 to 19 in declaration order, with 0 as NO_ERROR.
         */
        val NO_ERROR = invoke(0)
        val INDEX_SIZE_ERROR = invoke(1)
        val DOM_STRING_SIZE_ERROR = invoke(2)
        val HIERARCHY_REQUEST_ERROR = invoke(3)
        val WRONG_DOCUMENT = invoke(4)
        val INVALID_CHARACTER = invoke(5)
        val NO_DATA_ALLOWED = invoke(6)
        val NO_MODIFICATION_ALLOWED = invoke(7)
        val NOT_FOUND = invoke(8)
        val NOT_SUPPORTED = invoke(9)
        val IN_USE_ATTRIBUTE = invoke(10)
        val INVALID_STATE = invoke(11)
        val SYNTAX_ERROR = invoke(12)
        val INVALID_MODIFICATION = invoke(13)
        val NAMESPACE_ERROR = invoke(14)
        val INVALID_ACCESS = invoke(15)
        val INVALID_NODE_TYPE = invoke(16)
        val QUERY_PARSE_ERROR = invoke(17)
        val QUERY_EXECUTION_ERROR = invoke(18)
        val NOT_OK = invoke(19)
    }

}
