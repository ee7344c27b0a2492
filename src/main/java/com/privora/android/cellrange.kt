/*
 * Holds a merged cell's start and end column as xojonumber values. Each Kotlin constructor
 * forwards to an open method named constructor, so a subclass overriding that method changes what
 * construction does. The companion's invoke converts a value to a cellrange, unwrapping a variant
 * first.
 */
package com.privora.android

/**
 * The columns one merged cell spans in a row of a pdftable, both ends inclusive and zero-based.
 * pdftable swaps a reversed range and clamps it to the table's columns.
 */
open class cellrange {

    @XojoIntrospection(OrigName = "StartColumn", OrigType = "Integer")
    open var startcolumn: xojonumber = xojonumber(0)

    @XojoIntrospection(OrigName = "EndColumn", OrigType = "Integer")
    open var endcolumn: xojonumber = xojonumber(0)

    /**
     * The Char argument is ignored; this only runs the no-argument path.
     */
    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super() {
        this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(startcolumn: xojonumber, endcolumn: xojonumber) : super() {
        this.constructor(startcolumn, endcolumn)
    }

    open fun constructor() {}

    /**
     * Stores both ends as given, with no swapping or clamping here.
     */
    open fun constructor(startcolumn: xojonumber, endcolumn: xojonumber) {
        this.startcolumn = startcolumn
        this.endcolumn = endcolumn
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        operator fun invoke(tocast: Any?): cellrange {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as cellrange
                    is cellrange -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (ex: NullPointerException) {
                // Reached when a variant holds nil, because casting null to the non-null cellrange
                // type throws NullPointerException.
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
