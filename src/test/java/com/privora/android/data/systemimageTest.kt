package com.privora.android

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class systemimageTest {

    @Test
    fun systemImageShowsItsPlaceholderInTheRequestedColourAndSize() {
        val red = Color.rgb(255, 0, 0)
        val pic = picture.systemimage("play".invoke(), 36.invoke(), red)!!
        assertEquals(36, pic.width.toInt())
        assertEquals(36, pic.height.toInt())
        val bmp = pic.getBitmap
        assertEquals(red, bmp.getPixel(bmp.width / 2, bmp.height / 2))
        // The shape leaves the corners clear, so the placeholder shows as a shape.
        assertEquals(0, Color.alpha(bmp.getPixel(0, 0)))
    }

    @Test
    fun systemImageNameRulesAndFallback() {
        // Dashes in a name stand for underscores, in any letter case.
        assertNotNull(picture.systemimage("Chevron-Left".invoke(), 24.invoke(), Color.BLACK))
        // An unknown name gives the fallback picture.
        val fallback = picture(1.invoke(), 1.invoke())
        assertSame(fallback, picture.systemimage("no-such-icon".invoke(), 24.invoke(), Color.BLACK, fallback))
        // Sizes below one whole unit are rejected.
        assertThrows(invalidargumentexception::class.java) {
            picture.systemimage("play".invoke(), xojonumber(0.5), Color.BLACK)
        }
    }
}
