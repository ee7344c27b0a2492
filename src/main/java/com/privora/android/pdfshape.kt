/*
 * Describes a rectangle or oval markup annotation with border, colors, text and placement, and
 * writeTo converts it into a PDFBox square/circle annotation that it appends to a page. The
 * position comes from the private x and y, which only the six-argument constructor sets, plus
 * width and height; all four go to topLeftRect to build the annotation rectangle. Enum fields are
 * translated into the subtype and single-letter names that PDF annotation dictionaries use. The
 * companion invoke casts an untyped or variant value to this type and maps null and cast failures
 * to the program's exception types.
 */
package com.privora.android

import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSFloat
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderEffectDictionary
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary

open class pdfshape : pdfannotation {
    @XojoIntrospection(OrigName = "BorderEffect", OrigType = "BorderEffectTypes")
    @Suppress("UNCHECKED_CAST")
    open var bordereffect: bordereffecttypes = bordereffecttypes.noeffect

    @XojoIntrospection(OrigName = "BorderStyle", OrigType = "BorderStyles")
    @Suppress("UNCHECKED_CAST")
    open var borderstyle: borderstyles = borderstyles.solid

    @XojoIntrospection(OrigName = "BorderWidth", OrigType = "Double")
    open var borderwidth: xojonumber = com.privora.android.invoke(1)

    @XojoIntrospection(OrigName = "DashPattern()", OrigType = "Double")
    open var dashpattern: xojoarray<xojonumber>? = xojoarray<xojonumber>()

    @XojoIntrospection(OrigName = "DrawingColor", OrigType = "Color")
    open var drawingcolor: Int = Int.black

    @XojoIntrospection(OrigName = "FillColor", OrigType = "Color")
    open var fillcolor: Int = Int.white

    @XojoIntrospection(OrigName = "Height", OrigType = "Double")
    open var height: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "ShapeType", OrigType = "ShapeTypes")
    @Suppress("UNCHECKED_CAST")
    open var shapetype: shapetypes = shapetypes.rectangle

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    open var text: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigName = "Title", OrigType = "String")
    open var title: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigName = "Width", OrigType = "Double")
    open var width: xojonumber = com.privora.android.invoke(0)

    /**
     * Stays 0 unless the six-argument constructor runs, because no other member assigns x or y.
     */
    private var x: xojonumber = com.privora.android.invoke(0)
    private var y: xojonumber = com.privora.android.invoke(0)

    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super() {
        // The override below is empty, so this path leaves every field at its initializer, for
        // example a zero-sized rectangle at 0, 0.
        this.constructor()
    }

    override fun constructor() {}

    @XojoIntrospection(OrigName = "Constructor")
    constructor(text: xojostring, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, type: shapetypes = shapetypes.rectangle) : super() {
        this.constructor(text, x, y, width, height, type)
    }

    fun constructor(text: xojostring, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, type: shapetypes = shapetypes.rectangle) {
        this.text = text
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.shapetype = type
    }

    companion object {
        @JvmStatic
        @Suppress("UNUSED_VARIABLE")
        fun _DebugInit() {
            val keep = 42
        }
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun invoke(tocast: Any?): pdfshape = if (tocast == null) {
            throw nilobjectexception()
        } else try {
            when(tocast) {
                is xojovariant -> tocast.variantvalue as pdfshape
                is pdfshape -> tocast
                else -> throw ClassCastException()
            }
        } catch (throwable: Throwable) {
            when (throwable) {
                is NullPointerException -> throw nilobjectexception()
                is ClassCastException -> throw illegalcastexception()
                else -> throw throwable
            }
        }
    }

    enum class shapetypes(val value: xojonumber) : _EnumInteger {
        rectangle(com.privora.android.invoke(0)),
        oval(com.privora.android.invoke(1));

        override fun IntegerValue(): xojonumber {
            return value
        }
        companion object {
            /**
             * Returns the first constant whose value equals the argument; a value that matches
             * neither 0 nor 1 makes first throw NoSuchElementException.
             */
            operator fun invoke(value: xojonumber) = shapetypes.values().first { it.value == value }
        }
    }

    internal fun writeTo(doc : PDDocument, page: PDPage) {
        val rect = topLeftRect(page, x, y, width, height)
        // PDF names the subtype Square for rectangles and Circle for ovals, which are the names
        // PDAnnotationSquareCircle expects.
        var sType = when(shapetype) {
            shapetypes.rectangle -> "Square"
            shapetypes.oval -> "Circle"
        }
        // dashpattern must be non-null here, or the !! throws; each entry becomes a COSFloat in
        // the same order, and an empty pattern yields an empty array.
        var dashArray = COSArray().also { a ->
            dashpattern!!.forEach { v ->
                a.add(COSFloat(v.toFloat()))
            }
        }

        val borderStyle = PDBorderStyleDictionary().also {
            it.setWidth(borderwidth.toFloat())
            val s = when(borderstyle){
                borderstyles.inset -> "I"
                borderstyles.beveled -> "B"
                borderstyles.dashed -> "D"
                borderstyles.solid -> "S"
                borderstyles.underline -> "U"
            }
            it.setStyle(s)
            // This is set for every style, but PDF readers use the dash array only with the dashed
            // style.
            it.setDashStyle(dashArray)
        }

        val borderEffect = PDBorderEffectDictionary().also {
            // In a PDF border effect dictionary, S means no effect and C means cloudy.
            val s = when(bordereffect){
                bordereffecttypes.noeffect -> "S"
                bordereffecttypes.cloudy -> "C"
            }
            it.setStyle(s)
            it.setIntensity(borderwidth.toFloat())
        }

        val shape = PDAnnotationSquareCircle(sType)
        shape.borderEffect = borderEffect
        shape.setBorderStyle(borderStyle)
        // Both colors go through the same conversion; drawingcolor strokes the border and
        // fillcolor fills the inside.
        shape.color = convertXojoColorToPDColor(drawingcolor)
        shape.contents = text.toString()
        shape.interiorColor = convertXojoColorToPDColor(fillcolor)
        shape.rectangle = rect
        // title is stored as the annotation's subject, while text is stored as its contents.
        shape.subject = title.toString()
        // This appends rather than replaces, so each writeTo call adds one more annotation to the
        // page.
        page.annotations.add(shape)
    }
}
