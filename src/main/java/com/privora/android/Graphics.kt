package com.privora.android

/**
 * Invoking the value returns the same graphics object, not a copy.
 */
operator fun graphics.invoke(): graphics { return this }
