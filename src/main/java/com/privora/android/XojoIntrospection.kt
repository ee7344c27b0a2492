/*
 * Runtime-retained annotation recording a member's source name, type, scope and access flags for
 * reflection.
 */
package com.privora.android

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class XojoIntrospection(
    val OrigName : String = "",
    val OrigType : String = "",
    val Scope:String = "Public",
    val Computed:Boolean = false,
    val CanRead:Boolean = true,
    val CanWrite:Boolean = true

)
