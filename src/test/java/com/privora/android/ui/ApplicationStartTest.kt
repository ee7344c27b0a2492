/*
 * Checks mobileapplication's process-wide state under Robolectric: the instance it returns, the
 * current screen, the Opening event, and the flags set by configuration changes. Those flags are
 * static fields, so the configuration test resets both before comparing.
 */
package com.privora.android

import android.content.res.Configuration
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The runtime's own mobileapplication, as robolectric.properties names it for every test.
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
	private fun app() = RuntimeEnvironment.getApplication() as mobileapplication

	@Test
	fun applicationStartsWithoutScreenAndOpensOnce() {
		// appInstance returns the same object that Robolectric created as the application.
		assertSame(app(), mobileapplication.appInstance())
		// No screen has been opened yet.
		try {
			mobileapplication.currentActivity()
			fail("currentActivity() without a screen")
		} catch (_: IllegalStateException) {
		}

		// The hook is attached before any screen exists, so a count of one shows that only the
		// first screen raises Opening.
		var openings = 0
		app().hook_opening { openings++ }
		val first = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val second = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		// Every screen's onCreate asks, but the app's Opening event fires once.
		assertEquals(1, openings)
		// The screen created last is the current one.
		assertSame(second, mobileapplication.currentActivity())
		assertTrue(first !== second)
	}

	@Test
	fun configurationChangesRaiseTheAppWideFlags() {
		mobileapplication.hasAppearanceChanged = false
		mobileapplication.hasAccessibilityFontSizeChanged = false
		// Each step works on a copy, so the resources' own configuration object is never altered.
		val config = Configuration(app().resources.configuration)

		// The same configuration again changes nothing.
		app().onConfigurationChanged(Configuration(config))
		assertFalse(mobileapplication.hasAppearanceChanged)
		assertFalse(mobileapplication.hasAccessibilityFontSizeChanged)

		val night = Configuration(config)
		// Clears the night bits of uiMode and sets them to yes, leaving the other bits as they
		// were. Only the appearance changes, so only that flag rises.
		night.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
		app().onConfigurationChanged(night)
		assertTrue(mobileapplication.hasAppearanceChanged)
		assertFalse(mobileapplication.hasAccessibilityFontSizeChanged)

		val larger = Configuration(night)
		// Scaling fontScale by 1.3, for example from 1.0 to 1.3, raises the font flag and records
		// the new scale; the tolerance allows for float rounding.
		larger.fontScale = config.fontScale * 1.3f
		app().onConfigurationChanged(larger)
		assertTrue(mobileapplication.hasAccessibilityFontSizeChanged)
		assertEquals(config.fontScale * 1.3f, mobileapplication.currentAccessibilityFontScale, 0.0001f)
	}
}
