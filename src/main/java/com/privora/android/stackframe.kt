/*
 * Holds one stack frame's address and name, set through the two-argument constructor. A companion
 * converts untyped values into this type.
 */
package com.privora.android

open class stackframe {

    @XojoIntrospection(OrigType = "Integer", OrigName = "Address", CanWrite = false)
    open var address = com.privora.android.invoke(0)

    @XojoIntrospection(OrigType = "String", OrigName = "Name", CanWrite = false)
    open var name: xojostring = com.privora.android.invoke("")

    constructor() {
    }

    /**
     * The Char argument is ignored, and both fields keep their initial values.
     */
    constructor(c: Char) : this()

    constructor(a: xojonumber, n: xojostring) : this() {
        address = a
        name = n
    }

    companion object {

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A variant is unwrapped through variantvalue; null input or null contents raise
         * nilobjectexception, and any other type raises illegalcastexception.
         */
        operator fun invoke(tocast: Any?): stackframe {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as stackframe
                } else {
                    if (tocast !is stackframe) {
                        throw illegalcastexception()
                    }
                    tocast
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
