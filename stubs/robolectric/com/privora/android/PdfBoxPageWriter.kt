// Stand-in for the device's PDF writer, android.graphics.pdf.PdfDocument, applied in the Robolectric
// host through robolectric.properties (shadows=com.privora.android.PdfBoxPageWriter). Under
// Robolectric that class has no native side, so startPage fails with "document is closed!". This
// shadow gives each page a Canvas that writes the draw calls pdfdocument's saveTo makes (text,
// paths, rectangles, ovals, bitmaps, under the canvas matrix) to a PDF page with pdfbox-android, and
// writeTo saves that document. It holds only what saveTo (and so save and todata) calls.
package com.privora.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class PdfBoxPageWriter {
    private val doc = PDDocument()
    private var canvas: PdfBoxCanvas? = null

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val page = PDPage(PDRectangle(pageInfo.pageWidth.toFloat(), pageInfo.pageHeight.toFloat()))
        doc.addPage(page)
        val c = PdfBoxCanvas(doc, page, pageInfo.pageWidth, pageInfo.pageHeight)
        canvas = c
        val ctor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(c, pageInfo)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        canvas?.finish()
        canvas = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        doc.save(out)
    }

    @Implementation
    fun close() {
        doc.close()
    }
}

/**
 * A page canvas backed by a page-sized bitmap, which keeps the matrix, saves and clips; every
 * primitive is also written to the PDF page in the canvas's current matrix (y flipped once for the
 * page).
 */
class PdfBoxCanvas(private val doc: PDDocument, page: PDPage, width: Int, height: Int) :
    Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {

    private val cs = PDPageContentStream(doc, page)

    init {
        cs.transform(com.tom_roush.pdfbox.util.Matrix(1f, 0f, 0f, -1f, 0f, height.toFloat()))
    }

    fun finish() = cs.close()

    private fun inMatrix(paint: Paint?, block: () -> Unit) {
        val m = Matrix()
        @Suppress("DEPRECATION")
        getMatrix(m)
        val v = FloatArray(9)
        m.getValues(v)
        cs.saveGraphicsState()
        cs.transform(com.tom_roush.pdfbox.util.Matrix(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]))
        if (paint != null) {
            val c = paint.color
            cs.setNonStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f)
            cs.setStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f)
            cs.setLineWidth(paint.strokeWidth)
        }
        block()
        cs.restoreGraphicsState()
    }

    private fun paintShape(paint: Paint) {
        when (paint.style) {
            Paint.Style.FILL -> cs.fill()
            Paint.Style.STROKE -> cs.stroke()
            else -> cs.fillAndStroke()
        }
    }

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        inMatrix(paint) {
            cs.beginText()
            cs.setFont(PDType1Font.HELVETICA, paint.textSize)
            cs.setTextMatrix(com.tom_roush.pdfbox.util.Matrix(1f, 0f, 0f, -1f, x, y))
            cs.showText(text)
            cs.endText()
        }
    }

    override fun drawPath(path: Path, paint: Paint) {
        // approximate gives (fraction, x, y) triples; a repeated fraction starts a new contour.
        val points = path.approximate(0.25f)
        inMatrix(paint) {
            var i = 0
            while (i < points.size) {
                if (i == 0 || points[i] == points[i - 3]) cs.moveTo(points[i + 1], points[i + 2])
                else cs.lineTo(points[i + 1], points[i + 2])
                i += 3
            }
            paintShape(paint)
        }
    }

    override fun drawRect(rect: RectF, paint: Paint) {
        inMatrix(paint) {
            cs.addRect(rect.left, rect.top, rect.width(), rect.height())
            paintShape(paint)
        }
    }

    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) = drawRect(rect, paint)

    override fun drawOval(oval: RectF, paint: Paint) {
        // Four Bezier quarter arcs.
        val k = 0.5523f
        val cx = oval.centerX()
        val cy = oval.centerY()
        val rx = oval.width() / 2
        val ry = oval.height() / 2
        inMatrix(paint) {
            cs.moveTo(cx + rx, cy)
            cs.curveTo(cx + rx, cy + k * ry, cx + k * rx, cy + ry, cx, cy + ry)
            cs.curveTo(cx - k * rx, cy + ry, cx - rx, cy + k * ry, cx - rx, cy)
            cs.curveTo(cx - rx, cy - k * ry, cx - k * rx, cy - ry, cx, cy - ry)
            cs.curveTo(cx + k * rx, cy - ry, cx + rx, cy - k * ry, cx + rx, cy)
            cs.closePath()
            paintShape(paint)
        }
    }

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) =
        drawImage(bitmap, left, top, bitmap.width.toFloat(), bitmap.height.toFloat())

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) {
        val part = if (src == null) bitmap else Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height())
        drawImage(part, dst.left.toFloat(), dst.top.toFloat(), dst.width().toFloat(), dst.height().toFloat())
    }

    private fun drawImage(bitmap: Bitmap, x: Float, y: Float, w: Float, h: Float) {
        val image = LosslessFactory.createFromImage(doc, bitmap)
        inMatrix(null) {
            cs.drawImage(image, com.tom_roush.pdfbox.util.Matrix(w, 0f, 0f, -h, x, y + h))
        }
    }
}
