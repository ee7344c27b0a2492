@file:JvmName("ExampleMain")

package com.privora.android.example

import android.os.Looper
import com.privora.android.mobileapplication
import com.privora.android.mobilebutton
import com.privora.android.mobilelabel
import com.privora.android.mobileswitch
import com.privora.android.mobiletextfield
import com.privora.android.mobileuicontrol
import com.privora.android.invoke
import com.privora.android.pdfdocument
import com.privora.android.picture
import com.privora.android.specialfolder
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the example app in the host: Robolectric creates exampleapp as Android would, opens
 * examplescreen, and what the screen shows is printed; then the app saves a two-page PDF, which is
 * read back with pdfbox-android. Run through main() below (see example/README.md); it is not one of
 * the project's tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class examplestart {
	@Test
	fun start() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		shadowOf(Looper.getMainLooper()).idle()
		val app = mobileapplication.appInstance() as exampleapp
		println("Application: ${app.javaClass.simpleName} (Opening event ${if (app.opened) "raised" else "not raised"})")
		println("Current screen: ${mobileapplication.currentActivity().javaClass.simpleName}")
		println("Title: ${screen.title}")
		for (v in screen.controls()) {
			val c = v.variantvalue as mobileuicontrol
			println("  " + describe(c))
		}
		savePdf()
	}

	// Two pages of text, a line and a picture, saved to the app's documents folder and read back.
	private fun savePdf() {
		val doc = pdfdocument()
		val g = doc.graphics
		g.drawtext("Example, page one"(), 72(), 100())
		g.drawline(72(), 110(), 300(), 110())
		val photo = picture(16(), 16())
		photo.graphics.fillrectangle(0(), 0(), 16(), 16())
		g.drawpicture(photo, 72(), 130())
		g.nextpage()
		g.drawtext("Example, page two"(), 72(), 100())
		val f = specialfolder.documents!!.child("example.pdf"())!!
		doc.save(f)
		PDDocument.load(f.File()).use { pdf ->
			println("Saved ${f.name}: ${pdf.numberOfPages} pages")
			println(PDFTextStripper().getText(pdf).trim())
		}
	}

	private fun describe(c: mobileuicontrol): String {
		val where = "at ${c.left},${c.top} size ${c.width}x${c.height}"
		return when (c) {
			is mobilelabel -> "Label ${c.name}: \"${c.text}\" $where"
			is mobiletextfield -> "TextField ${c.name}: \"${c.text}\" (hint \"${c.hint}\") $where"
			is mobileswitch -> "Switch ${c.name}: ${if (c.value) "on" else "off"} $where"
			is mobilebutton -> "Button ${c.name}: \"${c.caption}\" $where"
			else -> "${c.javaClass.simpleName} ${c.name} $where"
		}
	}
}

fun main() {
	// As the project's tests run (pom.xml, surefire): Robolectric instruments android-all itself.
	if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false")
	}
	val result = JUnitCore().run(examplestart::class.java)
	for (f in result.failures) {
		System.err.println(f.trace)
	}
	System.exit(if (result.wasSuccessful()) 0 else 1)
}
