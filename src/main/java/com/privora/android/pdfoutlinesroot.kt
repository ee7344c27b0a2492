/*
 * A pdfobject subclass that adds no members; its companion invoke casts a variant or instance to
 * it.
 */
package com.privora.android

open class pdfoutlinesroot() : pdfobject() {

    constructor(c: Char) : this()

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // Null and NullPointerException become nilobjectexception; other types and
        // ClassCastException become illegalcastexception.
        operator fun invoke(tocast: Any?): pdfoutlinesroot {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pdfoutlinesroot
                    is pdfoutlinesroot -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }

}
