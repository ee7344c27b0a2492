/*
 * Stores a width and height and derives their area. Sizes are ordered by area, then width, then
 * height. The companion invoke casts a variant or a size to size and turns null and failed casts
 * into Xojo exceptions.
 */
package com.privora.android

@Suppress("MemberVisibilityCanBePrivate", "PropertyName", "FunctionName")
open class size {
    // Creates an instance without running the Xojo constructor
    constructor(c: Char)

    constructor() {
        this.constructor()
    }

    @XojoIntrospection(OrigName="Constructor" )
    constructor(width: xojonumber, height: xojonumber) : this() {
        // The this() call runs the no-argument hook first; the overridable two-argument hook then
        // assigns the fields, so a subclass can step in.
        this.constructor(width, height)
    }

    open fun constructor() {}

    open fun constructor(width: xojonumber, height: xojonumber) {
        this.height = height
        this.width = width
    }

    @XojoIntrospection(OrigName="Height", OrigType="Double")
    open var height: xojonumber = com.privora.android.invoke(0.0)

    @XojoIntrospection(OrigName="Width", OrigType="Double")
    open var width: xojonumber = com.privora.android.invoke(0.0)

    @XojoIntrospection(OrigName="Area", OrigType="Double", CanWrite=false)
    open val area: xojonumber
        get() = xojonumber(height * width, get_doubletype())

    @XojoIntrospection(OrigName="Clone", OrigType="Size")
    open fun clone(): size {
        return size(this.width, this.height)
    }

    /**
     * Returns 0 only when both dimensions match. Otherwise the larger area gives 1, then the
     * larger width, then the larger height, and any other case gives -1.
     */
    operator fun compareTo(other: size): Int {
        if ((this.width == other.width) && (this.height == other.height)) {
            return 0
        }
        if (this.area > other.area) {
            return 1
        }
        // With equal areas, wider wins: 3×4 against 2×6 gives 1 because 3 > 2, and the reverse
        // comparison falls through to -1.
        if (this.area == other.area && (this.width > other.width || (this.width == other.width && this.height > other.height))) {
            return 1
        }
        return -1
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        fun invoke(tocast: Any?): size {
            if (tocast == null) {
                throw nilobjectexception()
            }

            @Suppress("UNCHECKED_CAST")
            return try {
                when (tocast) {
                    is xojovariant -> tocast.variantvalue as size
                    is size -> tocast
                    else -> {
                        throw illegalcastexception()
                    }
                }
            }
            catch (ne: NullPointerException) {
                throw nilobjectexception()
            }
            catch (ce: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
