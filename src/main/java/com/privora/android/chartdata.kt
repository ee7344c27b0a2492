/*
 * Acts as a minimal chart data base type with two constructors and a companion invoke that turns a
 * value or a variant into a chartdata. The overridable constructor function gives subclasses a
 * place to run setup.
 */
package com.privora.android

public open class chartdata {
    public constructor() {
        // Runs the overridable constructor function, so a subclass override of it runs during
        // construction.
        this.constructor()
    }

    /**
     * Skips the constructor function.
     */
    public constructor(c: Char) {}

    public open fun constructor() {}

    public companion object {
        /**
         * Casts by unwrapping variants, and maps null to nilobjectexception and a wrong type to
         * illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): chartdata = if (tocast == null) {
            throw nilobjectexception()
        } else {
            try {
                when (tocast) {
                    is xojovariant -> tocast.VariantValue as chartdata
                    is chartdata -> tocast
                    else -> {
                        throw illegalcastexception()
                    }
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        public fun _DebugInit(  ) {
            val keep = 42
        }
    }
}
