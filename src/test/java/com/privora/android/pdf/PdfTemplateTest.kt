/*
 * Checks that template() records a drawn pdfdocument so that pdfdocument(...) can rebuild it. Each
 * test builds a document, takes its template, builds a copy from that value alone, saves only the
 * copy and inspects the file with PDFBox. Everything in the file therefore came through the
 * template: page count, title, text, a picture, a text annotation, a scale and a go-to-page link.
 */
package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import java.io.File
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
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
class PdfTemplateTest {

    @Before
    fun openScreenAndInitPdfBox() {
        Robolectric.buildActivity(examplescreen::class.java).setup()
        // PDFBox needs its resource loader initialised before the saved copy is loaded and its
        // text extracted.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aTemplateRebuildsTheDocumentItWasTakenFrom() {
        val doc = pdfdocument()
        doc.title = "Kept title"()
        doc.graphics.drawtext("Hello, template"(), 72(), 100())
        doc.graphics.fillrectangle(72(), 130(), 120(), 60())
        // A blank 16 x 16 picture is enough; the test only counts it as an image resource.
        doc.graphics.drawpicture(picture(16(), 16()), 220(), 130())
        // A text annotation on page one, expected to come back with its contents.
        doc.addannotation("A note"(), 72(), 300())
        // A line has no template action; it only must not stop the template.
        doc.addline(pdfline("A line"(), point(300(), 400()), point(400(), 500())))
        doc.graphics.nextpage()
        doc.graphics.drawtext("Page two"(), 72(), 100())
        // The template is taken after both pages are drawn, so it covers the whole document.
        val json = doc.template()

        // Only the copy built from the template is saved; the original is never written.
        val copy = pdfdocument(json)
        val file = File.createTempFile("template", ".pdf")
        file.deleteOnExit()
        copy.save(folderitem(file))
        PDDocument.load(file).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertEquals("Kept title", pdf.documentInformation.title)
            val text = PDFTextStripper().getText(pdf)
            assertTrue(text.contains("Hello, template"))
            assertTrue(text.contains("Page two"))
            // The picture and the annotation come back on page one.
            val page = pdf.getPage(0)
            // One XObject on page one: the picture survived the round trip.
            assertEquals(1, page.resources.xObjectNames.toList().size)
            // Only the note comes back; the line leaves no annotation in the copy.
            assertEquals(listOf("A note"), page.annotations.map { it.contents })
        }
    }

    @Test
    fun aTemplateKeepsItsScaleAndTheTargetOfAGoToPageArea() {
        val doc = pdfdocument()
        doc.graphics.drawtext("Top"(), 72(), 100())
        doc.graphics.nextpage()
        // The scale is set on page two, before the text it should affect.
        doc.graphics.scale(2(), 2())
        doc.graphics.drawtext("Scaled"(), 50(), 100())
        // Adds the link on the current page, which is page two, targeting page 1 in the document's
        // 1-based numbering.
        doc.addgotopagearea(1(), 72(), 300(), 100(), 20())

        val copy = pdfdocument(doc.template())
        val file = File.createTempFile("template", ".pdf")
        file.deleteOnExit()
        copy.save(folderitem(file))
        PDDocument.load(file).use { pdf ->
            val found = mutableListOf<String>()
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: MutableList<TextPosition>) {
                    found.add("$text $currentPageNo:${positions[0].xDirAdj.roundToInt()},${positions[0].yDirAdj.roundToInt()}")
                }
            }.getText(pdf)
            // The copy keeps the scale: Scaled is at 50 * 2 = 100 and 100 * 2 = 200, while Top on
            // page one is unscaled.
            assertEquals(listOf("Top 1:72,100", "Scaled 2:100,200"), found)
            // The link on page two goes to page one.
            val link = pdf.getPage(1).annotations.filterIsInstance<PDAnnotationLink>().first()
            // retrievePageNumber is 0-based, so 0 is page one.
            assertEquals(0, ((link.action as PDActionGoTo).destination as PDPageDestination).retrievePageNumber())
        }
    }
}
