/*
 * Describes one chart data series: flags, a label, a tag, a base color and a transparency
 * percentage. The companion casts arbitrary values to this type and converts colors to hex and
 * rgba text, and colorWithTransparency chains those converters with transparency. The
 * nullable-receiver extensions at the end change a color list only when both list and color are
 * present.
 */
package com.privora.android

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.Locale

@JvmName("addColor")
fun xojoarray<colorgroup>.add(element: colorgroup) {
}
@JvmName("addColorAt")
fun xojoarray<colorgroup>.add(index: Int, element: colorgroup) {
}
@JvmName("setColor")
operator fun xojoarray<colorgroup>.set(index: Int, element: colorgroup) {
}

public open class chartdataset()  : chartdata()  {
    public companion object {
        /**
         * A variant is unwrapped through VariantValue; nil input or a nil unwrapped value raises
         * nilobjectexception, and a value of any other type raises illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): chartdataset = if (tocast == null) {
            throw nilobjectexception()
        } else {
            try {
                when (tocast) {
                    is xojovariant -> tocast.VariantValue as chartdataset
                    is chartdataset -> tocast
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

        /**
         * Reads the first six hex digits after an optional '#', so "#FF8000" with alpha 0.5 gives
         * "rgba(255, 128, 0, 0.50)"; fewer than six digits makes substring throw, and digits
         * beyond six are ignored.
         */
        public fun colorToRgba(hexColor: String, alpha: Double): String {
            val hex = hexColor.removePrefix("#")
            val r = hex.substring(0, 2).toInt(16)
            val g = hex.substring(2, 4).toInt(16)
            val b = hex.substring(4, 6).toInt(16)
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            return "rgba($r, $g, $b, ${String.format(Locale.US, "%.2f", alpha)})"
        }

        public fun colorToHex(@ColorInt color: Int): String {
            val a = Color.alpha(color)
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            // An opaque color gives six digits, such as "#FF8000"; any other alpha is appended
            // after blue as two more digits.
            return if (a == 0xFF) {
                String.format("#%02X%02X%02X", r, g, b) // RGB
            } else {
                String.format("#%02X%02X%02X%02X", r, g, b, a) // RGBA
            }
        }

        @JvmStatic
        public fun _DebugInit(  ) {
            val keep = 42
        }
    }

    /**
     * The Char is ignored; this only delegates to the no-argument constructor.
     */
    public constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "AllowInteraction", OrigType = "Boolean")
    public open var allowinteraction: Boolean = true

    @XojoIntrospection(OrigName = "AllowPopover", OrigType = "Boolean")
    public open var allowpopover: Boolean = true

    @XojoIntrospection(OrigName = "DataColor", OrigType = "ColorGroup")
    public open var datacolor: colorgroup? = colorgroup(Int.black)

    @XojoIntrospection(OrigName = "Fill", OrigType = "Boolean")
    public open var fill: Boolean = false

    @XojoIntrospection(OrigName = "IsLegendVisible", OrigType = "Boolean")
    public open var islegendvisible: Boolean = true

    @XojoIntrospection(OrigName = "IsVisible", OrigType = "Boolean")
    public open var isvisible: Boolean = true

    @XojoIntrospection(OrigName = "Label", OrigType = "String")
    public open var label: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
    public open var tag: xojovariant? = null

    @XojoIntrospection(OrigName = "Transparency", OrigType = "Double")
    public open var transparency: xojonumber = com.privora.android.invoke(50.0)

    /**
     * Runs after the property initializers above, so constructor() sees the defaults already set.
     */
    init {
        this.constructor()
    }

    public val colorWithTransparency: String get() {
        // Transparency is a percentage, so the default 50 gives alpha 0.5 and 100 gives 0.
        val alpha = 1.0 - (this@chartdataset.transparency.toDouble() / 100.0)
        // datacolor must not be null or !! throws; because colorToRgba reads only six digits, any
        // alpha inside the color itself is dropped and transparency alone sets opacity.
        return colorToRgba(colorToHex(this@chartdataset.datacolor!!.tocolor()), alpha)
    }
}

// Appends a color, ignoring a missing list or a nil color
public fun xojoarray<colorgroup>?.add(value: colorgroup?) {
    if (this != null && value != null) {
        this.add(value)
    }
}

// Inserts a color at the given index, ignoring a missing list or a nil color
public fun xojoarray<colorgroup>?.add(index: Int, value: colorgroup?) {
    if (this != null && value != null) {
        this.add(index, value)
    }
}

// Replaces the color at the given index, ignoring a missing list or a nil color
public operator fun xojoarray<colorgroup>?.set(index: Int, value: colorgroup?) {
    if (this != null && value != null) {
        this[index] = value
    }
}
