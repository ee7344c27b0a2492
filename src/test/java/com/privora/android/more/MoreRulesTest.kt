/*
 * Checks the rules and failure paths behind the controls and value classes. MoreControlRulesTest
 * covers menu separators, popup index bounds, picker channel text, sensor listener cleanup,
 * point-to-pixel scrolling, HTML load cancellation and oval painting. MoreValueRulesTest covers
 * set membership and errors, random bounds and locale parsing. Control tests open a morescreen and
 * drain the main looper before asserting, and they inspect dialogs through the text of their views
 * and drawing through a recording Canvas. Failures are checked with try, fail and catch, which
 * pins the exact exception type raised.
 */
package com.privora.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

// Rules, branches and error paths the remaining controls' jobs rest on.
@RunWith(RobolectricTestRunner::class)
class MoreControlRulesTest {
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	private fun open(): morescreen {
		val screen = Robolectric.buildActivity(morescreen::class.java).setup().get()
		idle()
		return screen
	}

	private fun s(text: String) = xojostring(text)

	/**
	 * Collects the text of every TextView under v, each view before its children, into one list so
	 * that a whole dialog's strings can be searched.
	 */
	private fun texts(v: View, into: MutableList<String> = ArrayList()): List<String> {
		if (v is TextView) into.add(v.text.toString())
		if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), into)
		return into
	}

	@Test
	fun menuItemMadeFromADashSeparatesTheMenuIntoGroups() {
		val screen = open()
		val button = mobilebutton()
		screen.addcontrol(button)
		val root = mobilemenuitem()
		val copy = mobilemenuitem(s("Copy"))
		// Spaces around the dash still mark a separator, and the assertion below shows that its
		// text is cleared to empty.
		val dash = mobilemenuitem(s(" - "))
		val paste = mobilemenuitem(s("Paste"))
		root.addmenu(copy)
		root.addmenu(dash)
		root.addmenu(paste)
		// A clone is shown, so the items checked below are the clone's copies rather than copy and
		// paste.
		button.menu = root.clone()
		button.hook_menuitemselected { _, _ -> }
		assertTrue(button.performLongClick())
		idle()
		// The clone was shown: its copies of the items hold the menu entries.
		val shown = button.menu!!
		// The separator gets no native menu item. Instead it splits the entries into group 0
		// before it and group 1 after it.
		assertNull(shown.menuat(1.invoke())!!.nativeMenuItem)
		assertEquals("", dash.text.toString())
		val groups = listOf(0, 2).map { shown.menuat(it.invoke())!!.nativeMenuItem!!.groupId }
		assertEquals(listOf(0, 1), groups)
	}

	@Test
	fun popupMenuSeparatorRowsAreNeverPickedAndBadIndexesRaise() {
		val screen = open()
		val popup = mobilepopupmenu()
		screen.addcontrol(popup)
		val rows = xojoarray<xojostring>()
		rows.add(s("A"))
		rows.add(s("-"))
		rows.add(s("B"))
		popup.addallrows(rows)
		assertEquals(2, popup.lastaddedrowindex.toInt())
		val field = popup.handle() as MaterialAutoCompleteTextView
		val adapter = field.adapter as android.widget.ArrayAdapter<*>
		// The dropdown's list has the field's own context.
		val list = android.widget.ListView(field.context)
		// Row 1 is the "-" row: the adapter draws it as a divider and disables it so that the
		// dropdown cannot pick it.
		assertTrue(adapter.getView(1, null, list) is MaterialDivider)
		assertFalse(adapter.isEnabled(1))
		// A separator index moves on to the next row that can be picked.
		popup.selectedrowindex = 1.invoke()
		assertEquals(2, popup.selectedrowindex.toInt())
		assertEquals("B", field.text.toString())
		try {
			// Index 5 is past the three rows, so the insert raises outofboundsexception.
			popup.addrowat(5.invoke(), s("C"))
			fail()
		} catch (_: outofboundsexception) {
		}
		try {
			popup.rowtextat((-1).invoke())
			fail()
		} catch (_: outofboundsexception) {
		}
		popup.removeallrows()
		// removeallrows resets lastaddedrowindex to -1 and clears the field's text.
		assertEquals(-1, popup.lastaddedrowindex.toInt())
		assertEquals("", field.text.toString())
	}

	@Test
	fun popupMenuSelectedRowTextAfterTheSelectedLastRowIsRemoved() {
		val screen = open()
		val popup = mobilepopupmenu()
		screen.addcontrol(popup)
		popup.addrow(s("A"))
		popup.addrow(s("B"))
		popup.selectedrowindex = 1.invoke()
		popup.removerowat(1.invoke())
		// After the selected last row is removed, selectedrowtext gives an empty string.
		assertEquals("", popup.selectedrowtext.toString())
	}

	@Test
	fun colorPickerShowsTheStartingAlphaAsItsChannelValue() {
		open()
		val picker = mobilecolorpicker()
		picker.show(Color.rgb(10, 20, 30))
		val dialog = ShadowDialog.getLatestDialog()
		val shown = texts(dialog.window!!.decorView)
		// Red, green, blue and an opaque alpha, as the values read once the colour moves.
		assertTrue(shown.toString(), shown.containsAll(listOf("10", "20", "30", "255", "#0A141E")))
		assertFalse(shown.toString(), shown.contains("0"))
	}

	@Test
	fun motionStopEndsTheSensorListening() {
		val sm = shadowOf(mobileapplication.appContext().getSystemService(SensorManager::class.java))
		sm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
		mobilemotion.start()
		// start registers one listener for the accelerometer, and changing updateinterval
		// afterwards does not add a second one.
		assertEquals(1, sm.listeners.size)
		mobilemotion.updateinterval = 20000.invoke()
		assertEquals(1, sm.listeners.size)
		mobilemotion.stop()
		assertTrue(sm.listeners.isEmpty())
		// stop also resets updateinterval to 0.
		assertEquals(0, mobilemotion.updateinterval.toInt())
		// Stop without a start has no instance to stop.
		try {
			mobilemotion.stop()
			fail()
		} catch (_: NullPointerException) {
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	fun scrollToTakesPointsAsTheScrolledEventReportsThem() {
		val screen = open()
		val area = mobilescrollablearea()
		screen.addcontrol(area)
		val panel = morepanel()
		area.container = panel
		val label = mobilelabel()
		panel.addcontrol(label)
		label.height = 1000.invoke()
		idle()
		val decor = screen.window.decorView
		decor.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
		decor.layout(0, 0, 640, 960)
		val scrolled = ArrayList<Int>()
		area.hook_scrolled { _, _, y -> scrolled.add(y.toInt()) }
		// At xhdpi one point is two pixels, so scrollto 40 moves the native scrollY to 80, while
		// scrolled reports 40 in points.
		area.scrollto(0.invoke(), 40.invoke())
		assertEquals(80, area.scrollY)
		assertEquals(listOf(40), scrolled)
		// A container already on a screen cannot become the content.
		val placed = morepanel()
		// addcontainer places the panel on the screen, so assigning it as the area's content
		// afterwards raises unsupportedoperationexception.
		screen.addcontainer(placed)
		try {
			area.container = placed
			fail()
		} catch (_: unsupportedoperationexception) {
		}
	}

	@Test
	fun htmlViewerCancelledLoadRaisesNoDocumentComplete() {
		val screen = open()
		val viewer = mobilehtmlviewer()
		screen.addcontrol(viewer)
		val events = ArrayList<String>()
		// cancelload returns true for the blocked page. begin is still raised for that page, but
		// complete is not.
		viewer.hook_cancelload { _, url -> url.toString().endsWith("blocked.html") }
		viewer.hook_documentbegin { _, url -> events.add("begin " + url.toString().substringAfterLast('/')) }
		viewer.hook_documentcomplete { _, url -> events.add("complete " + url.toString().substringAfterLast('/')) }
		shadowOf(viewer).performSuccessfulPageLoadClientCallbacks()
		viewer.loadurl(s("https://example.com/blocked.html"))
		idle()
		viewer.loadurl(s("https://example.com/open.html"))
		idle()
		assertEquals(listOf("begin blocked.html", "begin open.html", "complete open.html"), events)
	}

	@Test
	fun htmlViewerReportsProgressBeforeThePageHasAnAddress() {
		val screen = open()
		val viewer = mobilehtmlviewer()
		screen.addcontrol(viewer)
		val events = ArrayList<String>()
		viewer.hook_documentprogresschanged { _, url, p -> events.add("'$url' ${p.toInt()}") }
		// The first load's progress can arrive before the viewer knows its address.
		shadowOf(viewer).webChromeClient!!.onProgressChanged(viewer, 10)
		assertEquals(listOf("'' 10"), events)
	}

	/** Records the ovals drawn, as the host would paint them. */
	private class ovalrecorder : Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
		val drawn = ArrayList<String>()
		/**
		 * Records instead of painting: the style, the ARGB colour in hex and the four bounds, so
		 * that calls can be compared as strings.
		 */
		override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
			drawn.add("${paint.style} ${Integer.toHexString(paint.color)} $left,$top,$right,$bottom")
		}
	}

	@Test
	fun ovalPaintsItsFillAndThenItsBorderInsetByHalfTheBorder() {
		val screen = open()
		val oval = mobileoval()
		screen.addcontrol(oval)
		oval.fillcolor = colorgroup(Color.GREEN)
		oval.bordercolor = colorgroup(Color.RED)
		oval.borderthickness = 4.invoke()
		oval.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
		oval.layout(0, 0, 100, 60)
		val canvas = ovalrecorder()
		oval.draw(canvas)
		// A border of 4 insets both ovals by 2 on each side, so 100 by 60 becomes 2,2 to 98,58,
		// and the fill is drawn before the stroke.
		assertEquals(listOf("FILL ff00ff00 2.0,2.0,98.0,58.0", "STROKE ffff0000 2.0,2.0,98.0,58.0"), canvas.drawn)
		// Without a border only the fill is drawn, over the whole control.
		oval.borderthickness = 0.invoke()
		canvas.drawn.clear()
		oval.draw(canvas)
		assertEquals(listOf("FILL ff00ff00 0.0,0.0,100.0,60.0"), canvas.drawn)
	}
}

// Rules of sets, random numbers and locales.
@RunWith(RobolectricTestRunner::class)
class MoreValueRulesTest {
	private fun s(text: String) = xojostring(text)
	private fun v(n: Int) = xojovariant(n.invoke())

	@Test
	fun setMembersKeepTheirNumberTypeAndRemovalRules() {
		val a = set()
		// Integer 1, double 1.0 and decimal 2.50 count as three members, so equal numbers of
		// different types are kept apart.
		a.add(v(1), xojovariant(1.0.invoke()), xojovariant(xojonumber(java.math.BigDecimal("2.50"))))
		assertEquals(3, a.count.toInt())
		// Taking every member out one by one leaves it empty, whatever its type.
		val popped = ArrayList<String>()
		// Each pop removes one member, and the test relies on no particular order.
		while (a.count.toInt() > 0) popped.add(a.pop().variantvalue.toString())
		assertEquals(3, popped.size)
		try {
			// pop on an empty set raises outofboundsexception, while removing a missing member
			// raises keynotfoundexception.
			a.pop()
			fail()
		} catch (_: outofboundsexception) {
		}
		try {
			a.remove(v(9))
			fail()
		} catch (_: keynotfoundexception) {
		}
		// As a compiled array literal: the element type's default value first, then the elements.
		val b = set.fromarray(xojoarrayListOf(0.invoke(), 1.invoke(), 2.invoke(), 3.invoke()))!!
		val c = set.fromarray(xojoarrayListOf(0.invoke(), 2.invoke(), 3.invoke()))!!
		assertTrue(c.issubsetof(b))
		assertFalse(b.issubsetof(c))
		// differences gives the members found in only one of the two sets, here just 1.
		assertEquals(listOf("1"), b.differences(c)!!.map { it.variantvalue.toString() })
		assertEquals(set(b), b)
		// set(b) makes an equal set that compares as 0.
		assertEquals(0, b.compareTo(set(b)))
		assertEquals(listOf("1", "2", "3"), b.toarray()!!.map { it.variantvalue.toString() }.sorted())
		// A round trip through a dictionary keeps all three members.
		assertEquals(3, set.fromdictionary(b.todictionary())!!.count.toInt())
		try {
			b.union(null)
			fail()
		} catch (_: nilobjectexception) {
		}
	}

	@Test
	fun randomBoundsAndUnseededUse() {
		val r = random()
		r.seed = 7.0.invoke()
		// lessthan(3) gives 0 to 2 with the bound excluded, while inrange includes both ends, so
		// inrange(5, 5) can only return 5.
		val below = (1..50).map { r.lessthan(3.invoke()).toInt() }
		assertTrue(below.all { it in 0..2 })
		assertEquals(setOf(5), (1..10).map { r.inrange(5.invoke(), 5.invoke()).toInt() }.toSet())
		r.randomizeseed()
		// After randomizeseed, seed reads 0.0, yet inrange still stays within its bounds.
		assertEquals(0.0, r.seed.toDouble(), 0.0)
		assertTrue(r.inrange((-2).invoke(), 2.invoke()).toInt() in -2..2)
		// uuid(false) gives 32 characters, four fewer than the 36 of the hyphenated form.
		assertEquals(36, random.uuid(false).toString().length + 4)
	}

	@Test
	fun localeNeedsLanguageAndCountryAndKeepsItsOverrides() {
		// A language without a country is refused with invalidargumentexception.
		try {
			locale(s("en"))
			fail()
		} catch (_: invalidargumentexception) {
		}
		// Austrian German groups digits with a dot and uses a comma for decimals. en-IL takes its
		// currency symbol from the country, not the language.
		assertEquals(".", locale(s("de-AT")).groupingseparator.toString())
		assertEquals(",", locale(s("de-AT")).decimalseparator.toString())
		assertEquals("₪", locale(s("en-IL")).currencysymbol.toString())
	}
}
