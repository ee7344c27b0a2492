/*
 * Holds the settings for a callout annotation, such as its text, up to three line points, text box
 * size, border and font, and turns them into a PDFBox FreeText markup annotation on a page. The
 * constructors either keep the property defaults or fill in the text, points and box size through
 * the matching constructor() method. writeTo reads every field in one pass, so the end point has
 * to be set before it runs. Point y values are measured from the top of the page and are flipped
 * against the height of the media box.
 */
package com.privora.android

import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSFloat
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderEffectDictionary
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary

public open class pdfcallout : pdfannotation {
    /**
     * Only cloudy adds an effect dictionary in writeTo; noeffect and null both leave the effect
     * out.
     */
    @XojoIntrospection(OrigName = "BorderEffect", OrigType = "BorderEffectTypes")
    public open var bordereffect: pdfannotation.bordereffecttypes? = com.privora.android.pdfannotation.bordereffecttypes.noeffect

    /**
     * Written as the one-letter /S style of the border dictionary.
     */
    @XojoIntrospection(OrigName = "BorderStyle", OrigType = "BorderStyles")
    public open var borderstyle: pdfannotation.borderstyles? = com.privora.android.pdfannotation.borderstyles.solid

    /**
     * Dash and gap lengths, copied in order into the border's dash array; null or empty gives an
     * empty array.
     */
    @XojoIntrospection(OrigName = "DashPattern()", OrigType = "Double")
    public open var dashpattern: xojoarray<xojonumber>? = xojoarray()

    /**
     * Used twice in writeTo: as the annotation colour and as the fill colour in the default
     * appearance string.
     */
    @XojoIntrospection(OrigName = "DrawingColor", OrigType = "Color")
    public open var drawingcolor: Int = Int.black

    @XojoIntrospection(OrigName = "FontSize", OrigType = "Double")
    public open var fontsize: xojonumber = com.privora.android.invoke(12)

    /**
     * Required by writeTo, which dereferences it with !! and throws NullPointerException when it
     * is null; it anchors the text box and ends the callout line.
     */
    @XojoIntrospection(OrigName = "EndPoint", OrigType = "Point")
    public open var endpoint: point? = null

    @XojoIntrospection(OrigName = "LineEndingStyle", OrigType = "LineEndingStyles")
    public open var lineendingstyle: pdfannotation.lineendingstyles? = com.privora.android.pdfannotation.lineendingstyles.none

    @XojoIntrospection(OrigName = "LineWidth", OrigType = "Double")
    public open var linewidth: xojonumber = com.privora.android.invoke(1)

    /**
     * Optional bend of the callout line; when null it is dropped and the line holds only the
     * remaining points.
     */
    @XojoIntrospection(OrigName = "MiddlePoint", OrigType = "Point")
    public open var middlepoint: point? = null

    @XojoIntrospection(OrigName = "StartPoint", OrigType = "Point")
    public open var startpoint: point? = null

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    public open var text: xojostring = com.privora.android.invoke("")

    /**
     * Height and width of the text box passed to topLeftRect; both start at 0.
     */
    @XojoIntrospection(OrigName = "TextBoxHeight", OrigType = "Double")
    public open var textboxheight: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection(OrigName = "TextBoxWidth", OrigType = "Double")
    public open var textboxwidth: xojonumber = com.privora.android.invoke(0)

    public constructor(c: Char) : this()

    /**
     * Property initializers run before this body, so the empty constructor() call leaves every
     * default in place; a subclass overriding constructor() runs its own setup here.
     */
    @XojoIntrospection(OrigName = "Constructor")
    public constructor() : super() {
        constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(value: xojostring, startPoint: point?, middlePoint: point?, endPoint: point?, rectangleWidth: xojonumber, rectangleHeight: xojonumber) : super() {
        constructor(value, startPoint, middlePoint, endPoint, rectangleWidth, rectangleHeight)
    }

    public override fun constructor() {
    }

    public fun constructor(value: xojostring, startPoint: point?, middlePoint: point?, endPoint: point?, rectangleWidth: xojonumber, rectangleHeight: xojonumber) {
        this.text = value
        this.startpoint = startPoint
        this.middlepoint = middlePoint
        this.endpoint = endPoint
        this.textboxwidth = rectangleWidth
        this.textboxheight = rectangleHeight
    }

    internal fun writeTo(isTemplate: Boolean, doc: PDDocument, page: PDPage) {
        // A FreeText annotation in callout form: the text box has its top-left corner at the end
        // point, and the callout line runs from the start point through the middle point to it.
        val pageHeight = page.mediaBox.height
        val box = topLeftRect(page, endpoint!!.x, endpoint!!.y, textboxwidth, textboxheight)
        // Each non-null point becomes an x, y pair with y flipped against the media box height, so
        // on a page 792 high a point at y 100 is written at 692; endpoint guarantees at least one
        // pair, so minOf and maxOf below never see an empty list.
        val points = listOfNotNull(startpoint, middlepoint, endpoint).map { floatArrayOf(it.x.toFloat(), pageHeight - it.y.toFloat()) }
        // The annotation rectangle holds the box and the whole line; /RD gives the box inside it.
        val left = minOf(box.lowerLeftX, points.minOf { it[0] })
        val bottom = minOf(box.lowerLeftY, points.minOf { it[1] })
        // Union of box and points: with the box from (100, 600) to (300, 692) and a start point at
        // (50, 500), left is 50, bottom is 500, and the size is 250 by 192.
        val rect = PDRectangle(left, bottom, maxOf(box.upperRightX, points.maxOf { it[0] }) - left, maxOf(box.upperRightY, points.maxOf { it[1] }) - bottom)
        val callout = PDAnnotationMarkup()
        callout.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT)
        callout.setIntent(PDAnnotationMarkup.IT_FREE_TEXT_CALLOUT)
        callout.setRectangle(rect)
        // Insets are given as left, top, right, bottom from the rectangle to the box; in the
        // example above they are 50, 0, 0 and 100.
        callout.setRectDifferences(box.lowerLeftX - rect.lowerLeftX, rect.upperRightY - box.upperRightY, rect.upperRightX - box.upperRightX, box.lowerLeftY - rect.lowerLeftY)
        // Flattened to x1 y1 x2 y2 and so on in start, middle, end order, which gives six numbers
        // when all three points are set.
        callout.setCallout(points.flatMap { it.toList() }.toFloatArray())
        callout.setLineEndingStyle(lineendingstyle?.write())
        callout.setContents(text.toString())

        // Border, border effect and colours as on the other annotations.
        val border = PDBorderStyleDictionary()
        border.setStyle(borderstyle?.write())
        border.setWidth(linewidth.toFloat())
        border.setDashStyle(COSArray().apply { dashpattern?.forEach { add(COSFloat(it.toFloat())) } })
        callout.setBorderStyle(border)
        if (bordereffect == pdfannotation.bordereffecttypes.cloudy) {
            callout.setBorderEffect(PDBorderEffectDictionary().apply { setStyle(PDBorderEffectDictionary.STYLE_CLOUDY) })
        }
        val color = convertXojoColorToPDColor(drawingcolor)
        callout.setColor(color)
        // Components are joined with spaces ahead of the rg operator, so the default font size
        // yields text ending in rg /Helvetica 12.0 Tf, because a Float prints with a decimal
        // point.
        val rgb = color.components.joinToString(" ")
        callout.setDefaultAppearance(rgb + " rg /" + kBaseFont + " " + fontsize.toFloat() + " Tf")
        page.getAnnotations().add(callout)
    }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }

        /**
         * Same cast rules as pdfannotation's invoke, except that an annotation of any other kind
         * falls through to illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): pdfcallout {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) tocast.variantvalue as pdfcallout else if (tocast is pdfcallout) tocast else throw illegalcastexception()
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }

        }
    }
}
