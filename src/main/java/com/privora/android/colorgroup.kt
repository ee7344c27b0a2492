package com.privora.android

/**
 * A plain colour is an ARGB Int; the Int extensions in Extensions.kt (Int.black, Int.rgb(...),
 * Int.textcolor(), ...) build and read it.
 */
typealias Color = Int

/**
 * A colour that can differ by appearance: one colour for both modes, a light and a dark colour, or
 * a named colour looked up in the app's and Android's colour resources. The colour itself is held
 * by _ColorObject, which also picks the variant for the current mode; tocolor() reads it each time
 * it is called, so the result follows the mode current at that moment.
 */
open class colorgroup {

    private val _colorObject: _ColorObject

    constructor(c: Color) {
        _colorObject = _ColorObject(c)
    }

    constructor(lightColor: Color, darkColor: Color) {
        _colorObject = _ColorObject(lightColor, darkColor)
    }

    constructor(name: xojostring) {
        _colorObject = _ColorObject(name)
    }

    @XojoIntrospection(OrigName = "ToColor", OrigType = "Color")
    open fun tocolor(): Color {
        return _colorObject.color
    }

    companion object {
        /**
         * A variant is unwrapped before the cast; a plain Color becomes a single-colour group. A nil
         * argument raises nilobjectexception and any other type illegalcastexception.
         */
        operator fun invoke(tocast: Any?): colorgroup {
            if (tocast == null) throw nilobjectexception()
            try {
                return when (tocast) {
                    is xojovariant -> invoke(tocast.variantvalue)
                    is colorgroup -> tocast
                    is Int -> colorgroup(tocast)
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
