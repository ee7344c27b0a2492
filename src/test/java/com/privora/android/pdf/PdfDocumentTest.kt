package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfDocumentTest {

    @Before
    fun openScreenAndInitPdfBox() {
        // As in an app, a screen is open (the system font size comes from it).
        Robolectric.buildActivity(examplescreen::class.java).setup()
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    private fun saved(doc: pdfdocument): File {
        val file = File.createTempFile("pdfdocument", ".pdf")
        file.deleteOnExit()
        doc.save(folderitem(file))
        return file
    }

    private fun pageText(pdf: PDDocument, page: Int): String =
        PDFTextStripper().apply { startPage = page; endPage = page }.getText(pdf)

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
        g.drawingcolor = 0xFF3366CC.toInt()
        g.fillrectangle(72(), 130(), 120(), 60())
        val photo = picture(16(), 16())
        photo.graphics.drawingcolor = 0xFFCC0000.toInt()
        photo.graphics.fillrectangle(0(), 0(), 16(), 16())
        g.drawpicture(photo, 220(), 130())
        g.nextpage()
        g.drawtext("Hello from page two"(), 72(), 100())
        assertEquals(2, doc.pagecount.toInt())

        PDDocument.load(saved(doc)).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertTrue(pageText(pdf, 1).contains("Hello from page one"))
            assertTrue(pageText(pdf, 2).contains("Hello from page two"))
            assertFalse(pageText(pdf, 2).contains("page one"))
            // the line is stroked, the rectangle filled and the picture placed on page one only
            val ops = operators(pdf, 0)
            assertTrue(ops.contains("S"))
            assertTrue(ops.contains("re"))
            assertTrue(ops.contains("Do"))
            assertFalse(operators(pdf, 1).contains("Do"))
            assertEquals("Two pages", pdf.documentInformation.title)
        }
    }

    @Test
    fun currentPageSendsLaterDrawingToThatPageAndRejectsPagesThatDoNotExist() {
        val doc = pdfdocument()
        doc.graphics.drawtext("first"(), 72(), 100())
        doc.graphics.nextpage()
        doc.graphics.drawtext("second"(), 72(), 100())
        doc.currentpage = 1()
        doc.graphics.drawtext("added later"(), 72(), 200())
        for (bad in listOf(0, 4)) {
            try {
                doc.currentpage = bad()
                throw AssertionError("page $bad was accepted")
            } catch (e: outofboundsexception) {
                assertEquals(1, doc.currentpage.toInt())
            }
        }

        PDDocument.load(saved(doc)).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertTrue(pageText(pdf, 1).contains("added later"))
            assertFalse(pageText(pdf, 2).contains("added later"))
        }
    }
}
