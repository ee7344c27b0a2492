/*
 * Draws on the graphics of fresh pictures the way an app would and reads the pixels back to check
 * where shapes, text, gradients, shadows and direct pixel writes land. Each test first sets up an
 * examplescreen activity. The at helper turns a point in picture units into the centre of the
 * matching block of bitmap pixels, since the backing bitmap can be larger than the picture by a
 * whole scale factor. Solid fills are compared exactly, and gradient blends are compared through
 * near.
 */
package com.privora.android

import android.graphics.Color
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Drawing on a new picture's graphics, as a program does, and reading the pixels back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingJobsTest {
	private val red = Color.RED
	private val blue = Color.BLUE

	@Before
	fun openScreen() {
		// Sets up an examplescreen activity before each test, so drawing runs with a live screen
		// in place.
		Robolectric.buildActivity(examplescreen::class.java).setup()
	}

	/** The colour at a point given in the picture's own units. */
	private fun at(p: picture, x: Int, y: Int): Int {
		val bmp = p.GetPic()
		// The scale is the integer ratio of bitmap to picture width; a 100-unit picture on 300
		// pixels gives 3, so unit (20, 20) is sampled at pixel (61, 61), the middle of its 3 by 3
		// block.
		val scale = bmp.width / p.width.toInt()
		return bmp.getPixel(x * scale + scale / 2, y * scale + scale / 2)
	}

	/**
	 * Allows a difference under 8 in red and blue only; green is not compared, which is enough for
	 * red-to-blue gradients.
	 */
	private fun near(expected: Int, actual: Int) =
		Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8

	/**
	 * Builds a gradient stop as a pair of a position along the gradient and a colour.
	 */
	private fun stop(position: Double, color: Int) = pair(xojovariant(xojonumber(position)), xojovariant(color))

	@Test
	fun linesRectanglesOvalsAndPathsLandWhereDrawn() {
		val p = picture(100(), 100())
		val g = p.graphics
		g.drawingcolor = red
		// Fills units 10 to 29 on both axes, so (20, 20) is red and (35, 20) stays transparent
		// (0).
		g.fillrectangle(10(), 10(), 20(), 20())
		g.drawingcolor = blue
		g.pensize = 2()
		// A pen of 2 along y 50 covers (30, 50).
		g.drawline(0(), 50(), 99(), 50())
		// The oval spans 60 to 90, so its centre (75, 75) is blue.
		g.filloval(60(), 60(), 30(), 30())
		g.drawingcolor = Color.GREEN
		// drawrectangle strokes only the outline: its left edge at x 40 is green while (60, 20)
		// inside stays empty.
		g.drawrectangle(40(), 5(), 50(), 30())

		val path = graphicspath()
		// A triangle from (10, 70) to (40, 70) to (10, 95); (15, 75) lies inside and (35, 90) lies
		// outside the slanted edge, which crosses y 90 at x 16.
		path.movetopoint(10(), 70())
		path.addlinetopoint(40(), 70())
		path.addlinetopoint(10(), 95())
		g.drawingcolor = Color.BLACK
		g.fillpath(path, true)

		assertEquals(red, at(p, 20, 20))
		assertEquals(0, at(p, 35, 20))
		assertEquals(blue, at(p, 30, 50))
		assertEquals(blue, at(p, 75, 75))
		// The oval leaves its bounding box's corners clear.
		assertEquals(0, at(p, 61, 61))
		assertEquals(Color.GREEN, at(p, 40, 20))
		assertEquals(0, at(p, 60, 20))
		assertEquals(Color.BLACK, at(p, 15, 75))
		assertEquals(0, at(p, 35, 90))
		// contains checks the path's own geometry, without pixels.
		assertTrue(path.contains(15(), 75()))
	}

	@Test
	fun textWithAFontIsDrawnAboveItsBaseline() {
		val p = picture(200(), 60())
		val g = p.graphics
		g.font = font.boldsystemfont(30())
		g.drawingcolor = Color.BLACK
		g.drawtext(xojostring("HHHH"), 10(), 40())
		// Collects each row y that has a pixel with alpha over 128 anywhere from x 10 to 99, that
		// is, the rows the text inked.
		val inked = (0 until 60).filter { y -> (10 until 100).any { x -> Color.alpha(at(p, x, y)) > 128 } }
		assertTrue(inked.isNotEmpty())
		// Capital letters stand on the baseline at y = 40 and reach up about two thirds of the size.
		assertTrue("rows $inked", inked.first() in 12..25 && inked.last() in 36..41)
		// Four letters measure wider than two.
		assertTrue(g.textwidth(xojostring("HHHH")) > g.textwidth(xojostring("HH")))
	}

	@Test
	fun linearAndRadialGradientBrushesFromTheirStops() {
		val p = picture(100(), 100())
		val g = p.graphics
		// A horizontal gradient from red at x 0 to blue at x 100; at x 50 both red and blue should
		// sit in 100..155.
		g.brush = lineargradientbrush(point(0(), 0()), point(100(), 0()), stop(0.0, red), stop(1.0, blue))
		g.fillrectangle(0(), 0(), 100(), 40())
		assertTrue(near(red, at(p, 0, 20)))
		assertTrue(near(blue, at(p, 99, 20)))
		val mid = at(p, 50, 20)
		assertTrue(Color.red(mid) in 100..155 && Color.blue(mid) in 100..155)

		// A radial gradient centred at (50, 70) from radius 0 to 30: the centre is red, and (5,
		// 95), about 52 units away, lies past the end radius and gets plain blue.
		g.brush = radialgradientbrush(point(50(), 70()), point(50(), 70()), 0(), 30(), stop(0.0, red), stop(1.0, blue))
		g.fillrectangle(0(), 40(), 100(), 60())
		assertTrue(near(red, at(p, 50, 70)))
		assertEquals(blue, at(p, 5, 95))
	}

	@Test
	fun shadowBrushCastsAShadowAtItsOffset() {
		val p = picture(60(), 60())
		val g = p.graphics
		// Offsets the shadow by 8 units right and down, so the square at 10..29 casts onto 18..37:
		// (34, 34) is dark and opaque, and (45, 45) is past it.
		g.shadowbrush = shadowbrush(8(), 8(), Color.BLACK, 1())
		g.drawingcolor = red
		g.fillrectangle(10(), 10(), 20(), 20())
		assertEquals(red, at(p, 15, 15))
		val shadow = at(p, 34, 34)
		assertTrue(Color.alpha(shadow) > 200 && Color.red(shadow) < 40)
		assertEquals(0, at(p, 45, 45))
		// Without a shadow brush nothing is cast.
		g.shadowbrush = null
		// With a shadow, this square at 40..49 would darken 48..57 across and 18..27 down, which
		// includes (52, 22).
		g.fillrectangle(40(), 10(), 10(), 10())
		assertEquals(0, at(p, 52, 22))
	}

	@Test
	fun rgbSurfaceReadsAndWritesThePicturesPixels() {
		val p = picture(20(), 20())
		p.graphics.drawingcolor = red
		p.graphics.fillrectangle(0(), 0(), 10(), 20())
		// A write through rgbsurface shows up in the bitmap that at reads, so both use the same
		// pixels.
		val s = p.rgbsurface
		assertEquals(red, s.pixel(5(), 5()))
		assertEquals(0, s.pixel(15(), 5()))
		s.pixel(15(), 5(), blue)
		assertEquals(blue, s.pixel(15(), 5()))
		assertEquals(blue, at(p, 15, 5))
	}
}
