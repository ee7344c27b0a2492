package com.privora.android

/**
 * Marks a class or member that the language's programs may subclass or override.
 */
annotation class Open
