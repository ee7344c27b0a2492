/*
 * Checks pdftable layout and page transitions. table() builds a three-column table whose data
 * source supplies the row count, row height, header height and merged cells. Each cell draws text
 * naming its row and the width it was drawn at, so the saved text reveals the layout. words()
 * reads all the text back in order and baselines() adds each word's page and baseline.
 * transitionat takes a 1-based page and either sets that page's pdftransition or returns the one
 * already set.
 */
package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import java.io.File
import kotlin.math.roundToInt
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
        // PDFBox needs its resource loader initialised before saved files are loaded and their
        // text extracted.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Rows (two by default) of three 100-wide columns; the rows listed in merges join the given
     * columns. A header height above 0 gives a header whose cells write "h".
     */
    private fun table(merges: Map<Int, cellrange>, rows: Int = 2, rowHeight: Int = 20, header: Int = 0): pdftable {
        val table = pdftable()
        table.columncount = 3()
        // Three equal columns, each 100 wide, so an unmerged cell writes w100.
        table.columnwidths = "100,100,100"()
        table.datasource = object : pdftabledatasource {
            // Answers true while rowcount is below rows; with the default of 2, the saved text
            // shows exactly rows r0 and r1.
            override fun addnewrow(rowcount: xojonumber): Boolean = rowcount.toInt() < rows
            override fun completed(x: xojonumber, y: xojonumber) {}
            // A height of 0 means no header, so paintheadercontent is not used.
            override fun headerheight(): xojonumber = header()
            // Adds the range mapped to this row, if any; rows without an entry add nothing and
            // stay unmerged.
            override fun mergecellsforrow(row: xojonumber, cellstomerge: xojoarray<cellrange>?): Boolean {
                merges[row.toInt()]?.let { cellstomerge!!.add(it) }
                return true
            }
            override fun paintafter(g: graphics?) {}
            override fun paintbefore(g: graphics?) {}
            // Each cell writes its row and the width it was given.
            override fun paintcell(g: graphics?, row: xojonumber, column: xojonumber) {
                // g.width is the width of the cell being painted, so a merge of two columns writes
                // w200.
                g!!.drawtext("r${row.toInt()}w${g.width.toInt()}"(), 2(), 14())
            }
            override fun paintheadercontent(g: graphics?, column: xojonumber) {
                g!!.drawtext("h"(), 2(), 14())
            }
            override fun rowheight(): xojonumber = rowHeight()
        }
        return table
    }

    /**
     * Splits on runs of whitespace and drops the empty pieces that leading or trailing space would
     * leave.
     */
    private fun words(file: File): List<String> = PDDocument.load(file).use { pdf ->
        PDFTextStripper().getText(pdf).split(Regex("\\s+")).filter { it.isNotEmpty() }
    }

    /** Each word once, with its page and baseline y: "r0w100 1:684". */
    private fun baselines(file: File): List<String> = PDDocument.load(file).use { pdf ->
        val found = mutableListOf<String>()
        object : PDFTextStripper() {
            override fun writeString(text: String, positions: MutableList<TextPosition>) {
                found.add("$text $currentPageNo:${positions[0].yDirAdj.roundToInt()}")
            }
        }.getText(pdf)
        found.distinct()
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
        // Row 0 merges columns 0 and 1; the table is placed at 72,72 on page one.
        doc.addtable(table(mapOf(0 to cellrange(0(), 1()))), 72(), 72())
        doc.graphics.nextpage()
        doc.graphics.drawtext("Second page"(), 72(), 100())
        // A 2.5-second dissolve on the 1-based page 2.
        doc.transitionat(2(), pdftransition(pdftransition.styles.dissolve, 2.5()))

        val file = saved(doc)
        PDDocument.load(file).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // A page that was given no transition has none in the file.
            assertNull(pdf.getPage(0).transition)
            val transition = pdf.getPage(1).transition
            assertEquals("Dissolve", transition.style)
            assertEquals(2.5f, transition.duration, 0f)
        }
        // Row 0 writes w200 for the merged first two columns and w100 for the third; row 1 has
        // three unmerged cells; page two follows.
        assertEquals(listOf("r0w200", "r0w100", "r1w100", "r1w100", "r1w100", "Second", "page"), words(file))
    }

    @Test
    fun reversedAndOverlongMergeRangesAreSwappedAndClipped() {
        val doc = pdfdocument()
        // Row 0's range 2..1 is swapped to 1..2, giving w100 then w200; row 1's range 1..7 is
        // clipped to the last column 2, giving the same.
        doc.addtable(table(mapOf(0 to cellrange(2(), 1()), 1 to cellrange(1(), 7()))), 72(), 72())
        assertEquals(listOf("r0w100", "r0w200", "r1w100", "r1w200"), words(saved(doc)))
    }

    @Test
    fun rowsUnderARepeatedHeaderKeepTheirOwnHeight() {
        // 30-high rows under a 20-high header from y 650 on a 791-high page: four rows fit, the
        // fifth goes to page two under the header repeated at the top margin.
        val table = table(emptyMap(), rows = 6, rowHeight = 30, header = 20)
        // The header is drawn again at the top of each page the table continues on.
        table.hasrepeatingheader = true
        table.topmargin = 36()
        val doc = pdfdocument()
        // Placing the table low on the page forces it to break onto page two.
        doc.addtable(table, 72(), 650())
        // Text sits 14 below each cell's top. Header 650 gives 664, and rows start at 670 (684,
        // 714, 744, 774). Row 3 ends at 670 + 4 * 30 = 790 within 791; row 4 would end at 820, so
        // page two starts at margin 36 (header 50, rows at 56 and 86 giving 70 and 100).
        assertEquals(
            listOf("h 1:664", "r0w100 1:684", "r1w100 1:714", "r2w100 1:744", "r3w100 1:774", "h 2:50", "r4w100 2:70", "r5w100 2:100"),
            baselines(saved(doc))
        )
    }

    @Test
    fun transitionAtRefusesAPageWithoutOneAndANilTransition() {
        val doc = pdfdocument()
        try {
            // With one argument, transitionat looks up page 1's transition and throws
            // keynotfoundexception when none was set.
            doc.transitionat(1())
            throw AssertionError("no transition was expected on page 1")
        } catch (e: keynotfoundexception) {
        }
        try {
            // Passing null as the transition throws nilobjectexception instead of clearing one.
            doc.transitionat(1(), null)
            throw AssertionError("a nil transition was accepted")
        } catch (e: nilobjectexception) {
        }
    }
}
