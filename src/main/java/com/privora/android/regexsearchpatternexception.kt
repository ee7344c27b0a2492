/*
 * Subclass of regexexception with the same set of constructors. Each secondary constructor
 * delegates to the xojostring-message one, which passes the message up to regexexception, and the
 * two-argument form then sets errornumber.
 */
package com.privora.android

import kotlin.jvm.JvmStatic

/**
 * Exception class thrown for regular expression search pattern-related errors.
 * 
 */
public open class regexsearchpatternexception : regexexception {
  
  public companion object { 
      
      @JvmStatic
      public fun _DebugInit() {
        val keep = 42
    }
  }
  
  public constructor(message: xojostring) : super(message)
  
  public constructor(c: Char) : this()
  
  public constructor() : this(invoke(""))
  
  public constructor(m: xojostring, en: xojonumber) : this(m) {
    errornumber = en
  }
  
  public constructor(m: String?) : this(xojostring(m))
}
