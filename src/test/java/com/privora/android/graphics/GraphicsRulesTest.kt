/*
 * Checks the rules that drawing rests on: saved and restored graphics state, dashes, clipping and
 * clearing, masks, scale-factor pictures, file and data errors, font sizing and metrics, path
 * geometry, scaled picture drawing and text block sizing. As in the drawing tests, each test first
 * sets up an examplescreen and samples pixels through at, which maps a picture unit to the centre
 * of its block in the possibly larger bitmap. Error cases expect unsupportedoperationexception for
 * unusable formats or sizes and nilobjectexception for null arguments. Files or data that hold no
 * picture give a null result.
 */
package com.privora.android

import android.graphics.Color
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Rules and error paths that drawing, pictures and fonts rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GraphicsRulesTest {
	@Before
	fun openScreen() {
		Robolectric.buildActivity(examplescreen::class.java).setup()
	}

	/**
	 * Same sampling as in the drawing tests: a 60-unit picture on 120 pixels has scale 2, so unit
	 * (5, 5) is read at pixel (11, 11).
	 */
	private fun at(p: picture, x: Int, y: Int): Int {
		val bmp = p.GetPic()
		val scale = bmp.width / p.width.toInt()
		return bmp.getPixel(x * scale + scale / 2, y * scale + scale / 2)
	}

	/**
	 * Resolves a name in the documents folder; the file need not exist yet.
	 */
	private fun file(name: String): folderitem = specialfolder.documents!!.child(xojostring(name))!!

	@Test
	fun restoreStateBringsBackColourPenBrushAndShadow() {
		val p = picture(60(), 20())
		val g = p.graphics
		g.drawingcolor = Color.RED
		// savestate captures the red colour and the defaults in force at that point, and
		// restorestate undoes every change made after it.
		g.savestate()
		g.drawingcolor = Color.BLUE
		g.pensize = 4()
		g.shadowbrush = shadowbrush(5(), 5(), Color.BLACK, 1())
		g.brush = lineargradientbrush(point(0(), 0()), point(10(), 0()),
			pair(xojovariant(xojonumber(0.0)), xojovariant(Color.GREEN)), pair(xojovariant(xojonumber(1.0)), xojovariant(Color.GREEN)))
		g.restorestate()
		assertEquals(Color.RED, g.drawingcolor)
		// The pen goes back to 1, and the shadow and brush go back to null, because those were
		// their values at savestate.
		assertEquals(1.0, g.pensize.toDouble(), 0.0)
		assertNull(g.shadowbrush)
		assertNull(g.brush)
		// The fill uses the restored red rather than the green gradient, and casts no shadow.
		g.fillrectangle(0(), 0(), 10(), 10())
		assertEquals(Color.RED, at(p, 5, 5))
		// No shadow is cast below and right of the rectangle.
		assertEquals(0, at(p, 12, 12))
	}

	@Test
	fun lineDashClipAndClear() {
		val p = picture(60(), 40())
		val g = p.graphics
		g.pensize = 2()
		// Dash lengths are multiples of the pen size: 5 and 5 at pen size 2 give 10 drawn, 10 left.
		g.linedash(xojoarray<xojonumber>().apply { add(5()); add(5()) })
		g.drawline(0(), 5(), 60(), 5())
		// At pen 2 the first dash covers 0..9, the gap 10..19 and the next dash 20..29, so x 5, 15
		// and 25 read drawn, empty and drawn.
		assertEquals(listOf(true, false, true), listOf(5, 15, 25).map { Color.alpha(at(p, it, 5)) > 0 })
		// Only a nil dash array turns dashes off.
		g.linedash(null)
		g.drawline(0(), 10(), 60(), 10())
		assertTrue(Color.alpha(at(p, 15, 10)) > 0)

		g.drawingcolor = Color.RED
		g.fillrectangle(0(), 20(), 60(), 20())
		// clearrectangle makes the left 10 units transparent rather than painting a colour.
		g.clearrectangle(0(), 20(), 10(), 20())
		assertEquals(0, at(p, 5, 30))
		// The clip allows only x 20..29, so the blue fill lands at 25 while 15 and 35 keep the
		// earlier red.
		g.cliptorectangle(20(), 20(), 10(), 20())
		g.drawingcolor = Color.BLUE
		g.fillrectangle(0(), 20(), 60(), 20())
		assertEquals(Color.RED, at(p, 15, 30))
		assertEquals(Color.BLUE, at(p, 25, 30))
		assertEquals(Color.RED, at(p, 35, 30))
	}

	@Test
	fun maskKeepsBlackAndRemovesWhite() {
		val m = picture(10(), 10())
		m.graphics.drawingcolor = Color.WHITE
		m.graphics.fillrectangle(0(), 0(), 10(), 10())
		m.graphics.drawingcolor = Color.BLACK
		m.graphics.fillrectangle(0(), 0(), 5(), 10())
		val p = picture(10(), 10())
		p.graphics.drawingcolor = Color.RED
		p.graphics.fillrectangle(0(), 0(), 10(), 10())
		// The mask's left half is black and its right half white, so the red stays on the left and
		// the right turns fully transparent.
		p.applymask(m)
		assertEquals(Color.RED, at(p, 2, 5))
		assertEquals(0, Color.alpha(at(p, 8, 5)))
		// A 5 by 5 mask for a 10 by 10 picture is refused.
		assertThrows(unsupportedoperationexception::class.java) { p.applymask(picture(5(), 5())) }
	}

	@Test
	fun pictureFromAScaleFactorTakesDrawing() {
		// After filling, pixel (1, 1) of the bitmap of a 10 by 10 picture at scale factor 2 is
		// red, so drawing reaches its bitmap.
		val p = picture.fromscalefactor(10(), 10(), 2())!!
		p.graphics.drawingcolor = Color.RED
		p.graphics.fillrectangle(0(), 0(), 10(), 10())
		assertEquals(Color.RED, p.GetPic().getPixel(1, 1))
	}

	@Test
	fun pictureFileAndDataErrors() {
		val p = picture(4(), 4())
		// An unsupported format is refused before the file is made.
		val bmp = file("never.bmp")
		// Saving as bmp throws before the file exists, as the exists check after it confirms.
		assertThrows(unsupportedoperationexception::class.java) { p.save(bmp, picture.formats.bmp) }
		assertFalse(bmp.exists)
		assertThrows(nilobjectexception::class.java) { p.save(null, picture.formats.png) }
		assertThrows(nilobjectexception::class.java) { picture.open(null) }
		// A file that holds no picture opens as nil, and so does data that is no picture.
		val text = file("notes.txt")
		// Text written straight through File() is something open must answer with null.
		text.File().writeText("not a picture")
		assertNull(picture.open(text))
		assertNull(picture.fromdata(memoryblock(xojostring("not a picture"))))
		// An empty memoryblock throws, unlike other non-picture data, which gives null.
		assertThrows(unsupportedoperationexception::class.java) { picture.fromdata(memoryblock(0())) }
	}

	@Test
	fun textOfAFontOfSizeZeroStandsOnTheBaselineAndSpacingWidensIt() {
		val p = picture(200(), 60())
		val g = p.graphics
		// A font of size 0 draws at 14 points.
		g.font = font.systemfont()
		g.drawingcolor = Color.BLACK
		g.drawtext(xojostring("HHHH"), 10(), 40())
		val inked = (0 until 60).filter { y -> (10 until 100).any { x -> Color.alpha(at(p, x, y)) > 128 } }
		// At 14 points the capitals' tops fall around y 26..34 and their feet rest on the baseline
		// at 40.
		assertTrue("rows $inked", inked.isNotEmpty() && inked.first() in 26..34 && inked.last() in 37..41)
		assertEquals(14.0, g.textheight().toDouble(), 0.01)

		val plain = g.textwidth(xojostring("HHHH"))
		// characterspacing reads back as set and widens the measured text.
		g.characterspacing = 10()
		assertEquals(10, g.characterspacing.toInt())
		assertTrue(g.textwidth(xojostring("HHHH")) > plain)
	}

	@Test
	fun fontMetricsArePositiveDistances() {
		val f = font.systemfont(20())!!
		assertTrue(f.ascent > 0())
		assertTrue(f.descent > 0())
		// lineheight may fall short of ascent plus descent by less than one unit, but no more.
		assertTrue(f.lineheight > f.ascent + f.descent - 1())
		assertThrows(nilobjectexception::class.java) { font(null as folderitem?, 12()) }
		// Null for a font file or for the graphics font each throws nilobjectexception.
		assertThrows(nilobjectexception::class.java) { picture(4(), 4()).graphics.font = null }
	}

	@Test
	fun pathBoundsAndContainment() {
		val path = graphicspath()
		// A rectangle at (10, 10) of 20 by 10, so the bounds give back those four numbers and (35,
		// 15), right of x 30, is outside.
		path.addrectangle(10(), 10(), 20(), 10())
		assertTrue(path.isrectangle)
		val b = path.bounds()
		assertEquals(listOf(10.0, 10.0, 20.0, 10.0), listOf(b.left, b.top, b.width, b.height).map { it.toDouble() })
		assertTrue(path.contains(15(), 15()))
		assertFalse(path.contains(35(), 15()))
		// An empty path contains no point.
		assertFalse(graphicspath().contains(0(), 0()))
		// The path's bounds seen from a frame at (5, 5) keep their own size.
		val local = rect(5(), 5(), 100(), 100()).localrect(b)
		assertEquals(listOf(5.0, 5.0, 20.0, 10.0), listOf(local.left, local.top, local.width, local.height).map { it.toDouble() })
		// A full turn either way is the whole circle.
		for (ccw in listOf(false, true)) {
			val arc = graphicspath()
			// Centre (20, 20) and radius 10 from angle 0 through 2π give bounds 10..30 on both
			// axes once rounded.
			arc.addarc(20(), 20(), 10(), 0(), xojonumber(2 * Math.PI), ccw)
			val a = arc.bounds()
			assertEquals(listOf(10.0, 10.0, 20.0, 20.0), listOf(a.left, a.top, a.width, a.height).map { Math.round(it.toDouble()).toDouble() })
		}
	}

	@Test
	fun drawnPictureIsScaledWholeAndAKeptSurfaceSeesLaterDrawing() {
		val src = picture(10(), 10())
		src.graphics.drawingcolor = Color.RED
		src.graphics.fillrectangle(0(), 0(), 5(), 10())
		src.graphics.drawingcolor = Color.BLUE
		src.graphics.fillrectangle(5(), 0(), 5(), 10())
		val p = picture(60(), 30())
		// The surface is taken before drawing, yet it sees the blue drawn later.
		val s = p.rgbsurface
		// The 10-unit source is stretched into 40 by 20 at (10, 5): red fills x 10..29 and blue x
		// 30..49, so x 15, 45 and 55 read red, blue and empty.
		p.graphics.drawpicture(src, 10(), 5(), 40(), 20())
		assertEquals(listOf(Color.RED, Color.BLUE, 0), listOf(15, 45, 55).map { at(p, it, 20) })
		assertEquals(Color.BLUE, s.pixel(45(), 20()))
	}

	@Test
	fun drawnPictureWithOnlyASourceWidthShowsThatPartScaled() {
		val src = picture(10(), 10())
		src.graphics.drawingcolor = Color.RED
		src.graphics.fillrectangle(0(), 0(), 5(), 10())
		src.graphics.drawingcolor = Color.BLUE
		src.graphics.fillrectangle(5(), 0(), 5(), 10())
		val p = picture(60(), 30())
		// The last three arguments pick source x 0, y 0 and width 5, the red half only; stretched
		// over 40 units, it turns both x 15 and x 30 red.
		p.graphics.drawpicture(src, 10(), 5(), 40(), 10(), 0(), 0(), 5())
		assertEquals(listOf(Color.RED, Color.RED), listOf(15, 30).map { at(p, it, 10) })
	}

	@Test
	fun textBlockWithOnlyAHeightLimitIsDrawn() {
		val p = picture(100(), 60())
		p.graphics.drawingcolor = Color.BLACK
		// Width -1 puts no limit on the width while 40 caps the height; the check only needs some
		// ink in the block area.
		p.graphics.drawtextblock(xojostring("HH"), 10(), 10(), -1(), 40())
		assertTrue((10 until 50).any { y -> (10 until 60).any { x -> Color.alpha(at(p, x, y)) > 128 } })
	}

	@Test
	fun textBlockSizeWithoutLimitsIsOneLineAsWideAsTheText() {
		val g = picture(10(), 10()).graphics
		// With both limits at -1 the text stays on one line: it is as wide as textwidth, within 1,
		// and as tall as a one-letter block.
		val block = g.textblocksize(xojostring("Hello, world"), -1(), -1())
		assertEquals(g.textwidth(xojostring("Hello, world")).toDouble(), block.width.toDouble(), 1.0)
		assertEquals(g.textblocksize(xojostring("H"), -1(), -1()).height.toDouble(), block.height.toDouble(), 0.01)
	}
}
