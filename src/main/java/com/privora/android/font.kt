/*
 * Wraps an Android Typeface together with a point size and a name, and caches the
 * Paint.FontMetrics measured at that size when the font is built. Each public constructor first
 * delegates to this(), which runs the overridable no-argument `constructor`() hook. It then calls
 * the matching `constructor` overload, which creates the typeface, configures a Paint and stores
 * metrics, size and name. Ascent, descent, leading and line height read the cached metrics, while
 * cap height and x-height measure glyph bounds with a new Paint on every read. The companion
 * builds sans-serif system fonts, derives system sizes from a Button's default text size, and
 * casts values or variants to font.
 */
package com.privora.android

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.widget.Button

public open class font {

    /**
     * Set only by a `constructor` overload or _DupAsBold; reading it on an object made with
     * font('c') or font() and not filled in throws UninitializedPropertyAccessException.
     */
    lateinit var _mFont: Typeface

    /**
     * Captured once at construction, so the metric properties that read it reflect the size in
     * effect when the font was built.
     */
    private lateinit var _mFontMetrics: Paint.FontMetrics

    // Creates the object without running constructor().
    public constructor(c: Char) {
    }

    public constructor() {
        `constructor`()
    }

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(
        postscriptName: xojostring,
        pointSize: xojonumber,
        type: Int = 0
    ) : this() {
        `constructor`(postscriptName, pointSize, type)
    }

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(
        file: folderitem?,
        pointSize: xojonumber
    ) : this() {
        `constructor`(file, pointSize)
    }

    public open fun `constructor`() {
    }

    public open fun `constructor`(
        postscriptName: xojostring,
        pointSize: xojonumber,
        type: Int = 0
    ) {
        // The type value is passed straight through as the Typeface style, where 0 is normal, 1
        // bold and 2 italic; the companion relies on 1 and 2.
        _mFont = Typeface.create(postscriptName.toString(), type)
        val p = Paint()
        p.typeface = _mFont
        // With a size of 0, the Paint keeps its default text size, so the metrics describe that
        // default even though _mSize stays 0.
        if (pointSize != com.privora.android.invoke(0.0)) {
            p.textSize = pointSize.toFloat()
        }
        _mFontMetrics = p.fontMetrics
        _mSize = pointSize
        _mName = postscriptName
    }

    public open fun `constructor`(
        file: folderitem?,
        pointSize: xojonumber
    ) {
        // Checked before any field is touched, so a null file leaves the object uninitialized.
        if (file == null) {
            throw nilobjectexception()
        }
        _mFont = Typeface.createFromFile(file.File())
        val p = Paint()
        p.typeface = _mFont
        if (pointSize != com.privora.android.invoke(0.0)) {
            p.textSize = pointSize.toFloat()
        }
        _mFontMetrics = p.fontMetrics
        _mSize = pointSize
        // The name is the file's name; _DupAsBold derives its typeface from the loaded one.
        _mName = file.name
    }

    public fun _DupAsBold(): font {
        // Same name and size in bold, so an italic style is replaced, not combined.
        val f = font('c')
        f._mFont = Typeface.create(_mFont, Typeface.BOLD)
        val p = Paint()
        p.typeface = f._mFont
        // Repeats the zero-size rule from the constructors so the copy's metrics match those the
        // original would produce.
        if (_mSize != com.privora.android.invoke(0.0)) {
            p.textSize = _mSize.toFloat()
        }
        f._mFontMetrics = p.fontMetrics
        f._mSize = _mSize
        f._mName = _mName
        return f
    }

    @XojoIntrospection(OrigType="Ptr",CanWrite=false,OrigName="Handle")
    public val handle: Any?
        get() = _mFont

    /**
     * Stays empty until a `constructor` overload or _DupAsBold assigns it.
     */
    var _mName: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigType="String",CanWrite=false,OrigName="Name")
    public open val name: xojostring
        get() = _mName

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="Ascent")
    public open val ascent: xojonumber
        get() = xojonumber((-_mFontMetrics.ascent).toDouble(), _doubletype)

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="CapHeight")
    public open val capheight: xojonumber
        get() {
            // Measured on each read from the pixel bounds of "H" at the stored size rather than
            // from the cached metrics.
            val bounds = Rect()
            val p = Paint()
            p.typeface = _mFont
            if (_mSize != com.privora.android.invoke(0.0)) {
                p.textSize = _mSize.toFloat()
            }
            p.getTextBounds("H", 0, 1, bounds)
            return xojonumber(bounds.height().toDouble(), _doubletype)
        }

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="Descent")
    public open val descent: xojonumber
        get() = xojonumber(_mFontMetrics.descent.toDouble(), _doubletype)

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="Leading")
    public open val leading: xojonumber
        get() = xojonumber(_mFontMetrics.leading.toDouble(), _doubletype)

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="LineHeight")
    public open val lineheight: xojonumber
        get() {
            val bottom = _mFontMetrics.bottom
            // The line height is bottom minus top, with leading not added; for example, a top of
            // -30 and a bottom of 8 give 38.
            val totalHeight = bottom - _mFontMetrics.top
            return xojonumber(totalHeight.toDouble(), _doubletype)
        }

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="XHeight")
    public open val xheight: xojonumber
        get() {
            val bounds = Rect()
            val p = Paint()
            p.typeface = _mFont
            if (_mSize != com.privora.android.invoke(0.0)) {
                p.textSize = _mSize.toFloat()
            }
            // The x-height is the bounds height of a lowercase "x", measured the same way as the
            // cap height.
            p.getTextBounds("x", 0, 1, bounds)
            val xHeight = bounds.height()
            return xojonumber(xHeight.toDouble(), _doubletype)
        }

    private var _mSize: xojonumber = com.privora.android.invoke(0.0)

    @XojoIntrospection(OrigType="Double",CanWrite=false,OrigName="Size")
    public open val size: xojonumber
        get() = _mSize

    /**
     * These instance methods only forward to the companion, so they ignore this object's own
     * typeface and size.
     */
    public fun systemfont(
        size: xojonumber = com.privora.android.invoke(0.0)
    ): font? {
        return Companion.systemfont(size)
    }

    public fun boldsystemfont(
        size: xojonumber = com.privora.android.invoke(0.0)
    ): font? {
        return Companion.boldsystemfont(size)
    }

    public fun italicsystemfont(
        size: xojonumber = com.privora.android.invoke(0.0)
    ): font? {
        return Companion.italicsystemfont(size)
    }

    public fun systemfontsize(): xojonumber {
        return Companion.systemfontsize()
    }

    public fun smallsystemfontsize(): xojonumber {
        return Companion.smallsystemfontsize()
    }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }

        // Casts a font or a variant holding a font to font.
        public fun invoke(tocast: Any?): font {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as font
                    is font -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @XojoIntrospection(OrigType="Double",OrigName="AccessibilityFontSize")
        public fun accessibilityfontsize(
        ): xojonumber {
            // For example, a system size of 14 with a scale of 1.3 gives 18.2.
            return systemfontsize().times(com.privora.android.invoke(mobileapplication.currentAccessibilityFontScale))
        }

        @XojoIntrospection(OrigType="Font",OrigName="SystemFont")
        public fun systemfont(
            size: xojonumber = com.privora.android.invoke(0.0)
        ): font? {
            return font(com.privora.android.invoke("sans-serif"), size)
        }

        @XojoIntrospection(OrigType="Font",OrigName="BoldSystemFont")
        public fun boldsystemfont(
            size: xojonumber = com.privora.android.invoke(0.0)
        ): font? {
            // The style 1 makes the font bold, and the italic variant below passes 2.
            return font(com.privora.android.invoke("sans-serif"), size, 1)
        }

        @XojoIntrospection(OrigType="Font",OrigName="ItalicSystemFont")
        public fun italicsystemfont(
            size: xojonumber = com.privora.android.invoke(0.0)
        ): font? {
            return font(com.privora.android.invoke("sans-serif"), size, 2)
        }

        @XojoIntrospection(OrigType="Double",OrigName="SystemFontSize")
        public fun systemfontsize(
        ): xojonumber {
            // A fresh Button's text size is in pixels, and dividing it by the scaled density
            // gives, for example, 42 / 3.0 = 14; the current activity must be castable to Context.
            val defaultSize = Button(mobileapplication.currentActivity() as Context).textSize
            return xojonumber((defaultSize / mobileapplication._DisplayScaledDensity()).toDouble(), _doubletype)
        }

        @XojoIntrospection(OrigType="Double",OrigName="SmallSystemFontSize")
        public fun smallsystemfontsize(
        ): xojonumber {
            // This is the Button size divided by 1.5 before scaling, so 42 px gives 28, and
            // dividing by 3.0 gives about 9.33.
            val defaultSize = Button(mobileapplication.currentActivity() as Context).textSize / 1.5
            return xojonumber(defaultSize / mobileapplication._DisplayScaledDensity(), _doubletype)
        }

    }

}
