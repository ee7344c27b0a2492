package com.privora.android

/**
 * Marks a declaration that exists for the language's compiled programs only.
 */
annotation class XojoOnly
