/*
 * Exception built like the others here: each constructor ends at the xojostring form, and the Char
 * argument is ignored.
 */
package com.privora.android

open class jsonexception : runtimeexception {

	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
	}

	constructor(message: xojostring) : super(message) {
	}


	constructor(c: Char) : this() {
	}
	/**
	 * default constructor
	 */
	constructor() : this(invoke(""))

	/**
	 * Sets the error number once the message constructor has run.
	 */
	constructor(m: xojostring, en: xojonumber): this(m) {
		errornumber = en
	}

	constructor(m: String?) : this(xojostring(m))
}
