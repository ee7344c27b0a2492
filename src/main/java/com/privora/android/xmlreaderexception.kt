/*
 * Runtime exception for XML reading errors, carrying an error number and line, column and byte
 * position fields that stay at zero unless a constructor sets them.
 */
package com.privora.android

import org.xml.sax.SAXParseException

open class xmlreaderexception(message: xojostring) : runtimeexception(message) {
	constructor() : this(invoke(""))

	constructor(c: Char) : this()

	constructor(m:xojostring, en:xojonumber) : this(m) {
		this.errornumber = en
	}

	constructor(m:String?) : this(xojostring(m))

	/**
	 * A parse exception with no message gives an empty message, and its line and column are copied
	 * into the position fields.
	 */
	constructor(e: SAXParseException, errornumber: xojonumber) : this(e.message ?: "") {
		this.errornumber = errornumber
		currentlinenumber = invoke(e.getLineNumber())
		currentcolumnnumber = invoke(e.getColumnNumber())
	}

	var currentlinenumber:xojonumber = invoke(0)

	var currentcolumnnumber:xojonumber = invoke(0)

	var currentbytecount:xojonumber = invoke(0)

	var currentbyteindex:xojonumber = invoke(0)


	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
	}
}
