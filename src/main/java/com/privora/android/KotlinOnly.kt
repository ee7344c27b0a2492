package com.privora.android

/**
 * Marks a declaration meant for Kotlin code of the runtime only, not for the language's programs.
 */
annotation class KotlinOnly
