/*
 * Holds either a resource name or one or two color ints, and resolves them to a single color int
 * each time the color property is read. Named colors are looked up in the app's resources, then
 * the platform's resources, then a fixed table of names. Unnamed colors use index 1 in dark mode
 * when it exists.
 */
package com.privora.android

import androidx.core.content.ContextCompat
import java.util.ArrayList

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate", "UNUSED_PARAMETER")
class _ColorObject {
    /**
     * Index 0 holds the light (or only) color and index 1 the dark one. The list stays empty for
     * named instances, so count() returns 0 for them.
     */
    val _colors: ArrayList<Int> = ArrayList()
    var name: xojostring = invoke("")
    var isNamed: Boolean = false

    /**
     * A named instance never fills _colors, so valueAt throws for any index.
     */
    constructor(name: xojostring) {
        this.name = name
        isNamed = true
    }

    constructor(defaultColor: Int) {
        _colors.add(defaultColor)
    }

    constructor(lightColor: Int, darkColor: Int) {
        _colors.add(lightColor)
        _colors.add(darkColor)
    }

    fun count() : Int {
        return _colors.size
    }

    fun valueAt(index: Int) : Int {
        return _colors[index]
    }

    val color : Int
    get() {
        if (isNamed) {
            return lookupNamedColor(name)
        }
        // Example: built with (light, dark) while Int.isdarkmode() is true, this returns dark.
        // Built with one color, it returns that color in both modes.
        return if (Int.isdarkmode()) {
            if (_colors.size > 1) {
                _colors[1]
            } else {
                _colors[0]
            }
        } else {
            _colors[0]
        }
    }

    private fun lookupNamedColor(name: xojostring): Int {
        var newName = name.toString()
        when (newName) {
            "secondary_text", "primary_text", "disabled_text", "hint_text" -> {
                // Example: "hint_text" becomes "dark_bg_light_hint_text" in dark mode and
                // "light_bg_dark_hint_text" otherwise. Other names pass through unchanged.
                newName = if (Int.isdarkmode()) "dark_bg_light_" + newName else "light_bg_dark_" + newName
            }
        }

        val context = mobileapplication.appContext()
        // getIdentifier returns 0 when the app package has no color resource with this name, and
        // that sends the lookup on to the platform package.
        val colorResId = context.getResources().getIdentifier(newName, "color", context.getPackageName())
        return if (colorResId != 0) {
            ContextCompat.getColor(context, colorResId)
        } else {
            // check the system colors
            val colorResId = context.getResources().getIdentifier(newName, "color", "android")
            // Only names missing from both packages reach the fixed table. The error quotes the
            // name as passed in, not the prefixed one.
            if (colorResId == 0) {
                // check a few default colors
                when (newName) {
                    "clearColor" -> Int.clear
                    "blackColor" -> Int.black
                    "darkGrayColor" -> Int.darkgray
                    "lightGrayColor" -> Int.lightgray
                    "whiteColor" -> Int.white
                    "grayColor" -> Int.gray
                    "redColor" -> Int.red
                    "greenColor" -> Int.green
                    "blueColor" -> Int.blue
                    "cyanColor" -> Int.cyan
                    "yellowColor" -> Int.yellow
                    "magentaColor" -> Int.magenta
                    "orangeColor" -> Int.orange
                    "purpleColor" -> Int.purple
                    "brownColor" -> Int.brown
                    else -> throw invalidargumentexception("The named color you requested '$name' is not available. Please check the spelling, case and whether it is available on Android.")
                }
            } else {
                ContextCompat.getColor(context, colorResId)
            }
        }
    }

}
