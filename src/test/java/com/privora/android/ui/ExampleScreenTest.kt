package com.privora.android

import android.os.Looper
import android.view.View
import com.privora.android.example.exampleapp
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

// The example app starts through Android and its screen becomes the current one.
@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class ExampleScreenTest {
	@Test
	fun exampleScreenStartsUnderTheApplication() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val app = RuntimeEnvironment.getApplication()

		assertSame(screen, mobileapplication.currentActivity())
		assertSame(app, mobileapplication.appContext())
		assertTrue((app as exampleapp).opened)
		assertEquals("Example", screen.title.toString())
		assertEquals(4, screen.controls().size)
		assertEquals("Hello, world", screen.greeting.text.toString())
	}

	// Two navigation-bar buttons don't take the place of the screen's control area.
	@Test
	fun exampleScreenWithTwoBarButtonsTakesControlsAndResumes() {
		// As in a freshly started app, the first generated view id is 1 (other tests have used some).
		(View::class.java.getDeclaredField("sNextGeneratedId").apply { isAccessible = true }.get(null) as AtomicInteger).set(1)
		val controller = Robolectric.buildActivity(examplescreen::class.java).setup()
		val screen = controller.get()
		val bar = screen.navigationtoolbar as mobilenavigationtoolbar
		bar.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Edit")))
		bar.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Share")))
		shadowOf(Looper.getMainLooper()).idle()
		val label = mobilelabel()
		screen.addcontrol(label)
		assertEquals(5, screen.controlcount.toInt())
		assertTrue(screen.controls().any { it.variantvalue === label })
		controller.pause().resume()
		assertSame(screen, mobileapplication.currentActivity())
	}
}
