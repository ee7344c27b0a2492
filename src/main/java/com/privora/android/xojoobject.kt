/*
 * Holds one object reference, readable through ObjectValue or the read-only objectvalue alias.
 */
package com.privora.android

class xojoobject {
    var ObjectValue: Any? = null
    @Suppress("unused")
    val objectvalue: Any?
    get() = ObjectValue

    constructor()
    constructor(ov: Any?) : this() {
        ObjectValue = ov
    }
}
