/*
 * Checks pdfdocument end to end. Each test draws through the document's graphics or adds
 * annotations and options, saves the document with saved(), then reopens the file with PDFBox to
 * inspect its text, content-stream operators, annotations, image resources and catalog entries.
 * pageText takes a 1-based page number, as PDFTextStripper does, while operators and getPage take
 * 0-based indexes. The @Before step runs before each test: it opens a screen and initialises
 * PDFBox's resource loader, which PDFBox on Android needs before documents are loaded or their
 * text is read.
 */
package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.cos.COSNumber
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import java.io.File
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Android's Bitmap and Canvas draw for real under Robolectric instead
 * of being stubbed, which the pictures drawn in these tests rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfDocumentTest {

    @Before
    fun openScreenAndInitPdfBox() {
        // As in an app, a screen is open (the system font size comes from it).
        Robolectric.buildActivity(examplescreen::class.java).setup()
        // PDFBox on Android reads its bundled resources through this loader, so it must be
        // initialised before any PDDocument.load or PDFTextStripper call below.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Writes the document to a temporary file that is deleted when the JVM exits, and returns it
     * for PDDocument.load.
     */
    private fun saved(doc: pdfdocument): File {
        val file = File.createTempFile("pdfdocument", ".pdf")
        file.deleteOnExit()
        doc.save(folderitem(file))
        return file
    }

    /**
     * PDFTextStripper's startPage and endPage are 1-based and inclusive, so setting both to the
     * same page extracts that page alone.
     */
    private fun pageText(pdf: PDDocument, page: Int): String =
        PDFTextStripper().apply { startPage = page; endPage = page }.getText(pdf)

    /**
     * Parses the content stream of the page at the 0-based index and keeps only the operator
     * names, dropping their operands.
     */
    private fun operators(pdf: PDDocument, page: Int): List<String> {
        val parser = PDFStreamParser(pdf.getPage(page))
        parser.parse()
        return parser.tokens.filterIsInstance<Operator>().map { it.name }
    }

    @Test
    fun drawsTwoPagesThroughItsGraphicsAndSavesThemToAFile() {
        val doc = pdfdocument()
        doc.title = "Two pages"()
        val g = doc.graphics
        g.drawtext("Hello from page one"(), 72(), 100())
        g.drawline(72(), 110(), 300(), 110())
        // 0xFF3366CC is above Int.MAX_VALUE, so Kotlin types the literal as Long; toInt keeps its
        // 32 bits as the ARGB Int that drawingcolor takes, a negative number here.
        g.drawingcolor = 0xFF3366CC.toInt()
        g.fillrectangle(72(), 130(), 120(), 60())
        // A 16 x 16 picture filled red through its own graphics, then placed at 220,130 on page
        // one.
        val photo = picture(16(), 16())
        photo.graphics.drawingcolor = 0xFFCC0000.toInt()
        photo.graphics.fillrectangle(0(), 0(), 16(), 16())
        g.drawpicture(photo, 220(), 130())
        // Starts page two; every later drawing call lands there.
        g.nextpage()
        g.drawtext("Hello from page two"(), 72(), 100())
        // pagecount already reports both pages before anything is saved.
        assertEquals(2, doc.pagecount.toInt())

        PDDocument.load(saved(doc)).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertTrue(pageText(pdf, 1).contains("Hello from page one"))
            assertTrue(pageText(pdf, 2).contains("Hello from page two"))
            // Page two's text must not include page one's, so nextpage really starts a separate
            // page.
            assertFalse(pageText(pdf, 2).contains("page one"))
            // the line is stroked, the rectangle filled and the picture placed on page one only
            val ops = operators(pdf, 0)
            // S strokes a path (the line), re appends a rectangle, and Do paints an XObject (the
            // picture).
            assertTrue(ops.contains("S"))
            assertTrue(ops.contains("re"))
            assertTrue(ops.contains("Do"))
            // Index 1 is page two, which has only text and so no Do.
            assertFalse(operators(pdf, 1).contains("Do"))
            // The title is written into the document information dictionary.
            assertEquals("Two pages", pdf.documentInformation.title)
        }
    }

    @Test
    fun scaleXAndScaleYScaleLaterDrawingAndAPictureIsScaledIntoItsDestination() {
        val doc = pdfdocument()
        val g = doc.graphics
        // The five-argument drawpicture scales the whole 10 x 10 picture into a 40 x 20
        // destination at 100,100.
        g.drawpicture(picture(10(), 10()), 100(), 100(), 40(), 20())
        g.drawtext("Plain"(), 50(), 100())
        // scalex and scaley affect only later drawing: Plain stays at 50,100, while Scaled lands
        // at 50 * 2 = 100 and 100 * 3 = 300.
        g.scalex = 2()
        g.scaley = 3()
        g.drawtext("Scaled"(), 50(), 100())
        g.nextpage()
        g.drawtext("Later"(), 50(), 100())

        PDDocument.load(saved(doc)).use { pdf ->
            val found = mutableListOf<String>()
            // Records every text run with its page number and the position of its first glyph;
            // yDirAdj is measured down from the page top, as the drawing coordinates are.
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: MutableList<TextPosition>) {
                    found.add("$text $currentPageNo:${positions[0].xDirAdj.roundToInt()},${positions[0].yDirAdj.roundToInt()}")
                }
            }.getText(pdf)
            // Later is also at 100,300, so the scale carries over nextpage onto page two.
            assertEquals(listOf("Plain 1:50,100", "Scaled 1:100,300", "Later 2:100,300"), found)
            // The whole 10 x 10 picture is drawn 40 wide and 20 high (y flipped for the page).
            val resources = pdf.getPage(0).resources
            // Page one holds a single image, so the first XObject name is that picture.
            val image = resources.getXObject(resources.xObjectNames.iterator().next()) as PDImageXObject
            assertEquals(listOf(10, 10), listOf(image.width, image.height))
            val tokens = PDFStreamParser(pdf.getPage(0)).apply { parse() }.tokens
            // The last cm before the first Do is the matrix in force when the picture is painted.
            val cm = tokens.subList(0, tokens.indexOfFirst { it is Operator && it.name == "Do" }).indexOfLast { it is Operator && it.name == "cm" }
            // cm takes six operands a b c d e f; cm - 6 up to cm - 2 picks a, b, c and d, so 40
            // and -20 are the width and the height.
            assertEquals(listOf(40f, 0f, 0f, -20f), tokens.subList(cm - 6, cm - 2).map { (it as COSNumber).floatValue() })
        }
    }

    @Test
    fun restoreStateBringsBackTheFontInForceAtSaveState() {
        val doc = pdfdocument()
        val g = doc.graphics
        // Font size 12 is in force when savestate is called.
        g.font = font.systemfont(12())
        g.savestate()
        g.font = font.systemfont(30())
        g.restorestate()
        // Drawn after restorestate, so it must use the 12-point font, not the 30-point one.
        g.drawtext("Small"(), 72(), 100())

        PDDocument.load(saved(doc)).use { pdf ->
            val sizes = mutableListOf<Float>()
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: MutableList<TextPosition>) {
                    // Takes the size of the first glyph of each text run.
                    sizes.add(positions[0].fontSizeInPt)
                }
            }.getText(pdf)
            // A single run, at 12 pt, shows the 30-point font was dropped.
            assertEquals(listOf(12f), sizes)
        }
    }

    @Test
    fun textBlockSizeWithoutLimitsIsOneLineAsWideAsTheText() {
        val g = pdfdocument().graphics
        // Passing -1 for both limits leaves the block unbounded, per the test's name.
        val block = g.textblocksize("Hello, world"(), -1(), -1())
        // Allows half a unit of rounding between the block width and the measured text width.
        assertEquals(g.textwidth("Hello, world"()).toDouble(), block.width.toDouble(), 0.5)
        // Less than two text heights means the text stayed on one line.
        assertTrue(block.height.toDouble() < 2 * g.textheight().toDouble())
    }

    @Test
    fun linesAndCalloutsAreWrittenAsAnnotations() {
        val doc = pdfdocument()
        // A line from 300,400 to 400,500 in top-left drawing coordinates.
        doc.addline(pdfline("A line"(), point(300(), 400()), point(400(), 500())))
        doc.addcallout(pdfcallout("Look here"(), point(100(), 100()), point(150(), 150()), point(200(), 150()), 120(), 40()))

        PDDocument.load(saved(doc)).use { pdf ->
            val annotations = pdf.getPage(0).annotations
            // y is flipped against the 791-high page.
            val line = annotations.single { it.subtype == "Line" } as PDAnnotationLine
            // Each y becomes 791 minus y: 400 gives 391 and 500 gives 291, while x is unchanged.
            assertEquals(listOf(300f, 391f, 400f, 291f), line.line.toList())
            // Wraps the FreeText annotation's dictionary as a markup annotation so its intent and
            // callout points can be read.
            val callout = PDAnnotationMarkup(annotations.single { it.subtype == "FreeText" }.cosObject)
            assertEquals("Look here", callout.contents)
            assertEquals("FreeTextCallout", callout.intent)
            // The three callout points flip the same way: 100,100 to 100,691 and 150,150 to
            // 150,641, then 200,150 to 200,641.
            assertEquals(listOf(100f, 691f, 150f, 641f, 200f, 641f), callout.callout.toList())
            // The rectangle holds the 120 x 40 text box below the end point and the callout line.
            assertEquals(listOf(100f, 601f, 320f, 691f), callout.rectangle.let { listOf(it.lowerLeftX, it.lowerLeftY, it.upperRightX, it.upperRightY) })
        }
    }

    @Test
    fun aLineWithoutADashPatternIsStillWritten() {
        val doc = pdfdocument()
        val line = pdfline("Solid"(), point(100(), 100()), point(200(), 100()))
        // A null dash pattern must still produce an annotation, not skip the line or fail the
        // save.
        line.dashpattern = null
        doc.addline(line)

        PDDocument.load(saved(doc)).use { pdf ->
            assertEquals(listOf("Solid"), pdf.getPage(0).annotations.map { it.contents })
        }
    }

    @Test
    fun viewerOptionsHideOnlyTheBarsThatAreNotVisible() {
        val doc = pdfdocument()
        // Only the menu bar is set visible; the toolbar and window UI keep their defaults.
        doc.vieweroptions = pdfvieweroptions().apply { menubarvisible = true }

        PDDocument.load(saved(doc)).use { pdf ->
            val prefs = pdf.documentCatalog.viewerPreferences
            // hideMenubar is false because the menu bar was set visible; the other two bars are
            // hidden.
            assertEquals(listOf(false, true, true), listOf(prefs.hideMenubar(), prefs.hideToolbar(), prefs.hideWindowUI()))
        }
    }

    @Test
    fun currentPageSendsLaterDrawingToThatPageAndRejectsPagesThatDoNotExist() {
        val doc = pdfdocument()
        doc.graphics.drawtext("first"(), 72(), 100())
        doc.graphics.nextpage()
        doc.graphics.drawtext("second"(), 72(), 100())
        // currentpage is 1-based: 1 sends the next drawing back to the first page.
        doc.currentpage = 1()
        doc.graphics.drawtext("added later"(), 72(), 200())
        // With two pages, 0 and 4 are both outside the accepted range.
        for (bad in listOf(0, 4)) {
            try {
                doc.currentpage = bad()
                // Reached only if the setter did not throw.
                throw AssertionError("page $bad was accepted")
            } catch (e: outofboundsexception) {
                // A rejected value leaves the current page unchanged at 1.
                assertEquals(1, doc.currentpage.toInt())
            }
        }

        PDDocument.load(saved(doc)).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // The text drawn after switching back is on page one and not on page two.
            assertTrue(pageText(pdf, 1).contains("added later"))
            assertFalse(pageText(pdf, 2).contains("added later"))
        }
    }
}
