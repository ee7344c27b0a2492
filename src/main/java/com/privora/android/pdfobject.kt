/*
 * A base class whose primary constructor calls the overridable constructor(), plus a companion
 * invoke that casts a variant or instance and maps null or wrong types to nilobjectexception or
 * illegalcastexception.
 */
package com.privora.android

open class pdfobject() {

    constructor(c: Char) : this()

    init {
        // The call runs before a subclass's own property initializers, so an override sees them
        // unset.
        this.constructor()
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        operator fun invoke(tocast: Any?): pdfobject {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pdfobject
                    is pdfobject -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }


    open fun constructor() {
    }
}
