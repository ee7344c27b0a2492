package com.privora.android

/**
 * Lets a hashalgorithms value be written with call syntax, x(), yielding that same value.
 */
operator fun crypto.hashalgorithms.invoke(): crypto.hashalgorithms {
	return this
}
