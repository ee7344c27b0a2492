package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlin.jvm.internal.Ref
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.json.JSONArray
import org.json.JSONObject

class pdfdocument {
    private lateinit var pages: JSONArray
    private lateinit var tocEntries: MutableList<pdftocentry>
    private lateinit var imageCache: MutableList<picture>
    private lateinit var pageTransitions: MutableMap<Int, pdftransition>
    private lateinit var mTemplateActions: jsonitem
    private var mTemplateActionCount: Int = 0
    private lateinit var mTemplateImages: jsonitem
    private var mTemplateImageCount: Int = 0
    lateinit var kInvalidArgumentsCount: String
        private set

    @XojoIntrospection(OrigName = "AddTable")
    fun addtable(table: pdftable?, x: xojonumber, y: xojonumber) {
        if (table == null) {
            throw nilobjectexception()
        }
        val oDataSource = table.datasource!!
        // These cursors are Ref holders because addtableDrawHeader receives the same objects, so
        // both share one drawing position.
        val fX = Ref.FloatRef()
        fX.element = x.toFloat()
        val dY = Ref.ObjectRef<xojonumber>()
        dY.element = y
        var iRowCount: xojonumber = this.integer
        val dRowHeight = Ref.ObjectRef<xojonumber>()
        val offset = Ref.ObjectRef<xojonumber>()
        // ColumnWidths is a comma list, for example "100, 50" giving [100.0, 50.0]. Every entry
        // must parse as a float, or toFloat throws.
        val ardColumnWidths: List<Float> = table.columnwidths.toString().split(",").map { it.trim().toString().toFloat() }
        graphics.isPDFTable = true
        while (oDataSource.addnewrow(iRowCount)) {
            val widths = table.computeRowCellWidths(iRowCount)
            graphics.tableColumnHeight = oDataSource.rowheight()
            dRowHeight.element = graphics.height
            // A page break happens when the row's bottom would reach the usable page bottom, and a
            // negative bottom margin counts as 0. For example, pageheight 792, margin 36, y 740
            // and row 20 give 760 >= 756, so the row moves to a new page.
            if (dY.element!!.plus(dRowHeight.element!!).compareTo(
                    pageheight.minus(
                        if (table.bottommargin.compareTo(xojonumber(0)) > 0) table.bottommargin else xojonumber(0)
                    )
                ) >= 0
            ) {
                // paintafter closes the current page before nextpage and paintbefore opens the new
                // one. Swapping these would paint decorations on the wrong page.
                oDataSource.paintafter(graphics)
                graphics.nextpage()
                oDataSource.paintbefore(graphics)
                // After a page break, drawing resumes at the top margin, or at 0 when the margin
                // is not positive.
                dY.element = if (table.topmargin.compareTo(xojonumber(0)) > 0) table.topmargin else xojonumber(0)
                if (table.hasrepeatingheader) {
                    addtableDrawHeader(oDataSource, dRowHeight, table, fX, dY, ardColumnWidths, offset, x)
                }
            }
            // The header is drawn once, before row 0, after any page break, so it always lands on
            // the page that holds the first row.
            if (iRowCount == xojonumber(0) && oDataSource.headerheight().compareTo(xojonumber(0)) > 0) {
                addtableDrawHeader(oDataSource, dRowHeight, table, fX, dY, ardColumnWidths, offset, x)
            }
            for ((index, item) in widths.withIndex()) {
                val width = (item as Number).toDouble()
                graphics.tableColumnX = xojonumber(fX.element)
                graphics.tableColumnY = dY.element!!
                graphics.tableColumnWidth = xojonumber(width)
                // The clip is grown by half a pen width on each side so cell borders drawn on the
                // edge are not cut off. With pensize 2, the offset is 1 and the clip starts one
                // unit up and left and is 2 units larger.
                offset.element = graphics.pensize.div(2)
                graphics.savestate()
                graphics.cliptorectangle(
                    xojonumber(fX.element).minus(offset.element!!),
                    dY.element!!.minus(offset.element!!),
                    graphics.width.plus(graphics.pensize),
                    graphics.height.plus(graphics.pensize)
                )
                // Translating makes paintcell draw in cell-local coordinates. savestate and
                // restorestate keep the clip and translation from leaking into the next cell.
                graphics.translate(xojonumber(fX.element), dY.element!!)
                oDataSource.paintcell(graphics, iRowCount, xojonumber(index))
                graphics.restorestate()
                fX.element = fX.element + width.toFloat()
            }
            // Each row starts again at the table's left x and moves down by this row's height.
            fX.element = x.toFloat()
            dY.element = dY.element!!.plus(dRowHeight.element!!)
            iRowCount = iRowCount.plus(1)
        }
        graphics.isPDFTable = false
        oDataSource.paintafter(graphics)
        // completed receives the final y, just below the last row drawn.
        oDataSource.completed(x, dY.element!!)
    }

    @XojoIntrospection(OrigName = "AddTOCEntry")
    fun addtocentry(vararg entries: pdftocentry) {
        for (it in entries) {
            tocEntries.add(it)
        }
    }

    @XojoIntrospection(OrigName = "AddTOCEntry")
    fun addtocentry(entries: xojoarray<pdftocentry>) {
        for (it in entries) {
            tocEntries.add(it)
        }
    }

    @XojoIntrospection(OrigName = "Save")
    fun save(file: folderitem?) {
        if (file == null) {
            throw nilobjectexception()
        }
        // saveTo fills the buffer and writeTo builds the document from it. The document is saved
        // to the file and then closed.
        val baos = ByteArrayOutputStream()
        saveTo(baos)
        val pdf = writeTo(baos)
        pdf.save(file.File())
        pdf.close()
        baos.close()
    }

    private fun addTemplateAction(key: String, value: String) {
        val action = jsonitem()
        action.value(xojostring(key), xojovariant(xojostring(value)))
        // Actions are keyed by their running index as a string ("0", "1", ...), which keeps them
        // in insertion order.
        mTemplateActions.value(xojonumber(mTemplateActionCount).tostring, xojovariant(action))
        mTemplateActionCount++
    }

    private fun addTemplateAction(key: String, values: xojoarray<xojostring>) {
        // The values are joined with commas, so ["1","2"] is stored as "1,2".
        addTemplateAction(key, xojostring.fromarray(values, xojostring(",")).toString())
    }

    @XojoIntrospection(OrigName = "Template")
    fun template(): jsonitem {
        val oJson = jsonitem()
        // Earlier actions and images are cleared first so repeated calls don't pile up entries.
        if (mTemplateActions.count().compareTo(xojonumber(0)) > 0) {
            mTemplateActions.removeall()
        }
        if (mTemplateImages.count().compareTo(xojonumber(0)) > 0) {
            mTemplateImages.removeall()
        }
        val mTemplateGeneral = jsonitem().apply {
            value(xojostring("Author"), xojovariant(author))
            value(xojostring("Creator"), xojovariant(creator))
            value(xojostring("Keywords"), xojovariant(keywords))
            value(xojostring("Subject"), xojovariant(subject))
            value(xojostring("Title"), xojovariant(title))
        }
        val mTemplateDocument = jsonitem().apply {
            value(xojostring("Compression"), xojovariant(compressed))
            value(xojostring("EmbeddedFonts"), xojovariant(embeddedfonts))
            value(xojostring("Landscape"), xojovariant(landscape))
            value(xojostring("Width"), xojovariant(pagewidth))
            value(xojostring("Height"), xojovariant(pageheight))
        }
        val length = pages.length()
        for (i2 in 0 until length) {
            val pageData: JSONObject = pages.getJSONObject(i2)
            val objects: JSONArray = pageData.getJSONArray("objects")
            val length1 = objects.length()
            for (j in 0 until length1) {
                val oAction: JSONObject = objects.getJSONObject(j)
                // Each page's objects are replayed before writePageItems for that page runs.
                handleObject(oAction, true, null, null)
            }
            writePageItems(i2)
        }
        for (pic in imageCache) {
            // Images are stored as base64 PNG at maximum quality. Each key is the image's position
            // in imageCache, which is the index parseDrawPicture reads from its first argument.
            val sData = pic.todata(picture.formats.png, picture.qualitymaximum).stringvalue()
            val sResult = encodebase64(sData)
            mTemplateImages.value(xojonumber(mTemplateImageCount).tostring(), xojovariant(sResult))
            mTemplateImageCount++
        }
        oJson.value(xojostring("General"), xojovariant(mTemplateGeneral))
        oJson.value(xojostring("Document"), xojovariant(mTemplateDocument))
        oJson.value(xojostring("Actions"), xojovariant(mTemplateActions))
        oJson.value(xojostring("Images"), xojovariant(mTemplateImages))
        // The counters are reset so the next template() call numbers its keys from "0" again.
        mTemplateActionCount = 0
        mTemplateImageCount = 0
        return oJson
    }

    @XojoIntrospection(OrigName = "ToData")
    fun todata(): memoryblock {
        // The whole document is built in memory. No file is written.
        var baosDoc: ByteArrayOutputStream? = null
        val baos = ByteArrayOutputStream()
        saveTo(baos)
        baosDoc = ByteArrayOutputStream()
        val doc = writeTo(baos)
        doc.save(baosDoc)
        val bs = baosDoc.toByteArray()
        val mb = memoryblock(bs)
        doc.close()
        baos.close()
        baosDoc.close()
        return mb
    }

    @XojoIntrospection(OrigName = "TransitionAt")
    fun transitionat(page: xojonumber): pdftransition? {
        // A page with no transition raises KeyNotFoundException rather than returning null.
        if (!pageTransitions.containsKey(page.toInt())) {
            throw keynotfoundexception()
        }
        return pageTransitions.get(page.toInt())
    }

    @XojoIntrospection(OrigName = "TransitionAt")
    fun transitionat(page: xojonumber, transition: pdftransition?) {
        if (transition == null) {
            throw nilobjectexception()
        }
        // Setting a transition for a page that already has one replaces it.
        pageTransitions.put(page.toInt(), transition)
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddAnnotation(arguments: List<String>) {
        // Each parser requires its exact argument count and raises InvalidArgumentException with
        // kInvalidArgumentsCount when the count differs.
        if (arguments.size != 3) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        addannotation(xojostring(arguments[0]), xojostring(arguments[1])._val(), xojostring(arguments[2])._val())
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddGoToPageArea(arguments: List<String>) {
        if (arguments.size != 7) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        addgotopagearea(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
            xojostring(arguments[4])._val(), xojostring(arguments[5])._val(),
            xojostring(arguments[6])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddLinkArea(arguments: List<String>) {
        if (arguments.size != 5) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        addlinkarea(
            xojostring(arguments[0]).invoke(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
            xojostring(arguments[4])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddLinkToPDFArea(arguments: List<String>) {
        if (arguments.size != 5) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        val file = folderitem(xojostring(arguments[0]), folderitem.pathmodes.native_)
        // When the file doesn't exist, no area is added and no error is raised.
        if (file.exists) {
            addlinktopdfarea(
                file, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val()
            )
        }
    }

    @Throws(invalidargumentexception::class)
    private fun parseBold(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.bold = xojostring(arguments[0]).toboolean()
    }

    @Throws(invalidargumentexception::class)
    private fun parseCharacterSpacing(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.characterspacing = xojostring(arguments[0])._val()
    }

    @Throws(invalidargumentexception::class)
    private fun parseClearRectangle(arguments: List<String>) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.clearrectangle(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseCurrentPage(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        currentpage = xojostring(arguments[0])._val()
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawingColor(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        val c = xojovariant(xojostring(arguments[0]))
        graphics.drawingcolor = c.colorvalue
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawLine(arguments: List<String>, filled: Boolean = false) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.drawline(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawOval(arguments: List<String>, filled: Boolean = false) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        if (filled) {
            graphics.filloval(
                xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
            )
        } else {
            graphics.drawoval(
                xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
            )
        }
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawPicture(arguments: List<String>) {
        if (arguments.size < 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // The first argument is an index into imageCache.
        val pic = imageCache[xojostring(arguments[0])._val().toInt()]
        if (arguments.size == 6) {
            graphics.drawpicture(
                pic, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val()
            )
        } else {
            graphics.drawpicture(
                pic, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val(), xojostring(arguments[5])._val(),
                xojostring(arguments[6])._val(), xojostring(arguments[7])._val(),
                xojostring(arguments[8])._val()
            )
        }
    }
}
