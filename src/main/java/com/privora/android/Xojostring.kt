package com.privora.android

/**
 * Calling a Kotlin String like a function wraps it in an xojostring.
 */
operator fun kotlin.String.invoke(): xojostring = xojostring(this)
