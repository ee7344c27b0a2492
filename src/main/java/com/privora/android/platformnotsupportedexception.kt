/*
 * Exception for unsupported-platform errors, built on runtimeexception. Every constructor funnels
 * into the single xojostring constructor, and an empty xojostring is used when no message is
 * given.
 */
package com.privora.android

@Open
class platformnotsupportedexception(message: xojostring) : runtimeexception(message) {
  @Open public constructor(c: Char) : this()

  @Open public constructor() : this(xojostring(""))

  /**
   * errornumber is assigned only after the base constructor has run with the message.
   */
  @Open public constructor(m: xojostring, en: xojonumber) : this(m) {
    errornumber = en
  }

  @Open public constructor(m: String?) : this(xojostring(m))

  @com.privora.android.KotlinAccessFriendsOnly public companion object {
    // Debug hook; has no effect
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }
  }
}
