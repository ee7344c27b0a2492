package com.privora.android

import android.graphics.Canvas
import android.graphics.Paint
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup
import java.io.ByteArrayOutputStream
import org.json.JSONObject

// This file shows part 6 of 9 of the class pdfdocument. It holds the template and page-item
// handling: markup, state and transform actions, metadata and page writing, and the
// add-item functions. Members it uses that other parts declare are listed below:
//   val author: xojostring
//   val creator: xojostring
//   val currentpage: xojonumber
//   val graphics: pdfgraphics
//   val keywords: xojostring
//   val language: xojostring
//   val subject: xojostring
//   val title: xojostring
//   private fun getFloat(obj: JSONObject, key: String): Float
//   private fun addPageItem(pageIndex: xojonumber, item: PDFPageItem)
//   private fun forEachPageItems(visitor: (Int, List<PDFPageItem>) -> Unit)
//   private fun getPDRectangle(page: PDPage, item: PDFPageItem): PDRectangle
//   private fun handleAddAnnotation(isTemplate: Boolean, item: Annotation, page: PDPage?)
//   private fun handleAddLinkToPDFArea(isTemplate: Boolean, item: LinkToPDFArea, page: PDPage?)
//   private fun handleAddGoToPageArea(isTemplate: Boolean, doc: PDDocument?, item: GoToPageArea, page: PDPage?)
//   private fun handleAddLinkArea(isTemplate: Boolean, item: LinkArea, page: PDPage?)
//   private fun addTemplateAction(key: String, value: String)
//   private fun addTemplateAction(key: String, values: xojoarray<xojostring>)
//   private class Annotation : PDFPageItem
//   private class Callout : PDFPageItem
//   private class EmbeddedFile : PDFPageItem
//   private class GoToPageArea : PDFPageItem
//   private class Line : PDFPageItem
//   private class LinkArea : PDFPageItem
//   private class LinkToPDFArea : PDFPageItem
//   private class Markup : PDFPageItem
open class pdfdocument {
    private var permissions: pdfpermissions? = null
    private var vieweroptions: pdfvieweroptions? = null
    private lateinit var tocEntries: List<pdftocentry>
    private lateinit var pageItems: Map<Int, List<PDFPageItem>>
    private lateinit var pageTransitions: Map<Int, pdftransition>

    sealed interface PDFPageItem

    /**
     * In template mode this draws nothing. Otherwise page must be non-null, or the !! below throws
     * a NullPointerException.
     */
    private fun handleAddMarkup(writeTemplateAction: Boolean, annot: Markup, page: PDPage?) {
        if (writeTemplateAction) return
        val pdfBox = page!!.mediaBox
        val width = annot.width
        val height = annot.height

        val x1 = annot.x
        val x2 = annot.x + width
        // Callers measure y downward from the top, while PDF space starts at the bottom. With a
        // mediaBox height of 792, y 100 and height 20, y1 is 692 (top edge) and y2 is 672 (bottom
        // edge).
        val y1 = pdfBox.height - annot.y
        val y2 = pdfBox.height - annot.y - height

        // This when is exhaustive over markuptypes, so adding a type fails to compile until it
        // gets a subtype name here.
        val subType = when (annot.type) {
            pdfannotation.markuptypes.highlight -> "Highlight"
            pdfannotation.markuptypes.underline -> "Underline"
            pdfannotation.markuptypes.strikeout -> "StrikeOut"
            pdfannotation.markuptypes.squiggly -> "Squiggly"
        }

        val markup = PDAnnotationTextMarkup(subType).apply {
            rectangle = getPDRectangle(page, annot)
            // The quad is ordered top-left, top-right, bottom-left, bottom-right.
            quadPoints = floatArrayOf(
                x1,
                y1,
                x2,
                y1,
                x1,
                y2,
                x2,
                y2
            ) // y measured from the bottom of the media box
            color = convertXojoColorToPDColor(annot.markupColor)
            if (annot.description.isNotEmpty()) contents = annot.description
        }
        page.annotations.add(markup)
    }

    /**
     * A null paint is left alone. Otherwise bold, skew, underline and colour return to their
     * defaults.
     */
    private fun handleResetState(writingTemplateAction : Boolean, p : Paint?) {
        if (writingTemplateAction) {
            addTemplateAction("ResetState", "True")
        } else {
            p?.let {
                p.isFakeBoldText = false
                p.textSkewX = 0f
                p.isUnderlineText = false
                p.color = Color.black
            }
        }
    }

    /**
     * Each restore must pair with an earlier save. Canvas.restore throws IllegalStateException
     * when the save stack would underflow.
     */
    private fun handleRestoreState(writingTemplateAction : Boolean, g : Canvas?) {
        if (writingTemplateAction) {
            addTemplateAction("RestoreState", "True")
        } else {
            g?.restore()
        }
    }

    private fun handleRotate(obj: JSONObject, writingTemplateAction : Boolean, g : Canvas?) {
        val radians = getFloat(obj, "radians")
        // Canvas.rotate takes degrees, but the template records the radians as given. For example,
        // 1.5708 radians becomes about 90 degrees.
        val degree: Float = Math.toDegrees(radians.toDouble()).toFloat()
        if (writingTemplateAction) {
            addTemplateAction("RotationAngle", "$radians")
        } else {
            // The pivot is used only when both x and y are present. Otherwise the rotation is
            // around the current canvas origin.
            if (obj.has("x") && obj.has("y")) {
                val x = getFloat(obj,"x")
                val y = getFloat(obj,"y")
                g?.rotate(degree, x, y)
            } else {
                g?.rotate(degree)
            }
        }
    }

    private fun handleSaveState(writingTemplateAction : Boolean, g : Canvas?) {
        if (writingTemplateAction) {
            addTemplateAction("SaveState", "True")
        } else {
            g?.save()
        }
    }

    private fun handleScale(obj: JSONObject, writingTemplateAction: Boolean, g : Canvas?) {
        val x = getFloat(obj,"x")
        val y = getFloat(obj,"y")
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            a.add("$x".toXojoString())
            a.add("$y".toXojoString())
            // Two values are recorded, x then y, as strings.
            addTemplateAction("MatrixScaleX", a)
        } else {
            g?.scale(x, y)
        }
    }

    private fun handleTranslate(obj: JSONObject, writingTemplateAction: Boolean, g : Canvas?) {
        val x = getFloat(obj, "x")
        val y = getFloat(obj, "y")
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            a.add("$x".toXojoString())
            a.add("$y".toXojoString())
            addTemplateAction("Translate", a)
        } else {
            g?.translate(x, y)
        }
    }

    private fun handleViewerOptions(obj: JSONObject, writingTemplateAction: Boolean) {
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            // The nine values are added in a fixed order. When vieweroptions is null, an empty
            // list is still recorded under ViewerOptions.
            vieweroptions?.let {
                a.add(it.centerwindow.tostring())
                a.add(it.displaytitle.tostring())
                a.add(it.fitwindowtopage.tostring())
                a.add(it.fullscreen.tostring())
                a.add(it.layout.value.tostring())
                a.add(it.menubarvisible.tostring())
                a.add(it.sidebar.value.tostring())
                a.add(it.toolbarvisible.tostring())
                a.add(it.windowcontrolsvisible.tostring())
            }
            addTemplateAction("ViewerOptions", a)
        }
    }

    private fun writeMetaData(doc: PDDocument) {
        // Empty fields are skipped, so whatever the loaded document already held for them stays in
        // place.
        doc.version = 1.5f
        if (!language.isempty()) {
            doc.documentCatalog.language = language.toString()
        }
        val dInfo: PDDocumentInformation = doc.documentInformation
        dInfo.producer = "Xojo PDFLib 2.0 Android 64 bit"
        dInfo.creationDate = datetime.now()._getCal()
        if (!author.isempty()) {
            dInfo.author = author.toString()
        }
        if (!creator.isempty()) {
            dInfo.creator = creator.toString()
        }
        if (!keywords.isempty()) {
            dInfo.keywords = keywords.toString()
        }
        if (!subject.isempty()) {
            dInfo.subject = subject.toString()
        }
        if (!title.isempty()) {
            dInfo.title = title.toString()
        }
    }

    private fun writePageItems(pageIndex: Int, writingTemplateAction : Boolean = true) {
        system.debuglog("writePageItems".toXojoString())
        // A page with no entry is treated like an empty list and writes nothing.
        val items = pageItems[pageIndex] ?: emptyList()
        if (items.isEmpty()) return
        items.forEach { item ->
            when(item) {
                is Annotation -> handleAddAnnotation(true, item, null)
                is Callout -> throw NotImplementedError()
                is EmbeddedFile -> throw NotImplementedError()
                is GoToPageArea -> handleAddGoToPageArea(true, null, item, null)
                is Line -> throw NotImplementedError()
                is LinkArea -> handleAddLinkArea(true, item, null)
                is LinkToPDFArea -> handleAddLinkToPDFArea(true, item, null)
                is Markup -> throw NotImplementedError()
            }
        }
    }

    private fun writePageItems(doc: PDDocument) {
        // The key from forEachPageItems goes straight to getPage, which is zero-based.
        forEachPageItems { page, items ->
            val currentPDPage = doc.getPage(page)
            items.forEach { wrapper ->
                when (wrapper) {
                    is Annotation -> handleAddAnnotation(false, wrapper, currentPDPage)
                    is Callout -> throw NotImplementedError()
                    is EmbeddedFile -> throw NotImplementedError()
                    is GoToPageArea -> handleAddGoToPageArea(false, doc, wrapper, currentPDPage)
                    is Line -> throw NotImplementedError()
                    is LinkArea -> handleAddLinkArea(false, wrapper, currentPDPage)
                    is LinkToPDFArea -> handleAddLinkToPDFArea(false, wrapper, currentPDPage)
                    is Markup -> handleAddMarkup(false, wrapper, currentPDPage)
                }
            }
        }
    }

    private fun writePageTransitions(doc: PDDocument) {
        pageTransitions.forEach { (page, transition) ->
            val currentPDPage = doc.getPage(page -1)!! // page indexes are 0 based in vanilla PDFBox
            transition.writeTo(currentPDPage)
        }
    }

    /**
     * The drawn content is reloaded from the bytes into a new PDDocument. Metadata, page items,
     * transitions, table of contents, viewer options and permissions are then applied in that
     * order. The caller owns the returned document and must close it.
     */
    private fun writeTo(out : ByteArrayOutputStream): PDDocument {
        // Empty or malformed bytes make PDFBox throw an IOException here.
        val doc = PDDocument.load(out.toByteArray())!!
        // Metadata is written for every document, with version 1.5, the producer and the creation
        // date.
        writeMetaData(doc)
        if (pageItems.isNotEmpty()) writePageItems(doc)
        if (pageTransitions.isNotEmpty()) writePageTransitions(doc)

        if (tocEntries.size > 0) {
            tocEntries.forEach { entry ->
                entry.writeTo(doc)
            }
        }

        vieweroptions?.writeTo(doc)
        permissions?.writeTo(doc)
        return doc
    }

    @XojoIntrospection(OrigName = "AddAnnotation")
    open fun addannotation(message: xojostring, x: xojonumber, y: xojonumber) {
        // Inside a table, coordinates are offset by the current column origin. With tableColumnX
        // at 50 and x at 10, the stored x is 60.
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, Annotation(message.toString(), dX.toFloat(), dY.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddCallout")
    @Throws(nilobjectexception::class)
    open fun addcallout(callout: pdfcallout?) {
        // A null callout raises nilobjectexception, and nothing is added.
        if (callout == null) throw nilobjectexception()
        addPageItem(currentpage, Callout(callout))
    }

    @XojoIntrospection(OrigName = "AddEmbeddedFile")
    open fun addembeddedfile(file: folderitem?, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, description: xojostring? = null) {
        // A null file raises nilobjectexception before any coordinates are computed.
        if (file == null) throw nilobjectexception()
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, EmbeddedFile(file.File(), dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), description.toString()))
    }

    @XojoIntrospection(OrigName = "AddGoToPageArea")
    open fun addgotopagearea(page: xojonumber, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, x1 : xojonumber = 0.toXojoNumber(), y1 : xojonumber = 0.toXojoNumber()) {
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        // The target page is converted from one-based to zero-based, so page 3 is stored as 2. The
        // item itself is attached to currentpage.
        addPageItem(currentpage, GoToPageArea(page.toInt() - 1, dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), x1.toFloat(), y1.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddLine")
    @Throws(nilobjectexception::class)
    open fun addline(line: pdfline?) {
        if (line == null) throw nilobjectexception()
        addPageItem(currentpage, Line(line))
    }

    @XojoIntrospection(OrigName = "AddLinkToPDFArea")
    open fun addlinktopdfarea(file: folderitem?, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        if (file == null) throw nilobjectexception()
        // Only PDF files are accepted. Any other file raises ioexception before anything is
        // stored.
        if (file.File().isPDF().not()) throw ioexception("Unsupported file format.")
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, LinkToPDFArea(file, dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddLinkArea")
    open fun addlinkarea(url: xojostring, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, LinkArea(url.toString(), dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddMarkup")
    open fun addmarkup(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, description: xojostring, markupColor: Color, type: pdfannotation.markuptypes) {
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        // The markup is only stored here. Its rectangle and quad points are computed when the
        // document is written.
        addPageItem(currentpage, Markup(dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), description.toString(), markupColor, type))
    }
}
