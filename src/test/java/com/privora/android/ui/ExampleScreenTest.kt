package com.privora.android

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
import org.robolectric.annotation.Config

// Issue 4: the example app starts through Android and its screen becomes the current one.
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
}
