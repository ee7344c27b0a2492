/*
 * Describes one PDF line annotation and writes it onto a page with PDFBox. The properties hold the
 * geometry, styling and caption, and writeTo turns them into a PDAnnotationLine and appends it to
 * the page's annotations. The three-argument constructor fills in missing points. The no-argument
 * constructor leaves both points null, and writeTo needs both of them set. The companion invoke
 * casts a variant or an instance to pdfline and turns null or wrong types into nilobjectexception
 * or illegalcastexception.
 */
package com.privora.android

open class pdfline : pdfannotation {

    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super() {
        // Runs the overridden constructor(), which is empty, so both points stay null until they
        // are assigned.
        this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(text: xojostring, startpoint: point?, endpoint: point? = null) : super() {
        // Passes the arguments to the member function constructor, which stores them and supplies
        // the default points.
        this.constructor(text, startpoint, endpoint)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A variant is unwrapped first; an unwrapped null fails the non-null cast with
         * NullPointerException, which is turned into nilobjectexception.
         */
        operator fun invoke(tocast: Any?): pdfline {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pdfline
                    is pdfline -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }


    /**
     * The integer values are 0 and 1; write gives the name that writeTo passes as the caption
     * positioning.
     */
    enum class textpositions(val value: xojonumber) : _EnumInteger {
        inline_(xojonumber(0)),
        top(xojonumber(1));

        override fun IntegerValue() = value

        internal fun write(): String {
            return when (this) {
                inline_ -> "Inline"
                top -> "Top"
            }
        }


        companion object {
            operator fun invoke(value: xojonumber): textpositions {
                // first throws NoSuchElementException when no entry has the given value, for
                // example 2.
                return entries.first { it.value == value }
            }
        }
    }

    @XojoIntrospection(OrigName = "BorderStyle", OrigType = "BorderStyles")
    open var borderstyle: pdfannotation.borderstyles? = pdfannotation.borderstyles.solid

    /**
     * Each element becomes one float in the border dash array; null or empty gives an empty array.
     */
    @XojoIntrospection(OrigName = "DashPattern()", OrigType = "Double")
    open var dashpattern: xojoarray<xojonumber>? = xojoarray<xojonumber>()

    @XojoIntrospection(OrigName = "DrawingColor", OrigType = "Color")
    open var drawingcolor: Int = Int.black

    @XojoIntrospection(OrigName = "EndPoint", OrigType = "Point")
    open var endpoint: point? = null

    @XojoIntrospection(OrigName = "EndPointStyle", OrigType = "PDFAnnotation.LineEndingStyles")
    open var endpointstyle: pdfannotation.lineendingstyles? = pdfannotation.lineendingstyles.none

    /**
     * Used only as the size in the /DA appearance string.
     */
    @XojoIntrospection(OrigName = "FontSize", OrigType = "Double")
    open var fontsize: xojonumber = xojonumber(12.0)

    @XojoIntrospection(OrigName = "LeaderLineExtension", OrigType = "Double")
    open var leaderlineextension: xojonumber = xojonumber(0.0)

    /**
     * Written as the /LL leader line length.
     */
    @XojoIntrospection(OrigName = "LeaderLineHeight", OrigType = "Double")
    open var leaderlineheight: xojonumber = xojonumber(0.0)

    @XojoIntrospection(OrigName = "LineWidth", OrigType = "Double")
    open var linewidth: xojonumber = xojonumber(1.0)

    @XojoIntrospection(OrigName = "OffsetX", OrigType = "Double")
    open var offsetx: xojonumber = xojonumber(0.0)

    @XojoIntrospection(OrigName = "StartPoint", OrigType = "Point")
    open var startpoint: point? = null

    @XojoIntrospection(OrigName = "StartPointStyle", OrigType = "PDFAnnotation.LineEndingStyles")
    open var startpointstyle: pdfannotation.lineendingstyles? = pdfannotation.lineendingstyles.none

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    open var text: xojostring = xojostring("")

    @XojoIntrospection(OrigName = "TextPosition", OrigType = "PDFLine.TextPositions")
    open var textposition: textpositions? = textpositions.inline_

    override fun constructor() {
    }

    fun constructor(text: xojostring, startpoint: point?, endpoint: point? = null) {
        this.text = text
        this.startpoint = startpoint
        this.endpoint = endpoint
        if (this.startpoint == null) {
            this.startpoint = point(xojonumber(100), xojonumber(100))
        }
        if (this.endpoint == null) {
            this.endpoint = point(this.startpoint!!.x + xojonumber(100), this.startpoint!!.y)
        }
    }

    internal fun writeTo(doc: com.tom_roush.pdfbox.pdmodel.PDDocument, page: com.tom_roush.pdfbox.pdmodel.PDPage) {
        // Create a new line annotation
        val line = com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine()

        // Set the dash pattern
        val dictionary = com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary()
        // A null dashpattern becomes an empty list, so the dash array is written empty rather than
        // left out.
        val dashes = this.dashpattern?.map { it.toFloat() }?: listOf<Float>()
        val dashArray = com.tom_roush.pdfbox.cos.COSArray()
        for (v in dashes) {
            dashArray.add(com.tom_roush.pdfbox.cos.COSFloat(v))
        }
        dictionary.setDashStyle(dashArray)

        // Set the border style
        dictionary.setStyle(this.borderstyle?.write())
        dictionary.setWidth(this.linewidth.toFloat())
        // Marks the dictionary with /Type /Border.
        dictionary.getCOSObject().setItem(com.tom_roush.pdfbox.cos.COSName.TYPE, com.tom_roush.pdfbox.cos.COSName.BORDER)
        line.setBorderStyle(dictionary)

        // Set the drawing color
        line.setColor(convertXojoColorToPDColor(this.drawingcolor))

        // Set the text
        line.setCaption(true)
        // A null textposition passes null as the positioning.
        line.setCaptionPositioning(this.textposition?.write())
        line.setContents(this.text.toString())

        // Set the ending style
        line.setStartPointEndingStyle(this.startpointstyle?.write())
        line.setEndPointEndingStyle(this.endpointstyle?.write())

        // Set the extension
        line.setLeaderLineExtensionLength(this.leaderlineextension.toFloat())
        // offsetx is written as the leader line offset, not as a horizontal shift of the points.
        line.setLeaderLineOffsetLength(this.offsetx.toFloat())

        // Set the rectangle
        val width = (this.endpoint!!.x - this.startpoint!!.x).toFloat()
        // Width and height are end minus start, so they go negative when the end lies left of or
        // above the start. Start (100,100) and end (200,100) give width 100 and height 0.
        val height = (this.endpoint!!.y - this.startpoint!!.y).toFloat()
        val left = this.startpoint!!.x.toFloat()
        line.setRectangle(topLeftRect(page, left, this.startpoint!!.y.toFloat(), width, height))

        // Leader line length, opacity and line coordinates
        line.getCOSObject().setFloat(com.tom_roush.pdfbox.cos.COSName.LL, this.leaderlineheight.toFloat())
        // Sets /CA, the constant opacity, to 1, which is fully opaque.
        line.getCOSObject().setInt(com.tom_roush.pdfbox.cos.COSName.CA, 1)
        // /L runs from the start point to the end point, y flipped against the page height.
        val pageHeight = page.mediaBox.height
        // On a page 792 high, start (100,100) and end (200,100) give /L [100, 692, 200, 692].
        line.setLine(floatArrayOf(left, pageHeight - this.startpoint!!.y.toFloat(), this.endpoint!!.x.toFloat(), pageHeight - this.endpoint!!.y.toFloat()))

        // Set the default appearance string
        line.getCOSObject().setString(com.tom_roush.pdfbox.cos.COSName.DA, "0 0 0 rg /" + (super.kBaseFont + " ") + this.fontsize.toFloat() + " Tf")

        // Add this annotation to the page
        page.getAnnotations().add(line)
    }


}
