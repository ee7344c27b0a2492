/*
 * Saves pictures to files and to data and opens them again, then uses an image viewer, a PDF
 * viewer, a sound and a movie player on a running examplescreen. The screen is built before each
 * test, and each control is added to it before use. idle runs pending main-looper work, which the
 * PDF viewer's text needs before it is read. The media files hold 16 zero bytes, so playback state
 * is what Robolectric's MediaPlayer and VideoView shadows report.
 */
package com.privora.android

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import com.privora.android.example.examplescreen
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource

/** Pictures saved and opened, and the viewers and players on a running screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaJobsTest {
	private lateinit var screen: examplescreen

	@Before
	fun openScreen() {
		screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
	}

	/**
	 * Runs everything queued on the main looper.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	private fun file(name: String): folderitem = specialfolder.documents!!.child(xojostring(name))!!

	/**
	 * A 20 by 10 picture, red on the left 10 units and blue on the right, so x 2 and x 17 each
	 * sample one half.
	 */
	private fun halves(): picture {
		val p = picture(20(), 10())
		p.graphics.drawingcolor = Color.RED
		p.graphics.fillrectangle(0(), 0(), 10(), 10())
		p.graphics.drawingcolor = Color.BLUE
		p.graphics.fillrectangle(10(), 0(), 10(), 10())
		return p
	}

	/**
	 * Allows a difference under 20 in red and blue, for JPEG's lossy colours.
	 */
	private fun near(expected: Int, actual: Int) =
		Math.abs(Color.red(expected) - Color.red(actual)) < 20 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 20

	@Test
	fun pictureSavedAsPngAndJpegOpensAgain() {
		val png = file("halves.png")
		// PNG keeps colours exactly, so the reopened pixels are compared with ==.
		halves().save(png, picture.formats.png)
		val opened = picture.open(png)!!
		assertEquals(20, opened.width.toInt())
		assertEquals(Color.RED, opened.rgbsurface.pixel(2(), 5()))
		assertEquals(Color.BLUE, opened.rgbsurface.pixel(17(), 5()))

		val jpg = file("halves.jpg")
		// JPEG at qualityhigh is still lossy, so its colours go through near.
		halves().save(jpg, picture.formats.jpeg, picture.qualityhigh)
		val fromJpeg = picture.open(jpg)!!
		assertTrue(near(Color.RED, fromJpeg.rgbsurface.pixel(2(), 5())))
		assertTrue(near(Color.BLUE, fromJpeg.rgbsurface.pixel(17(), 5())))

		// todata and fromdata round-trip through a memory block without a file.
		val fromData = picture.fromdata(halves().todata(picture.formats.png))!!
		assertEquals(Color.BLUE, fromData.rgbsurface.pixel(17(), 5()))
	}

	@Test
	fun imageViewerOnAScreenShowsThePicture() {
		val viewer = mobileimageviewer()
		viewer.left = 10(); viewer.top = 10(); viewer.width = 100(); viewer.height = 50()
		screen.addcontrol(viewer)
		var pressed = 0
		// The handler is hooked before the click; setting image gives the viewer a BitmapDrawable
		// with red on the left and blue on the right.
		viewer.hook_pressed { pressed++ }
		viewer.image = halves()
		val shown = (viewer.drawable as BitmapDrawable).bitmap
		assertEquals(Color.RED, shown.getPixel(1, shown.height / 2))
		assertEquals(Color.BLUE, shown.getPixel(shown.width - 2, shown.height / 2))
		// performClick fires the pressed handler once.
		viewer.performClick()
		assertEquals(1, pressed)
	}

	@Test
	fun pdfViewerOpensAPdfFile() {
		val pdf = file("letter.pdf")
		// Builds a one-page PDF with PdfBox holding one line of Helvetica text and saves it to the
		// documents file.
		PDDocument().use { doc ->
			val page = PDPage()
			doc.addPage(page)
			PDPageContentStream(doc, page).use { cs ->
				cs.beginText(); cs.setFont(PDType1Font.HELVETICA, 12f); cs.newLineAtOffset(72f, 700f)
				cs.showText("Dear reader"); cs.endText()
			}
			doc.save(pdf.File())
		}
		val viewer = mobilepdfviewer()
		screen.addcontrol(viewer)
		viewer.document = pdf
		// Lets queued main-looper work finish before content is read.
		idle()
		assertEquals("Dear reader", viewer.content.toString().trim())
	}

	@Test
	fun soundLoadedFromAFilePlaysThroughTheMediaPlayer() {
		val f = file("ding.mp3")
		f.File().writeBytes(ByteArray(16))
		// Registers the file's URI with ShadowMediaPlayer as 1000 ms long, with no preparation
		// delay, so the sound's player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mobileapplication.appContext(), Uri.fromFile(f.File())), ShadowMediaPlayer.MediaInfo(1000, 0))
		val s = sound.open(f)
		s.volume = 50()
		s.pan = -(30())
		// play, stop and playlooping each switch isplaying, and playlooping starts again after a
		// stop.
		s.play()
		assertTrue(s.isplaying())
		s.stop()
		assertFalse(s.isplaying())
		s.playlooping()
		assertTrue(s.isplaying())
	}

	@Test
	fun moviePlayerOnAScreenPlaysAMovie() {
		val f = file("clip.mp4")
		f.File().writeBytes(ByteArray(16))
		val player = mobilemovieplayer()
		screen.addcontrol(player)
		val events = ArrayList<String>()
		player.hook_playbackstarted { events.add("started") }
		player.hook_playbackpaused { events.add("paused") }
		// Assigning the movie hands the file's URI to the player's VideoView, which the shadow
		// records.
		player.movie = movie.open(f)
		val shadow: ShadowVideoView = shadowOf(player)
		assertEquals(Uri.fromFile(f.File()).toString(), shadow.videoURIString)
		// play and pause set the view's state and fire the started and paused hooks in that order.
		player.play()
		assertEquals(ShadowVideoView.START, shadow.currentVideoState)
		player.pause()
		assertEquals(ShadowVideoView.PAUSE, shadow.currentVideoState)
		assertEquals(listOf("started", "paused"), events)
	}
}
