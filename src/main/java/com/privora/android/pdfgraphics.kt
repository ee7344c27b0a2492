/*
 * Records drawing for a PDF as JSON commands rather than painting pixels. Each drawing call, and
 * each setter of a graphics property, builds an object with a "type" key and hands it to the
 * owning pdfdocument through addObjectToCurrentPage. Fonts, brushes, shadow brushes, images and
 * paths are first registered with the document's cache methods, and the command carries only the
 * index those methods return. Text measuring is the one part done locally, through a TextPaint
 * that the font, bold, italic and spacing setters keep in step. SaveState and RestoreState keep a
 * stack of property snapshots, held as extra pdfgraphics objects whose recording is switched off.
 */
package com.privora.android

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.EmptyStackException
import java.util.Stack

class pdfgraphics(private val document: pdfdocument): graphics()
{
    // -- Internal property
    internal var isPDFTable = false

    /**
     * Column geometry used while isPDFTable is set; width and height read tableColumnWidth and
     * tableColumnHeight from here.
     */
    internal var tableColumnX: xojonumber = com.privora.android.invoke(0)
    internal var tableColumnY: xojonumber = com.privora.android.invoke(0)
    internal var tableColumnWidth: xojonumber = com.privora.android.invoke(0)
    internal var tableColumnHeight: xojonumber = com.privora.android.invoke(0)

    /**
     * System font at the system size, used as the starting font and as the initial typeface and
     * size of measurePaint. The !! below treats it as non-null.
     */
    internal val mFont: font? = com.privora.android.font.systemfont(com.privora.android.font.systemfontsize())

    /**
     * Used only for measuring in textblocksize, textheight and textwidth. The font, bold, italic
     * and character spacing setters update it so measurements follow the recorded state.
     * Properties such as drawingcolor or scalex never touch it.
     */
    private val measurePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = mFont!!._mFont
        textSize = mFont.size.toFloat()
    }

    /**
     * Last-in first-out store of snapshots: savestate pushes one and restorestate pops one. A
     * restore with no matching save leaves the state unchanged.
     */
    private val GraphicsStack = Stack<pdfgraphics>()

    // Off only for the entries that SaveState keeps, so setting their values records nothing.
    private var recording = true

    private var _Brush: graphicsbrush? = null
    /**
     * Backing value of the font property. snapshotState copies it directly, so building a snapshot
     * does not call document.cacheFont.
     */
    private var currentFont: font? = mFont
    /**
     * Copy of pensize kept for the LineDash command, which records the pen size current when the
     * dash is set.
     */
    private var _pensize: xojonumber = com.privora.android.invoke(1.0)
    /**
     * Stored and returned by scalex and scaley but never applied to measurePaint, so text
     * measurements ignore them.
     */
    private var UserScaleX: Float = 1.0f
    private var UserScaleY: Float = 1.0f
    /**
     * Current dash pattern. It starts as an empty array, and null means no dash, which linedash
     * records as value false.
     */
    override var _LineDash : xojoarray<xojonumber>? = xojoarray()

    /**
     * Scales a copy of the path by the inverse of the display's scaled density, so the caller's
     * path is left as it is. For a density of 2.0 the factor is 0.5, and a point at (100, 40)
     * becomes (50, 20). The three path commands all pass their paths through here before caching.
     */
    private fun transformPath(path: Path): Path {
        val deviceScale = 1.0f / mobileapplication._DisplayScaledDensity()
        val matrix = Matrix()
        matrix.setScale(deviceScale, deviceScale)
        
        val transformedPath = Path(path)
        transformedPath.transform(matrix)

        return transformedPath
    }

    /**
     * Builds one command. "type" is written first and then each pair, so a pair keyed "type" would
     * replace it. xojonumber becomes a double and xojostring a plain string, so ("x" to a
     * xojonumber 3) gives "x": 3.0. Booleans, Ints, Floats and JSONArrays go in as they are.
     */
    internal fun createObject(type: String, vararg pairs: Pair<String, Any>): JSONObject {
        val obj = JSONObject()
        obj.put("type", type)
        for ((key, value) in pairs) {
            when (value) {
                is xojonumber -> obj.put(key, value.toDouble())
                is xojostring -> obj.put(key, value.toString())
                else -> obj.put(key, value)
            }
        }
        return obj
    }
    
    private fun addObjectToCurrentPage(type: String, vararg pairs: Pair<String, Any>) {
        // Single gate for recording: snapshots have recording off, so their setters neither build
        // JSON nor reach the document.
        if (!recording) return
        val obj = createObject(type, *pairs)
        document.addObjectToCurrentPage(obj)
    }

    /**
     * Copies the popped entry back through the property setters, so each restored value is also
     * recorded again as its own command. Line dash is stored in _LineDash, which records
     * nothing. With an empty stack nothing changes and no exception escapes.
     */
    private fun RestoreGraphics()
    {
        try {
            // Only the seven values snapshotState copies come back. Brush, colors, pen size, bold,
            // italic, scale and transparency keep whatever values they have now.
            val g = GraphicsStack.pop()
            // font goes through its setter, so the font is cached again and a Font command is
            // recorded after RestoreState.
            font = g.font
            outline = g.outline
            _LineDash = g._LineDash
            linecap = g.linecap
            linejoin = g.linejoin
            linedashoffset = g.linedashoffset
            antialiased = g.antialiased
        }
        catch(ex: EmptyStackException) {
            // -- Do nothing
        }
    }

    /**
     * Like every property setter below, this stores the value and then records it. The page gets
     * one command per assignment, even when the value does not change.
     */
    @XojoIntrospection(OrigName = "AntiAliased", OrigType = "Boolean", Computed = true)
    override var antialiased: Boolean = true
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("AntiAliased", "value" to value)
        }

    @XojoIntrospection(OrigName = "Bold", OrigType = "Boolean", Computed = true)
    override var bold: Boolean = false
        @Synchronized set(value) {
            field = value
            // Fake bold on the measuring paint makes textwidth and textblocksize account for the
            // heavier strokes.
            measurePaint.isFakeBoldText = value
            addObjectToCurrentPage("Bold", "value" to value)
        }

    @XojoIntrospection(OrigName = "Brush", OrigType = "GraphicsBrush", Computed = true)
    override var brush: graphicsbrush?
        get() = _Brush
        @Synchronized set(value) {
            _Brush = value
            if (value == null) {
                // Clearing the brush is recorded as value false instead of an index.
                addObjectToCurrentPage("Brush", "value" to false)
            } else {
                // A picture brush also registers its image, so the document holds the bitmap the
                // brush refers to; only the brush index is recorded.
                val brushIndex = document.cacheBrush(value)

                if (value is picturebrush) {
                    document.cacheImage(value.image!!)
                }

                addObjectToCurrentPage("Brush", "index" to brushIndex)
            }
        }

    @XojoIntrospection(OrigName = "CharacterSpacing", OrigType = "Integer", Computed = true)
    override var characterspacing: xojonumber
        get() = xojonumber(measurePaint.letterSpacing * 100, _integertype)
        @Synchronized set(value) {
            // The integer is taken as hundredths. For example, 5 becomes 0.05, which is both the
            // paint's letterSpacing and the recorded value, so the command carries the fraction
            // and not the original 5.
            val spacing = value.toFloat() / 100.0

            // -- Android uses a multiplier for character spacing
            measurePaint.letterSpacing = spacing.toFloat()

            addObjectToCurrentPage("CharacterSpacing", "value" to spacing.toFloat())
        }

    @XojoIntrospection(OrigName = "DrawingColor", OrigType = "Color", Computed = true)
    override var drawingcolor: Int = Int.black
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("DrawingColor", "value" to value)
        }

    @XojoIntrospection(OrigName = "Font", OrigType = "Font", Computed = true)
    override var font: font?
        get() = currentFont
        @Synchronized set(value) {
            currentFont = value
            // A null font throws nilobjectexception before the paint, the font cache or the page
            // are touched.
            value ?: throw nilobjectexception()
            measurePaint.typeface = value._mFont
            measurePaint.textSize = value.size.toFloat()
            // cacheFont receives only the typeface, so the size travels in the command next to the
            // index.
            val fontIndex = document.cacheFont(value._mFont)
            
            addObjectToCurrentPage("Font", "index" to fontIndex, "size" to value.size)
        }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer", Computed = true, CanWrite = false)
    override val height: xojonumber
        get() {
            // In table mode the column height is returned. Otherwise landscape swaps the page
            // sides: with pagewidth 612 and pageheight 792, a landscape page reports height 612.
            if (isPDFTable) return tableColumnHeight
            return if (document.landscape) document.pagewidth else document.pageheight
        }

    @XojoIntrospection(OrigName = "Italic", OrigType = "Boolean", Computed = true)
    override var italic: Boolean = false
        @Synchronized set(value) {
            field = value
            // A negative skew slants glyphs on the measuring paint, so italic text is measured
            // slanted.
            measurePaint.textSkewX = if (value) -0.25f else 0f
            addObjectToCurrentPage("Italic", "value" to value)
        }

    @XojoIntrospection(OrigName = "LineCap", OrigType = "LineCapTypes", Computed = true)
    override var linecap: graphics.linecaptypes? = graphics.linecaptypes.round
        @Synchronized set(value) {
            field = value
            // The enum is recorded by its integer value through the _EnumInteger cast, not by
            // name.
            addObjectToCurrentPage("LineCap", "value" to xojonumber(value as _EnumInteger?, _integertype))
        }

    @XojoIntrospection(OrigName = "LineDashOffset", OrigType = "Integer", Computed = true)
    override var linedashoffset: xojonumber = com.privora.android.invoke(0.0)
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("LineDashOffset", "value" to value)
        }

    @XojoIntrospection(OrigName = "LineJoin", OrigType = "LineJoinTypes", Computed = true)
    override var linejoin: graphics.linejointypes? = graphics.linejointypes.round
        @Synchronized set(value) {
            field = value
            // Same integer encoding as linecap.
            addObjectToCurrentPage("LineJoin", "value" to xojonumber(value as _EnumInteger?, _integertype))
        }

    @XojoIntrospection(OrigName = "MiterLimit", OrigType = "Double", Computed = true)
    override var miterlimit: xojonumber = com.privora.android.invoke(0)
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("MiterLimit", "value" to value)
        }

    @XojoIntrospection(OrigName = "Outline", OrigType = "Boolean", Computed = true)
    override var outline: Boolean = false
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("Outline", "value" to value)
        }

    @XojoIntrospection(OrigName = "PenSize", OrigType = "Double", Computed = true)
    override var pensize: xojonumber = com.privora.android.invoke(1.0)
        @Synchronized set(value) {
            field = value
            // Reads back the field just set, so _pensize equals value.
            _pensize = pensize

            addObjectToCurrentPage("PenSize", "value" to value)
        }

    @XojoIntrospection(OrigName = "ScaleX", OrigType = "Double", Computed = true)
    override var scalex: xojonumber
        get() = xojonumber(UserScaleX, _doubletype)
        @Synchronized set(value) {
            // Stored as Float, so scalex reads back at single precision.
            UserScaleX = value.toFloat()

            addObjectToCurrentPage("ScaleX", "value" to value)
        }

    @XojoIntrospection(OrigName = "ScaleY", OrigType = "Double", Computed = true)
    override var scaley: xojonumber
        get() = xojonumber(UserScaleY, _doubletype)
        @Synchronized set(value) {
            UserScaleY = value.toFloat()
            
            addObjectToCurrentPage("ScaleY", "value" to value)
        }

    @XojoIntrospection(OrigName = "ShadowBrush", OrigType = "ShadowBrush", Computed = true)
    override var shadowbrush: shadowbrush? = null
        @Synchronized set(value) {
            field = value
            if (value == null) {
                addObjectToCurrentPage("ShadowBrush", "value" to false)
            } else {
                // Same scheme as brush: the shadow brush is cached and referenced by index, and
                // null is recorded as value false.
                val brushIndex = document.cacheShadowBrush(value)
                addObjectToCurrentPage("ShadowBrush", "index" to brushIndex)
            }
        }

    @XojoIntrospection(OrigName = "Transparency", OrigType = "Double", Computed = true)
    override var transparency: xojonumber = com.privora.android.invoke(0)
        @Synchronized set(value) {
            field = value

            addObjectToCurrentPage("Transparency", "value" to value)
        }

    @XojoIntrospection(OrigName = "Underline", OrigType = "Boolean", Computed = true)
    override var underline: Boolean = false
        @Synchronized set(value) {
            field = value
            addObjectToCurrentPage("Underline", "value" to value)
        }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer", Computed = true, CanWrite = false)
    override val width: xojonumber
        get() {
            // Swaps the sides the same way height does: a landscape 612 by 792 page reports width
            // 792.
            if (isPDFTable) return tableColumnWidth
            return if (document.landscape) document.pageheight else document.pagewidth
        }

    @XojoIntrospection(OrigName="ClearRectangle")
    override fun clearrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber)
    {
        addObjectToCurrentPage("ClearRectangle", "x" to x, "y" to y, "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="ClearRectangle")
    @Throws(nilobjectexception::class)
    override fun clearrectangle(r: rect?) {
        // A null rect throws nilobjectexception; otherwise left, top, width and height are
        // forwarded to the numeric overload.
        r ?: throw nilobjectexception()
        clearrectangle(r.left, r.top, r.width, r.height)
    }

    @XojoIntrospection(OrigName="ClipToPath")
    override fun cliptopath(path: graphicspath?) {
        path ?: throw nilobjectexception()
        // The path is scaled down by display density before caching, while rectangle, oval and
        // line commands record coordinates as passed.
        val transformedPath = transformPath(path.Path())
        val pathIndex = document.cachePath(transformedPath)
        addObjectToCurrentPage("ClipToPath", "index" to pathIndex)
    }

    @XojoIntrospection(OrigName="ClipToRectangle")
    override fun cliptorectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber)
    {
        addObjectToCurrentPage("ClipToRectangle", "x" to x, "y" to y, "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="ClipToRectangle")
    @Throws(nilobjectexception::class)
    override fun cliptorectangle(r: rect?) {
        r ?: throw nilobjectexception()
        cliptorectangle(r.left, r.top, r.width, r.height)
    }

    @XojoIntrospection(OrigName="DrawLine")
    override fun drawline(x1: xojonumber, y1: xojonumber, x2: xojonumber, y2: xojonumber)
    {
        addObjectToCurrentPage("DrawLine", "x1" to x1, "y1" to y1, "x2" to x2, "y2" to y2)
    }

    @XojoIntrospection(OrigName="DrawOval")
    override fun drawoval(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, filled: Boolean) {
        // Filled and outlined ovals differ only in the command type. filloval ends up here too, so
        // no separate fill method records anything.
        val command = if (filled) "FillOval" else "DrawOval"
        addObjectToCurrentPage(command, "x" to x, "y" to y, "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="DrawOval")
    @Throws(nilobjectexception::class)
    override fun drawoval(r: rect?, filled: Boolean) {
        r ?: throw nilobjectexception()
        drawoval(r.left, r.top, r.width, r.height, filled)
    }

    @XojoIntrospection(OrigName="DrawPath")
    override fun drawpath(path: graphicspath?, autoClose: Boolean) {
        path ?: throw nilobjectexception()
        val transformedPath = transformPath(path.Path())
        val pathIndex = document.cachePath(transformedPath)
    
        addObjectToCurrentPage("DrawPath", "index" to pathIndex, "autoClose" to autoClose)
    }

    @XojoIntrospection(OrigName="DrawPicture")
    override fun drawpicture(
        image: picture?,
        x: xojonumber,
        y: xojonumber,
        destWidth: xojonumber,
        destHeight: xojonumber,
        sourceX: xojonumber,
        sourceY: xojonumber,
        sourceWidth: xojonumber,
        sourceHeight: xojonumber
    ) {
        image ?: throw nilobjectexception()

        // The whole image is cached; the source rectangle exists only in the command.
        val imageIndex = document.cacheImage(image)

        addObjectToCurrentPage(
            "DrawPicture",
            "index" to imageIndex,
            "x" to x,
            "y" to y,
            "destWidth" to destWidth,
            "destHeight" to destHeight,
            "sourceX" to sourceX,
            "sourceY" to sourceY,
            "sourceWidth" to sourceWidth,
            "sourceHeight" to sourceHeight
        )
    }

    @XojoIntrospection(OrigName="DrawRectangle")
    override fun drawrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, filled: Boolean) {
        val command = if (filled) "FillRectangle" else "DrawRectangle"
        addObjectToCurrentPage(command, "x" to x, "y" to y, "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="DrawRectangle")
    @Throws(nilobjectexception::class)
    override fun drawrectangle(r: rect?, filled: Boolean) {
        r ?: throw nilobjectexception()
        drawrectangle(r.left, r.top, r.width, r.height, filled)
    }

    @XojoIntrospection(OrigName="DrawRoundRectangle")
    override fun drawroundrectangle(
        x: xojonumber,
        y: xojonumber,
        width: xojonumber,
        height: xojonumber,
        arcWidth: xojonumber,
        arcHeight: xojonumber,
        filled: Boolean,
    ) {
        val command = if (filled) "FillRoundRectangle" else "DrawRoundRectangle"
        addObjectToCurrentPage(
            command,
            "x" to x,
            "y" to y,
            "width" to width,
            "height" to height,
            "arcWidth" to arcWidth,
            "arcHeight" to arcHeight
        )
    }

    @XojoIntrospection(OrigName="DrawRoundRectangle")
    override fun drawroundrectangle(r: rect?, arcWidth: xojonumber, arcHeight: xojonumber, filled: Boolean) {
        r ?: throw nilobjectexception()
        drawroundrectangle(r.left, r.top, r.width, r.height, arcWidth, arcHeight, filled)
    }

    @XojoIntrospection(OrigName="DrawText")
    override fun drawtext(value: xojostring, x: xojonumber, y: xojonumber, wrapWidth: xojonumber, condense: Boolean)
    {
        // Only records the string and its wrap settings; no measuring happens here.
        addObjectToCurrentPage(
            "DrawText",
            "value" to value,
            "x" to x,
            "y" to y,
            "wrapWidth" to wrapWidth,
            "condense" to condense
        )
    }
    
    @XojoIntrospection(OrigName="DrawTextBlock")
    override fun drawtextblock(value: xojostring, x: xojonumber, y: xojonumber, maxWidth: xojonumber, maxHeight: xojonumber, alignment: mobiletextcontrol.alignments, truncateLastLine: Boolean)
    {
        // Alignment becomes an integer: center is 1, right 2, justified 3, and left or any other
        // value 0.
        val align = when (alignment) {
            mobiletextcontrol.alignments.center -> 1
            mobiletextcontrol.alignments.right -> 2
            mobiletextcontrol.alignments.justified -> 3
            else -> 0
        }

        addObjectToCurrentPage(
            "DrawTextBlock",
            "value" to value,
            "x" to x,
            "y" to y,
            "maxWidth" to maxWidth,
            "maxHeight" to maxHeight,
            "alignment" to align,
            "truncateLastLine" to truncateLastLine
        )
    }

    @XojoIntrospection(OrigName="FillOval")
    override fun filloval(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        // Delegates so the fill variant records FillOval through the same code as drawoval.
        drawoval(x, y, width, height, true)
    }

    @XojoIntrospection(OrigName="FillOval")
    @Throws(nilobjectexception::class)
    override fun filloval(r: rect?) {
        // A null rect reaches drawoval(rect?, Boolean), which throws nilobjectexception.
        drawoval(r, true)
    }

    @XojoIntrospection(OrigName="FillPath")
    override fun fillpath(path: graphicspath?, autoClose: Boolean) {
        path ?: throw nilobjectexception()
        val transformedPath = transformPath(path.Path())
        val pathIndex = document.cachePath(transformedPath)
        
        addObjectToCurrentPage("FillPath", "index" to pathIndex, "autoClose" to autoClose)
    }

    @XojoIntrospection(OrigName="FillRectangle")
    override fun fillrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        drawrectangle(x, y, width, height, true)
    }

    @XojoIntrospection(OrigName="FillRectangle")
    @Throws(nilobjectexception::class)
    override fun fillrectangle(r: rect?) {
        drawrectangle(r, true)
    }

    @XojoIntrospection(OrigName="FillRoundRectangle")
    override fun fillroundrectangle(
        x: xojonumber,
        y: xojonumber,
        width: xojonumber,
        height: xojonumber,
        arcWidth: xojonumber,
        arcHeight: xojonumber
    ) {
        drawroundrectangle(x, y, width, height, arcWidth, arcHeight, true)
    }

    @XojoIntrospection(OrigName="FillRoundRectangle")
    override fun fillroundrectangle(r: rect?, arcWidth: xojonumber, arcHeight: xojonumber) {
        drawroundrectangle(r, arcWidth, arcHeight, true)
    }

    @XojoIntrospection(OrigName="Handle", OrigType="Ptr")
    override fun handle(type: graphics.handletypes): Any? {
        // Whatever handle type is asked for, this throws, so callers needing a platform object
        // cannot get one from this context.
        throw unsupportedoperationexception("Operation not supported for PDFGraphics context on Android.")
    }

    @XojoIntrospection(OrigName="LineDash")
    override fun linedash(dashes: xojoarray<xojonumber>?) {
        // Stored before recording, so linedash() returns the new pattern even when nothing is
        // recorded.
        _LineDash = dashes
        
        if (dashes == null) {
            addObjectToCurrentPage("LineDash", "value" to false)
        } else {
            val dashesArray = JSONArray()
            // Dash lengths go in as floats, together with the pen size and dash offset at this
            // moment. A later change to pensize or linedashoffset does not alter this command.
            dashes.forEach { dashesArray.put(it.toFloat()) }
            
            addObjectToCurrentPage("LineDash", 
                "pensize" to _pensize, 
                "offset" to linedashoffset, 
                "values" to dashesArray
            )
        }
    }

    @XojoIntrospection(OrigName="LineDash", OrigType="Double()")
    override fun linedash(): xojoarray<xojonumber>? {
        return _LineDash
    }

    @XojoIntrospection(OrigName="NextPage")
    override fun nextpage() {
        // The document gets the new page first, and the command is recorded afterwards, after the
        // page switch.
        document.addNewPage()

        addObjectToCurrentPage("NextPage")
    }

    @XojoIntrospection(OrigName="NextPage")
    override fun nextpage(width: xojonumber, height: xojonumber) {
        document.addNewPage(width.toDouble(), height.toDouble())

        // Explicit sizes are recorded as passed, under NextPageWithParameters.
        addObjectToCurrentPage("NextPageWithParameters", "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="NextPage")
    override fun nextpage(value: pdfdocument.pagesizes) {
        document.addNewPage(value)

        // With a named size, the command records this object's width and height after the page is
        // added. These follow landscape and, in table mode, the column size.
        addObjectToCurrentPage("NextPageWithParameters", "width" to width, "height" to height)
    }

    @XojoIntrospection(OrigName="ResetState")
    fun resetstate() {
        // Only records a command; local properties and the save stack stay as they are.
        addObjectToCurrentPage("ResetState")
    }

    @XojoIntrospection(OrigName="RestoreState")
    override fun restorestate() {
        // RestoreState is recorded before the popped values are reapplied, so their setter
        // commands follow it on the page.
        addObjectToCurrentPage("RestoreState")
        RestoreGraphics()
    }

    @XojoIntrospection(OrigName="Rotate")
    override fun rotate(radians: xojonumber) {
        // Rotate, Scale and Translate record their arguments as floats and change no local state,
        // so measurements are unaffected.
        addObjectToCurrentPage("Rotate", "radians" to radians.toFloat())
    }

    @XojoIntrospection(OrigName="Rotate")
    override fun rotate(radians: xojonumber, x: xojonumber, y: xojonumber) {
        addObjectToCurrentPage("Rotate", 
            "radians" to radians.toFloat(), 
            "x" to x.toFloat(), 
            "y" to y.toFloat())
    }

    @XojoIntrospection(OrigName="SaveState")
    override fun savestate() {
        // Recorded before the snapshot is taken; pushing the snapshot adds nothing to the page.
        addObjectToCurrentPage("SaveState")
        GraphicsStack.push(snapshotState())
    }

    private fun snapshotState(): pdfgraphics {
        // Property initializers of the new instance do not run the custom setters, so constructing
        // it records nothing. Recording is switched off before the copies below.
        val g = pdfgraphics(document)
        g.recording = false
        // Copied straight into the field, skipping the font setter and its caching.
        g.currentFont = currentFont
        g.outline = outline
        g._LineDash = _LineDash
        g.linecap = linecap
        g.linejoin = linejoin
        g.linedashoffset = linedashoffset
        g.antialiased = antialiased
        return g
    }

    @XojoIntrospection(OrigName="Scale")
    override fun scale(x: xojonumber, y: xojonumber) {
        addObjectToCurrentPage("Scale", "x" to x.toFloat(), "y" to y.toFloat())
    }

    @XojoIntrospection(OrigName="TextBlockSize", OrigType="Size")
    override fun textblocksize(
        value: xojostring,
        maxWidth: xojonumber,
        maxHeight: xojonumber,
        alignment: mobiletextcontrol.alignments,
        truncateLastLine: Boolean
    ): size {
        // Outline text is measured as stroked, matching how outline changes the look.
        measurePaint.style = if (outline) Paint.Style.STROKE else Paint.Style.FILL
        
        // No width limit (-1) lays the text out on a width too large to wrap, as TextWidth does.
        val wrapWidth = if (maxWidth.toInt() == -1) 100000 else maxWidth.toInt()
        val textStr = value.toString()
        // Max lines is how many whole text-size lines fit in maxHeight. For example, 100 / 14 is
        // 7.14, truncated to 7.
        val lines = maxHeight.div(com.privora.android.invoke(measurePaint.textSize)).toInt()
        // With truncation on, text beyond the last allowed line is ellipsized at its end.
        val ellipsize = if (truncateLastLine) TextUtils.TruncateAt.END else null
        
        val staticLayout = StaticLayout.Builder.obtain(
            textStr, 
            0, 
            textStr.length, 
            measurePaint, 
            wrapWidth
        ).setEllipsize(ellipsize)
         .setMaxLines(lines)
         .setAlignment(Layout.Alignment.ALIGN_NORMAL)
         .build()
        
        // StaticLayout reports the width it was built with, so with a width limit the result
        // width equals wrapWidth; without one it is the widest line.
        val width = if (maxWidth.toInt() == -1) xojonumber((0 until staticLayout.lineCount).maxOf { staticLayout.getLineWidth(it) }, _doubletype) else xojonumber(staticLayout.width, _doubletype)
        // Counts only the lines kept by setMaxLines, and includes font padding since setIncludePad
        // is left at its default here.
        val height = xojonumber(staticLayout.height, _doubletype)

        return size(width, height)
    }

    @XojoIntrospection(OrigName="TextHeight", OrigType="Double")
    override fun textheight(): xojonumber {
        // Empty text still lays out one line, so the result is the height of a single line of the
        // current font without padding. The zero width does not matter for empty text.
        val staticLayout = StaticLayout.Builder.obtain(
            "",
            0,
            0,
            measurePaint,
            0,
        ).setIncludePad(false).build()

        return xojonumber(staticLayout.height, _doubletype)
    }

    @XojoIntrospection(OrigName="TextHeight", OrigType="Double")
    override fun textheight(text: xojostring, wrapWidth: xojonumber): xojonumber {
        // Text wraps at wrapWidth pixels, and with padding off the height is the sum of the line
        // heights.
        val staticLayout = StaticLayout.Builder.obtain(
            text.toString(),
            0,
            text.toString().length,
            measurePaint,
            wrapWidth.toInt(),
        ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setIncludePad(false) // No top/bottom padding
        .build()

        return xojonumber(staticLayout.height, _doubletype)
    }

    @XojoIntrospection(OrigName="TextWidth", OrigType="Double")
    override fun textwidth(text: xojostring): xojonumber {
        // A 100000-pixel width keeps lines from wrapping in practice, so they break at newlines.
        // The result is the widest line, so "ab\ncdef" measures as "cdef", and empty text gives 0.
        val staticLayout = StaticLayout.Builder.obtain(
            text.toString(),
            0,
            text.toString().length,
            measurePaint,
            100000,
        ).setIncludePad(false) // No top/bottom padding
        .build()

        var maxWidth = 0f
        for (i in 0 until staticLayout.lineCount) {
            val lineWidth = staticLayout.getLineWidth(i)
            maxWidth = maxOf(maxWidth, lineWidth)
        }

        return xojonumber(maxWidth, _doubletype)
    }

    @XojoIntrospection(OrigName="Translate")
    override fun translate(x: xojonumber, y: xojonumber) {
        addObjectToCurrentPage("Translate", "x" to x.toFloat(), "y" to y.toFloat())
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Casts a value to pdfgraphics. Null throws nilobjectexception, a variant is unwrapped,
         * and any other type throws illegalcastexception. A failed unwrap raises
         * NullPointerException or ClassCastException, which are mapped to those same two
         * exceptions.
         */
        operator fun invoke(tocast: Any?): pdfgraphics {
            tocast ?: throw nilobjectexception()
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pdfgraphics
                    is pdfgraphics -> tocast
                    else -> throw illegalcastexception()
                }
            }
            catch (e: NullPointerException) {
                throw nilobjectexception()
            }
            catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
