package com.privora.android

import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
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
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aTemplateRebuildsTheDocumentItWasTakenFrom() {
        val doc = pdfdocument()
        doc.title = "Kept title"()
        doc.graphics.drawtext("Hello, template"(), 72(), 100())
        doc.graphics.fillrectangle(72(), 130(), 120(), 60())
        doc.graphics.drawpicture(picture(16(), 16()), 220(), 130())
        doc.addannotation("A note"(), 72(), 300())
        // A line has no template action; it only must not stop the template.
        doc.addline(pdfline("A line"(), point(300(), 400()), point(400(), 500())))
        doc.graphics.nextpage()
        doc.graphics.drawtext("Page two"(), 72(), 100())
        val json = doc.template()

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
            assertEquals(1, page.resources.xObjectNames.toList().size)
            assertEquals(listOf("A note"), page.annotations.map { it.contents })
        }
    }
}
