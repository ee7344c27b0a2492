/*
 * Checks that colorgroup values give the right colour for the current light or dark mode, both
 * when a rectangle control paints them and when named colours are looked up. Each test opens a
 * colortestscreen in light mode, sets colours, then flips the system night mode through
 * UiModeManager and reads the colours again, either from a recording canvas or from tocolor.
 */
package com.privora.android

import android.app.UiModeManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ColorgroupTest {

    /** Records the colour of every rectangle a view paints, in order. */
    private class paintrecorder : Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
        /**
         * Filled in call order, so the list shows which colour was painted first.
         */
        val colors = mutableListOf<Int>()
        /**
         * Only drawRect is captured; other draw calls the control makes leave no entry. The
         * backing bitmap is 100 by 60, the same size the test gives the rectangle.
         */
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            colors.add(paint.color)
        }
    }

    /**
     * The assertions read colours again after this call, so they expect a lookup to follow the
     * current mode rather than a value taken earlier.
     */
    private fun setDarkMode(dark: Boolean) {
        val ui = mobileapplication.appContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        ui.nightMode = if (dark) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO
    }

    private fun openScreen(): colortestscreen {
        // Each test starts in light mode, whatever mode was set before.
        setDarkMode(false)
        val screen = Robolectric.buildActivity(colortestscreen::class.java).setup().get()
        // Runs pending main-looper work so the screen's setup has finished before controls are
        // added.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun paintedColors(rect: mobilerectangle): List<Int> {
        val canvas = paintrecorder()
        rect.draw(canvas)
        return canvas.colors
    }

    @Test
    fun rectangleOnScreenPaintsTheLightOrDarkColourOfItsGroup() {
        val screen = openScreen()
        val light = Int.rgb(200.invoke(), 30.invoke(), 40.invoke())
        val dark = Int.rgb(20.invoke(), 60.invoke(), 220.invoke())
        val rect = mobilerectangle()
        screen.addcontrol(rect)
        // Gives the rectangle a 100 by 60 frame directly, so draw has an area to paint without a
        // layout pass.
        rect.layout(0, 0, 100, 60)
        rect.fillcolor = colorgroup(light, dark)
        // A colorgroup built from a single colour, so the border stays green in both modes.
        rect.bordercolor = colorgroup(Int.green)

        // Fill first, then the border drawn over its edge.
        assertEquals(listOf(light, Int.green), paintedColors(rect))

        // Only the mode changes; the same rectangle and groups must now paint the dark fill.
        setDarkMode(true)
        assertEquals(listOf(dark, Int.green), paintedColors(rect))
    }

    @Test
    fun namedColoursResolveThroughAppSystemAndBuiltInNames() {
        val screen = openScreen()

        // The four text names take the mode prefix and come from the app's colour resources.
        val primary = colorgroup("primary_text".invoke())
        // In light mode primary_text resolves to the light_bg_dark_primary_text resource.
        assertEquals(ContextCompat.getColor(screen, R.color.light_bg_dark_primary_text), primary.tocolor())
        assertEquals(ContextCompat.getColor(screen, R.color.accent), colorgroup("accent".invoke()).tocolor())
        setDarkMode(true)
        // The same colorgroup object, read again after the switch, now gives the dark_bg_light_
        // resource, so tocolor resolves the name when it is called.
        assertEquals(ContextCompat.getColor(screen, R.color.dark_bg_light_primary_text), primary.tocolor())

        // A name the app lacks is looked up in Android's colours, then among the built-in names.
        assertEquals(ContextCompat.getColor(screen, android.R.color.holo_red_dark), colorgroup("holo_red_dark".invoke()).tocolor())
        // orangeColor is expected to come from the built-in names and equal Int.orange.
        assertEquals(Int.orange, colorgroup("orangeColor".invoke()).tocolor())
        // A name found in none of the three places raises invalidargumentexception.
        assertThrows(invalidargumentexception::class.java) { colorgroup("noSuchColor".invoke()).tocolor() }
    }
}
