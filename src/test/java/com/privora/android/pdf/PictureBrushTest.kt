package com.privora.android

import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureBrushTest {
    private val red = 0xFFFF0000.toInt()
    private val blue = 0xFF0000FF.toInt()

    @Before
    fun openScreen() {
        Robolectric.buildActivity(examplescreen::class.java).setup()
    }

    /** An 8x4 tile, red on its left half and blue on its right half. */
    private fun tile(): picture {
        val tile = picture(8(), 4())
        tile.graphics.drawingcolor = red
        tile.graphics.fillrectangle(0(), 0(), 4(), 4())
        tile.graphics.drawingcolor = blue
        tile.graphics.fillrectangle(4(), 0(), 4(), 4())
        return tile
    }

    /**
     * Fills a 32x4 picture with the tile in the given mode and returns the colours at x = 1 and 6
     * (inside the first tile) and 9 and 14 (inside the second), away from the halves' edges.
     */
    private fun filled(mode: picturebrush.modes): List<Int> {
        val target = picture(32(), 4())
        target.graphics.brush = picturebrush(tile(), mode)
        target.graphics.fillrectangle(0(), 0(), 32(), 4())
        val bitmap = target.GetPic()
        val scale = bitmap.width / 32
        return listOf(1, 6, 9, 14).map { bitmap.getPixel(it * scale, 2 * scale) }
    }

    @Test
    fun fillsAShapeWithThePictureTiledMirroredOrOnce() {
        assertEquals(listOf(red, blue, red, blue), filled(picturebrush.modes.tile))
        assertEquals(listOf(red, blue, blue, red), filled(picturebrush.modes.mirror))
        assertEquals(listOf(red, blue, 0, 0), filled(picturebrush.modes.default_))
    }

    @Test(expected = unsupportedoperationexception::class)
    fun padModeIsRefused() {
        picture(4(), 4()).graphics.brush = picturebrush(tile(), picturebrush.modes.pad)
    }
}
