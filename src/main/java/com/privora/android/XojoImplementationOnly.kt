package com.privora.android

/**
 * Marks a declaration used by the runtime's implementation of the language, not called by its
 * programs directly.
 */
annotation class XojoImplementationOnly
