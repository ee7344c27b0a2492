package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfTransitionTableTest {

    @Before
    fun openScreenAndInitPdfBox() {
        // As in an app, a screen is open (the system font size comes from it).
        Robolectric.buildActivity(examplescreen::class.java).setup()
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    /** Two rows of three 100-wide columns; the rows listed in merges join the given columns. */
    private fun table(merges: Map<Int, cellrange>): pdftable {
        val table = pdftable()
        table.columncount = 3()
        table.columnwidths = "100,100,100"()
        table.datasource = object : pdftabledatasource {
            override fun addnewrow(rowcount: xojonumber): Boolean = rowcount.toInt() < 2
            override fun completed(x: xojonumber, y: xojonumber) {}
            override fun headerheight(): xojonumber = 0()
            override fun mergecellsforrow(row: xojonumber, cellstomerge: xojoarray<cellrange>?): Boolean {
                merges[row.toInt()]?.let { cellstomerge!!.add(it) }
                return true
            }
            override fun paintafter(g: graphics?) {}
            override fun paintbefore(g: graphics?) {}
            // Each cell writes its row and the width it was given.
            override fun paintcell(g: graphics?, row: xojonumber, column: xojonumber) {
                g!!.drawtext("r${row.toInt()}w${g.width.toInt()}"(), 2(), 14())
            }
            override fun paintheadercontent(g: graphics?, column: xojonumber) {}
            override fun rowheight(): xojonumber = 20()
        }
        return table
    }

    private fun words(file: File): List<String> = PDDocument.load(file).use { pdf ->
        PDFTextStripper().getText(pdf).split(Regex("\\s+")).filter { it.isNotEmpty() }
    }

    private fun saved(doc: pdfdocument): File {
        val file = File.createTempFile("pdftable", ".pdf")
        file.deleteOnExit()
        doc.save(folderitem(file))
        return file
    }

    @Test
    fun savesATransitionOnPageTwoAndATableWithAMergedCell() {
        val doc = pdfdocument()
        doc.addtable(table(mapOf(0 to cellrange(0(), 1()))), 72(), 72())
        doc.graphics.nextpage()
        doc.graphics.drawtext("Second page"(), 72(), 100())
        doc.transitionat(2(), pdftransition(pdftransition.styles.dissolve, 2.5()))

        val file = saved(doc)
        PDDocument.load(file).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertNull(pdf.getPage(0).transition)
            val transition = pdf.getPage(1).transition
            assertEquals("Dissolve", transition.style)
            assertEquals(2.5f, transition.duration, 0f)
        }
        assertEquals(listOf("r0w200", "r0w100", "r1w100", "r1w100", "r1w100", "Second", "page"), words(file))
    }

    @Test
    fun reversedAndOverlongMergeRangesAreSwappedAndClipped() {
        val doc = pdfdocument()
        doc.addtable(table(mapOf(0 to cellrange(2(), 1()), 1 to cellrange(1(), 7()))), 72(), 72())
        assertEquals(listOf("r0w100", "r0w200", "r1w100", "r1w200"), words(saved(doc)))
    }

    @Test
    fun transitionAtRefusesAPageWithoutOneAndANilTransition() {
        val doc = pdfdocument()
        try {
            doc.transitionat(1())
            throw AssertionError("no transition was expected on page 1")
        } catch (e: keynotfoundexception) {
        }
        try {
            doc.transitionat(1(), null)
            throw AssertionError("a nil transition was accepted")
        } catch (e: nilobjectexception) {
        }
    }
}
