/*
 * Holds the settings for drawing a shadow: an offset point, a color and a blur amount, with
 * defaults of 10,10, black and 3.0. Two constructors take the color either directly or as a
 * colorgroup.
 */
package com.privora.android

@Suppress("MemberVisibilityCanBePrivate")
open class shadowbrush {
    constructor(c: Char) : this()

    constructor() {
        this.constructor()
    }

    constructor(offsetx: xojonumber = invoke(10),
                offsety: xojonumber = invoke(10),
                shadow: Int = Int.black,
                blur: xojonumber = invoke(3.0)) : this() {
        // The this() call runs first, so the field defaults and the constructor() hook are applied
        // before these arguments replace them.
        offset = point(offsetx, offsety)
        shadowcolor = shadow
        bluramount = blur
    }

    constructor(offsetx: xojonumber = invoke(10),
                offsety: xojonumber = invoke(10),
                shadow: colorgroup?,
                blur: xojonumber = invoke(3.0)) : this() {
        offset = point(offsetx, offsety)
        // A null colorgroup falls back to black.
        shadowcolor = shadow?.tocolor() ?: Int.black
        bluramount = blur
    }

    open fun constructor() {}

    @XojoIntrospection(OrigName="BlurAmount", OrigType="Double" )
    var bluramount = invoke(3.0)

    @XojoIntrospection(OrigName="Offset", OrigType="Point")
    var offset = point(invoke(10), invoke(10))

    @XojoIntrospection(OrigName="ShadowColor", OrigType="Color")
    var shadowcolor = Int.black
}
