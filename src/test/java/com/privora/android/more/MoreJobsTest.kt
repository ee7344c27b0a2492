/*
 * Drives the remaining controls and value classes under Robolectric: the HTML viewer, map
 * locations, motion sensors, the colour picker dialog, popup and button menus, progress controls,
 * a scrollable area, sets, seeded random numbers and locales. Tests that need a window open a
 * morescreen and add controls to it. They call idle after each action so that posted UI work and
 * event hooks have run before asserting. Events are captured into local lists through hook_
 * lambdas, so both what was raised and its order are checked. mobilemotion is shared process-wide,
 * so every test ends by stopping it.
 */
package com.privora.android

import android.content.DialogInterface
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.skydoves.colorpickerview.ColorPickerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

// The jobs of the remaining controls and classes, done as a compiled program of the language does them.
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {
	/**
	 * Runs the main looper's queued tasks so that posted UI work and callbacks finish before the
	 * next assertion.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	/**
	 * Builds and sets up the activity, then drains the looper so that its opening work has run.
	 */
	private fun open(): morescreen {
		val screen = Robolectric.buildActivity(morescreen::class.java).setup().get()
		idle()
		return screen
	}

	private fun s(text: String) = xojostring(text)

	/**
	 * stop can throw when nothing was started, so the exception is swallowed to leave tests that
	 * never start motion unaffected.
	 */
	@After
	fun stopMotion() {
		try {
			mobilemotion.stop()
		} catch (_: Exception) {
		}
	}

	@Test
	fun htmlViewerLoadsPageTextAndALocalFileAndRaisesItsEvents() {
		val screen = open()
		val viewer = mobilehtmlviewer()
		screen.addcontrol(viewer)
		val events = ArrayList<String>()
		// Every event is recorded as text so that the full order of progress, begin and complete
		// can be compared in one assertion.
		viewer.hook_documentbegin { _, url -> events.add("begin $url") }
		viewer.hook_documentcomplete { _, url -> events.add("complete $url") }
		viewer.hook_documentprogresschanged { _, _, p -> events.add("progress ${p.toInt()}") }

		viewer.loadpage(s("<h1>Héllo</h1>"))
		// The shadow stores the loaded data Base64-encoded, so it is decoded as UTF-8 to check
		// that the accented character arrived intact.
		val data = shadowOf(viewer).lastLoadData
		assertEquals("text/html", data.mimeType)
		assertEquals("<h1>Héllo</h1>", String(Base64.decode(data.data, Base64.DEFAULT), Charsets.UTF_8))

		val file = File(screen.filesDir, "page.html")
		file.writeText("<p>local</p>")
		// Has the shadow run the page-load client callbacks on the next load; these callbacks
		// raise the events recorded below.
		shadowOf(viewer).performSuccessfulPageLoadClientCallbacks()
		viewer.loadpage(folderitem(file))
		idle()
		val url = Uri.fromFile(file).toString()
		assertEquals(url, shadowOf(viewer).lastLoadedUrl)
		// Progress 10 comes before begin, and complete comes only after progress reaches 100.
		assertEquals(listOf("progress 10", "begin $url", "progress 40", "progress 80", "progress 100", "complete $url"), events)
	}

	@Test
	fun mapLocationsGiveTheirDistanceInKilometres() {
		open()
		val paris = maplocation(xojonumber(48.8566), xojonumber(2.3522))
		val london = maplocation(xojonumber(51.5074), xojonumber(-0.1278))
		// Paris to London is about 343.5 km, and the 1 km tolerance allows for the distance
		// formula used.
		assertEquals(343.5, paris.distanceto(london).toDouble(), 1.0)
		// Moved onto London, the distance is nil.
		paris.moveto(xojonumber(51.5074), xojonumber(-0.1278))
		assertEquals(0.0, paris.distanceto(london).toDouble(), 1e-9)
		assertEquals(51.5074, paris.latitude.toDouble(), 1e-9)
	}

	@Test
	fun motionSensorReportsGravityAccelerationAndOrientation() {
		// The shadow sensor manager has no sensors until they are added, so the three types read
		// here are registered before start.
		val sm = shadowOf(mobileapplication.appContext().getSystemService(SensorManager::class.java))
		val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
		val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
		val magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
		sm.addSensor(gravity)
		sm.addSensor(accel)
		sm.addSensor(magnet)
		mobilemotion.start()
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floatArrayOf(0.5f, 1.5f, 9.7f)).build(), gravity)
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, floatArrayOf(0f, 0f, 9.81f)).build(), accel)
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, floatArrayOf(0f, 30f, -40f)).build(), magnet)
		// The gravity sensor's y reading comes through as is, and the accelerometer's z reading
		// appears as user acceleration.
		assertEquals(1.5, mobilemotion.gravityaccelerationy.toDouble(), 1e-6)
		assertEquals(9.81, mobilemotion.useraccelerationz.toDouble(), 1e-5)
		// Lying flat with the field ahead: no pitch, no roll, heading north.
		assertEquals(0.0, mobilemotion.pitch.toDouble(), 1e-6)
		assertEquals(0.0, mobilemotion.roll.toDouble(), 1e-6)
		assertEquals(0.0, mobilemotion.yaw.toDouble(), 1e-6)
		mobilemotion.stop()
		// stop resets the readings to zero.
		assertEquals(0.0, mobilemotion.gravityaccelerationy.toDouble(), 0.0)
	}

	@Test
	fun colorPickerHandsTheConfirmedColourToItsEvent() {
		open()
		val picker = mobilecolorpicker()
		var chosen: Int? = null
		picker.hook_colorselected { _, c -> chosen = c }
		picker.show(Color.rgb(255, 128, 0), s("Pick"))
		idle()
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		assertTrue(dialog.isShowing)
		val pickerView = findFirst(dialog.window!!.decorView, ColorPickerView::class.java)!!
		// The view's colour is changed before confirming, so the positive button must hand over
		// blue, not the starting orange.
		pickerView.setInitialColor(Color.rgb(0, 0, 255))
		idle()
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		idle()
		assertEquals(Color.rgb(0, 0, 255), chosen)
	}

	/**
	 * Searches the view tree and returns the first view of the given type, checking each view
	 * before its children.
	 */
	private fun <T> findFirst(v: View, type: Class<T>): T? {
		if (type.isInstance(v)) return type.cast(v)
		if (v is ViewGroup) {
			for (i in 0 until v.childCount) {
				val f = findFirst(v.getChildAt(i), type)
				if (f != null) return f
			}
		}
		return null
	}

	@Test
	fun popupMenuListsItsRowsAndRaisesSelectionChangedOnAPick() {
		val screen = open()
		val popup = mobilepopupmenu()
		screen.addcontrol(popup)
		popup.addrow(s("Small"))
		popup.addrow(s("-"))
		popup.addrow(s("Large"))
		// The "-" separator counts as a row, so three rows end at index 2.
		assertEquals(3, popup.rowcount.toInt())
		assertEquals(2, popup.lastaddedrowindex.toInt())
		val picked = ArrayList<String>()
		// Each pick is recorded as the row's text with the selected index after the change.
		popup.hook_selectionchanged { p, item -> picked.add(item!!.text.toString() + "@" + p.selectedrowindex.toInt()) }
		val field = popup.handle() as MaterialAutoCompleteTextView
		// With no explicit selection, the field already shows the first row.
		assertEquals("Small", field.text.toString())
		field.showDropDown()
		idle()
		// Completing the dropdown at index 2 selects Large and raises selectionchanged once.
		field.listSelection = 2
		field.performCompletion()
		idle()
		assertEquals(listOf("Large@2"), picked)
		assertEquals("Large", popup.selectedrowtext.toString())
		assertEquals("Large", field.text.toString())
		popup.selectrowwithtext(s("Small"))
		assertEquals(0, popup.selectedrowindex.toInt())
	}

	@Test
	fun buttonMenuRaisesMenuItemSelectedForTheChosenItem() {
		val screen = open()
		val button = mobilebutton()
		screen.addcontrol(button)
		val root = mobilemenuitem()
		val copy = mobilemenuitem(s("Copy"))
		val paste = mobilemenuitem(s("Paste"))
		root.addmenu(copy)
		root.addmenu(mobilemenuitem(s("-")))
		root.addmenu(paste)
		button.menu = root
		val chosen = ArrayList<String>()
		button.hook_menuitemselected { _, item -> chosen.add(item.text.toString()) }
		// A long click shows the button's menu. Invoking Paste's native item then raises
		// menuitemselected with that item.
		assertTrue(button.performLongClick())
		idle()
		(paste.nativeMenuItem as MenuItemImpl).invoke()
		assertEquals(listOf("Paste"), chosen)
	}

	@Test
	fun progressBarAndWheelOnAScreen() {
		val screen = open()
		val bar = mobileprogressbar()
		screen.addcontrol(bar)
		bar.maximumvalue = 200.invoke()
		bar.value = 50.invoke()
		assertEquals(50, bar.value.toInt())
		// The native progress equals value, 50, so it is not rescaled against the maximum of 200.
		assertEquals(50, bar.progress)
		bar.indeterminate = true
		assertTrue(bar.isIndeterminate)

		val wheel = mobileprogresswheel()
		screen.addcontrol(wheel)
		wheel.shade = mobileprogresswheel.shades.light
		assertSame(mobileprogresswheel.shades.light, wheel.shade)
	}

	@Test
	fun scrollableAreaHoldsAContainerAndReportsItsScrolling() {
		val screen = open()
		val area = mobilescrollablearea()
		screen.addcontrol(area)
		val panel = morepanel()
		var opened = false
		panel.hook_opening { opened = true }
		// Assigning the panel makes it the area's only child and raises its opening event once the
		// window is laid out.
		area.container = panel
		// A tall label inside makes the content taller than the area.
		val label = mobilelabel()
		label.text = s("Inside")
		panel.addcontrol(label)
		label.height = 1000.invoke()
		idle()
		val decor = screen.window.decorView
		// A fixed 320 by 480 layout gives the area a finite height below the 1000-tall label,
		// which leaves room to scroll.
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
		decor.layout(0, 0, 320, 480)
		idle()
		assertTrue(opened)
		assertSame(area, panel.parent)
		assertSame(panel, area.getChildAt(0))
		val scrolled = ArrayList<Int>()
		area.hook_scrolled { _, _, y -> scrolled.add(y.toInt()) }
		area.scrollto(0.invoke(), 40.invoke())
		assertEquals(listOf(40), scrolled)
		// Another container takes the place of the first.
		area.container = morepanel()
		// The previous panel is removed, so only the new container remains.
		assertEquals(1, area.childCount)
	}

	@Test
	fun setOfValuesAddsFindsRemovesAndCombines() {
		val a = set()
		a.add(xojovariant(1.invoke()), xojovariant(2.invoke()), xojovariant(s("two")))
		// Adding 2 again leaves three members, because duplicates are ignored.
		a.add(xojovariant(2.invoke()))
		assertEquals(3, a.count.toInt())
		assertTrue(a.hasmember(xojovariant(s("two"))))
		// Membership of text is case-sensitive.
		assertFalse(a.hasmember(xojovariant(s("TWO"))))
		val b = set()
		b.add(xojovariant(2.invoke()), xojovariant(3.invoke()))
		// union, intersection and minus each return a new set. a - b keeps the members of a that b
		// lacks.
		val union = a.union(b)!!
		assertEquals(setOf("1", "2", "two", "3"), union.map { it.variantvalue.toString() }.toSet())
		assertEquals(listOf("2"), a.intersection(b)!!.map { it.variantvalue.toString() })
		assertEquals(setOf("1", "two"), (a - b)!!.map { it.variantvalue.toString() }.toSet())
		assertTrue(b.intersects(a))
		a.remove(xojovariant(s("two")))
		assertEquals(2, a.count.toInt())
	}

	@Test
	fun seededRandomRepeatsItsNumbersInRange() {
		val r1 = random()
		r1.seed = 42.0.invoke()
		// Twenty rolls from seed 42. A second generator given the same seed must produce the
		// identical sequence.
		val first = (1..20).map { r1.inrange(1.invoke(), 6.invoke()).toInt() }
		assertTrue(first.all { it in 1..6 })
		val r2 = random()
		r2.seed = 42.0.invoke()
		assertEquals(first, (1..20).map { r2.inrange(1.invoke(), 6.invoke()).toInt() })
		val n = r2.number().toDouble()
		assertTrue(n >= 0.0 && n < 1.0)
	}

	@Test
	fun localeFormatsNumbersAndNamesItsCurrency() {
		val german = locale(s("de-DE"))
		// The pattern's comma and dot are replaced by the German grouping and decimal separators,
		// giving 1.234,50.
		assertEquals("1.234,50", xojonumber(1234.5).tostring(german, s("#,##0.00")).toString())
		assertEquals("€", german.currencysymbol.toString())
		assertEquals("$", locale(s("en_US")).currencysymbol.toString())
		// identifier keeps the form it was built from: a text tag stays hyphenated, while a
		// java.util.Locale gives the underscore form.
		assertEquals("de-DE", german.identifier.toString())
		assertEquals("fr_CH", locale(java.util.Locale("fr", "CH")).identifier.toString())
		assertEquals("CHF", locale(java.util.Locale("fr", "CH")).currencysymbol.toString())
	}
}
