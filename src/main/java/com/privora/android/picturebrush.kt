package com.privora.android

/**
 * A brush that fills with a picture. graphics turns it into a BitmapShader; pdfdocument caches its
 * image and draws it the same way, which the PDF output holds as a pattern.
 */
open class picturebrush : graphicsbrush {

    /**
     * How the picture covers the area beyond its own size: default_ leaves it empty (DECAL from API
     * 31, CLAMP before), tile repeats it, mirror repeats it mirrored. pad is refused on Android.
     */
    enum class modes(val value: xojonumber) : _EnumInteger {
        default_(xojonumber(0)),
        tile(xojonumber(1)),
        mirror(xojonumber(2)),
        pad(xojonumber(3));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): modes = entries.first { it.value == value }
        }
    }

    @XojoIntrospection(OrigName = "Image", OrigType = "Picture")
    var image: picture? = null

    @XojoIntrospection(OrigName = "Mode", OrigType = "Modes")
    var mode: modes? = modes.default_

    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super() {
        constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(image: picture?, mode: modes? = modes.default_) : super() {
        constructor(image, mode)
    }

    open fun constructor() {
    }

    open fun constructor(image: picture?, mode: modes?) {
        this.image = image
        this.mode = mode
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        operator fun invoke(tocast: Any?): picturebrush {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as picturebrush
                    is picturebrush -> tocast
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
