package com.privora.android

public open class cryptoexception : runtimeexception {

	companion object {
		@JvmStatic
		fun _DebugInit () {
			val keep = 42
		}
	}

	/**
	 * Constructs a new CryptoException with the specified detail message.
	 *
	 * @param message
	 * the detail message.
	 */
	public constructor(message: xojostring) : super(message) {}

	/**
	 * Constructs a new CryptoException with the specified detail message
	 * and error number.
	 *
	 * @param m
	 * the detail message of the exception.
	 * @param en
	 * the error number of the exception.
	 */
	public constructor(m: xojostring, en: xojonumber) : this(m) {
		errornumber = en
	}

	public constructor(m: String?) : this(xojostring(m)) {
	}

	public constructor(c: Char) : this() {
	}

	/**
	 * Constructs a new CryptoException with an empty detail
	 * message.
	 */
	public constructor() : this(invoke("")) {}
}
