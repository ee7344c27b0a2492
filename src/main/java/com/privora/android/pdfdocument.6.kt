package com.privora.android

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination
import java.io.FileInputStream
import java.util.GregorianCalendar
import org.json.JSONObject

class pdfdocument {

    sealed interface PDFPageItem

    private var mOutline: Boolean = false

    private var textPaint: TextPaint? = null

    @SuppressLint("WrongConstant")
    private fun handleDrawTextBlock(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
        val value = obj.getString("value")
        val x = obj.getFloat("x")
        val y = obj.getFloat("y")
        val maxWidth = obj.getFloat("maxWidth")
        val maxHeight = obj.getFloat("maxHeight")
        val alignment = obj.getInt("alignment")
        val truncateLastLine = obj.getBoolean("truncateLastLine")
        // Both bounds at -1 mean the block is unbounded, so it is drawn as plain DrawText at x, y
        // with no wrapping or truncation.
        if (maxWidth == -1F && maxHeight == -1F) {
            val newObj = createObject("DrawText", "value" to value, "x" to x, "y" to y)
            handleDrawText(newObj, isTemplate, canvas!!, paint!!)
            return
        }
        // Template mode records nothing for a bounded text block; only direct drawing lays it out.
        if (!isTemplate) {
            // The current paint is copied first, so the style set next overrides the paint's own
            // style with the outline setting.
            textPaint?.set(paint)
            textPaint?.style = if (mOutline) Paint.Style.STROKE else Paint.Style.FILL
            val oAlignment: Layout.Alignment
            var useJustification = false
            when (alignment) {
                1 -> oAlignment = Layout.Alignment.ALIGN_CENTER
                2 -> oAlignment = Layout.Alignment.ALIGN_OPPOSITE
                // Alignment 3 is left-aligned text that is also justified.
                3 -> {
                    oAlignment = Layout.Alignment.ALIGN_NORMAL
                    useJustification = true
                }
                else -> oAlignment = Layout.Alignment.ALIGN_NORMAL
            }

            val sValue = value.toString()

            // A negative width is clamped to 0 because StaticLayout rejects negative widths.
            val iMaxWidth = maxWidth.toInt().coerceAtLeast(0)
            // The line limit is the number of whole lines that fit. For example, maxHeight 50 with
            // textSize 12 gives 4 lines, and a height below one text size gives 0 lines.
            val iMaxLines = (maxHeight / textPaint!!.textSize.invoke().toFloat()).toInt()
            val oTruncate = if (truncateLastLine) TextUtils.TruncateAt.END else null
            val builder = StaticLayout.Builder
                .obtain(sValue, 0, sValue.length, textPaint!!, iMaxWidth)
                .setEllipsize(oTruncate)
                .setMaxLines(iMaxLines)
                .setAlignment(oAlignment)
            if (useJustification) builder.setJustificationMode(1)
            val layout = builder.build()
            // Translating inside save/restore puts the layout's top-left corner at x, y and leaves
            // the canvas transform unchanged for later items.
            canvas?.save()
            canvas?.translate(x, y)
            layout.draw(canvas)
            canvas?.restore()
        }
    }

    private fun handleAddEmbeddedFile(doc: PDDocument, page: PDPage, item: EmbeddedFile) {
        val attachedFile = PDEmbeddedFile(doc, FileInputStream(item.file))
        attachedFile.subtype = "application/octet-stream"
        attachedFile.size = item.file.length().toInt()
        attachedFile.creationDate = GregorianCalendar()
        val fs = PDComplexFileSpecification()
        fs.setFile(item.file.name)
        fs.setEmbeddedFile(attachedFile)
        val fileAttachmentAnnotation = PDAnnotationFileAttachment()
        fileAttachmentAnnotation.setRectangle(getPDRectangle(page, item))
        fileAttachmentAnnotation.setFile(fs)
        // An empty description falls back to a label built from the file name.
        fileAttachmentAnnotation.setContents(item.description.ifEmpty { "Embedded file: " + item.file.name })
        val bs = PDBorderStyleDictionary()
        bs.setWidth(1F)
        fileAttachmentAnnotation.setBorderStyle(bs)
        page.getAnnotations().add(fileAttachmentAnnotation)
    }

    private fun handleFillOval(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            addTemplateAction("FillOval", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                canvas.drawOval(rectF, paint!!)
            }
        }
    }

    private fun handleFillPath(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            // nothing is recorded for templates
        } else {
            val index = obj.getInt("index")
            // An index with no cached path draws nothing.
            getCachedPath(index)?.let { path ->
                paint?.style = Paint.Style.FILL
                canvas?.drawPath(path, paint!!)
            }
        }
    }

    private fun handleFillRectangle(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            addTemplateAction("FillRectangle", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                canvas.drawRect(rectF, paint!!)
            }
        }
    }

    private fun handleLineDash(obj: JSONObject,isTemplate : Boolean, paint: Paint?) {
        when {
            // Only an explicit false "value" clears the dash. If "value" is absent or true, the
            // "values" array is read.
            obj.has("value") && !obj.getBoolean("value") -> { // reset
                if (isTemplate) {
                    addTemplateAction("LineDash", "")
                } else {
                    paint?.pathEffect = null
                }
            }
            else -> {
                val arr = obj.getJSONArray("values")
                val pensize = obj.getFloat("pensize")
                // Dash entries are multiples of the pen size. For example, [3, 1] with pensize 2
                // gives intervals [6, 2].
                val lineDash = List(arr.length()) { arr.getDouble(it) }

                if (isTemplate) {
                    val ars = xojoarray<xojostring>()
                    for (index in lineDash.indices) {
                        ars.add(
                            "${(lineDash[index] * pensize).toFloat()}".invoke()
                        )
                    }
                    addTemplateAction("LineDash", ars)
                } else {
                    val offset = obj.getFloat("offset")
                    val intervals = FloatArray(lineDash.size)
                    // An empty dash list returns early and leaves the current path effect in
                    // place.
                    if (intervals.isEmpty()) return
                    for (index in lineDash.indices) {
                        intervals[index] = (lineDash[index] * pensize).toFloat()
                    }

                    paint?.pathEffect = DashPathEffect(intervals, offset)
                }
            }
        }
    }

    private fun handleNextPage(obj: JSONObject, isTemplate : Boolean) {
        if (isTemplate) {
            // Page breaks are only recorded for templates; in direct drawing this handler does
            // nothing.
            addTemplateAction("NextPage", "True")
        }
    }

    private fun handleNextPageWithParameters(obj: JSONObject, isTemplate : Boolean) {
        if (isTemplate) {
            val width = obj.getFloat("width")
            val height = obj.getFloat("height")
            val ars = xojoarray<xojostring>()
            ars.add("$width".invoke())
            ars.add("$height".invoke())
            addTemplateAction("NextPageWithParameters", ars)
        }
    }

    private fun handleFillRoundRectangle(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        val rx = obj.getFloat("arcWidth")
        val ry = obj.getFloat("arcHeight")
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            ars.add("$rx".invoke())
            ars.add("$ry".invoke())
            addTemplateAction("FillRoundRectangle", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                // The arc sizes are halved to get corner radii. For example, an arcWidth of 20
                // gives a 10-unit x radius.
                canvas.drawRoundRect(rectF, rx / 2, ry / 2, paint!!)
            }
        }
    }

    private fun handleAddGoToPageArea(
        isTemplate: Boolean,
        doc: PDDocument?,
        item: GoToPageArea,
        page: PDPage?
    ) {
        if (isTemplate) {
            val ars =
                xojoarray<xojostring>().apply {
                    add(item.targetPage.toString().invoke())
                    add(item.x.toString().invoke())
                    add(item.y.toString().invoke())
                    add(item.width.toString().invoke())
                    add(item.height.toString().invoke())
                    add(item.x1.toString().invoke())
                    add(item.y1.toString().invoke())
                }
            addTemplateAction("AddGoToPageArea", ars)
        } else {
            // PDFBox page indexes start at 0, so targetPage is used here as a zero-based index.
            val targetPage = doc!!.getPage(item.targetPage)

            // A positive x1 becomes x1 + width; otherwise the destination left is 0.
            val x1 = if(item.x1 > 0) item.x1 + item.width else 0
            val y1 = if(item.y1 > 0) item.y1 + item.height else 0

            val destination = PDPageXYZDestination()
            destination.page = targetPage
            destination.left = x1.toInt()
            // Top is measured from the bottom of the target's media box. For example, with a box
            // height of 792, y1 100 and height 20, y1 becomes 120 and top is 792 - 120 + 20 = 692.
            destination.top =
                ( targetPage.mediaBox.height - y1.toInt() + item.height ).toInt()
            // In a PDF XYZ destination, a zoom of 0 keeps the viewer's current zoom.
            destination.zoom = 0f


            val link = PDAnnotationLink()
            link.setRectangle(getPDRectangle(page!!, item))

            val action = PDActionGoTo()
            action.destination = destination
            link.action = action
            val bs = PDBorderStyleDictionary()
            // A zero border width keeps the link rectangle from being drawn.
            bs.width = 0f
            link.borderStyle = bs
            page.getAnnotations().add(link)
        }
    }

    private fun handleAddLinkArea(
        isTemplate: Boolean,
        item: LinkArea,
        page: PDPage?
    ) {
        if (isTemplate) {
            val ars =
                xojoarray<xojostring>().apply {
                    add(item.url.invoke())
                    // This marker follows the URL so that the URL text stays separate from the
                    // four numeric fields after it.
                    add("_ENDTEXT_".invoke())
                    add(item.x.toString().invoke())
                    add(item.y.toString().invoke())
                    add(item.width.toString().invoke())
                    add(item.height.toString().invoke())
                }
            addTemplateAction("AddLinkArea", ars)
        } else {
            val link = PDAnnotationLink()
            link.setRectangle(getPDRectangle(page!!, item))

            val action = PDActionURI()
            action.setURI(item.url)
            link.action = action
            val bs = PDBorderStyleDictionary()
            bs.width = 0f
            link.borderStyle = bs
            page.getAnnotations().add(link)
        }
    }
}
