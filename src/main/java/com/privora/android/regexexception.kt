/*
 * Exception type in which every secondary constructor delegates to the xojostring-message
 * constructor. The no-argument and Char forms pass invoke(""), and the two-argument form also sets
 * errornumber.
 */
package com.privora.android

import kotlin.jvm.JvmStatic

/**
 * Exception class thrown for regular expression-related errors.
 * 
 */
public open class regexexception : runtimeexception {
  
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
