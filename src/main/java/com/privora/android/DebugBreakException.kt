/*
 * An open exception type carrying no message or cause of its own.
 */
package com.privora.android

open class DebugBreakException: Exception() {
	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
	}
}
