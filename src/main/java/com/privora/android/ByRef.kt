/*
 * Holds a value so that every assignment to ByRefValue, even an unchanged one, passes the new
 * value to valueUpdater.
 */
package com.privora.android

import kotlin.properties.Delegates

class ByRef<T>(initialValue: T,
				 private val valueUpdater: ((T) -> Unit)? = null) {
	var ByRefValue by Delegates.observable(initialValue) {_, _, newValue ->
		valueUpdater?.invoke(newValue)
	}
}
