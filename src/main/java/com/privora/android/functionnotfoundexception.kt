/*
 * An exception with a message that builds on runtimeexception; the char and no-argument
 * constructors give an empty message, and another constructor also sets errornumber.
 */
package com.privora.android

public open class functionnotfoundexception(
    message: xojostring
) : runtimeexception(message) {

    public constructor(c: Char) : this()

    public constructor() : this(com.privora.android.invoke(""))

    public constructor(
        m: xojostring,
        en: xojonumber
    ) : this(m) {
        // Assigned after the message constructor runs.
        errornumber = en
    }

    public constructor(m: String?) : this(xojostring(m))

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }

    }

}
