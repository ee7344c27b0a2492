package com.privora.android

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * The attributes a class or member carries in the language, as name/value pairs paired by index.
 * Introspection reads them back while the app runs (GetAttributes), so they keep runtime
 * retention like XojoIntrospection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class XojoAttributes(
    val names: Array<String> = [],
    val values: Array<String> = []
)
