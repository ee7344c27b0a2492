/*
 * Drives the mobile controls on a screen built by Robolectric and checks that each one raises its
 * events, keeps its values and places its views as the runtime promises. Every test opens a fresh
 * controlsscreen through open(), adds controls to it and pokes them through plain Android views:
 * clicks, list item clicks and dialog buttons. After any step whose work is posted to the main
 * looper, idle() runs before the assertions read the result. Hooks write into local lists or
 * variables, so the order and number of events can be compared. Dialog tests fetch the dialog just
 * shown from ShadowDialog or from the fragment manager.
 */
package com.privora.android

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The jobs of the mobile screens and controls, done as a compiled program of the language does them.
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
	/**
	 * Runs every task queued on the main looper, so posted work such as openings, page changes and
	 * dialog results has finished before an assertion reads it.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	/**
	 * setup() takes the activity through create, start and resume. The idle afterwards flushes
	 * anything the screen posted while it was opening.
	 */
	private fun open(): controlsscreen {
		val screen = Robolectric.buildActivity(controlsscreen::class.java).setup().get()
		idle()
		return screen
	}

	@Test
	fun buttonSwitchSliderAndSegmentsRaiseTheirEventsOnAScreen() {
		val screen = open()
		val events = ArrayList<String>()

		val button = mobilebutton()
		button.caption = xojostring("Go")
		button.hook_pressed { events.add("Pressed " + it.caption) }
		screen.addcontrol(button)
		// performClick returns true only when a click listener ran, so this also shows that the
		// button wired its Pressed hook to the view.
		assertTrue(button.performClick())

		val sw = mobileswitch()
		sw.hook_valuechanged { events.add("Switch " + it.value) }
		screen.addcontrol(sw)
		// One click turns the switch from off to on, which raises ValueChanged with true.
		sw.performClick()
		assertTrue(sw.value)

		val slider = mobileslider()
		slider.maximumvalue = 100.invoke()
		slider.hook_valuechanged { events.add("Slider " + it.value.toInt()) }
		screen.addcontrol(slider)
		// Setting the value in code, not by a drag, still raises ValueChanged, which is why the
		// event list expects "Slider 40".
		slider.value = 40.invoke()
		assertEquals(40, slider.value.toInt())

		val segments = mobilesegmentedbutton()
		// The handler gets the control and the segment index; only the index is recorded.
		segments.hook_pressed { _, index -> events.add("Segment " + index.toInt()) }
		screen.addcontrol(segments)
		for (c in listOf("One", "Two", "Three")) {
			segments.addsegment(mobilesegment(xojostring(c)))
		}
		// Clicking the button behind segment 1 selects it and raises Pressed with index 1.
		segments.segmentat(1.invoke())!!._button!!.performClick()
		assertEquals(1, segments.selectedsegmentindex.toInt())
		assertEquals("Two", segments.selectedsegment!!.caption.toString())
		// Selecting by index in code also raises Pressed, which is why the event list ends with
		// "Segment 2".
		segments.selectedsegmentindex = 2.invoke()
		assertEquals("Three", segments.selectedsegment!!.caption.toString())

		// Events must arrive in the order the controls were used, and a missing or extra event
		// breaks this equality.
		assertEquals(listOf("Pressed Go", "Switch true", "Slider 40", "Segment 1", "Segment 2"), events)
		// controlat counts controls in the order they were added, so the segmented button, added
		// fourth, sits at index 3.
		assertEquals(4, screen.controlcount.toInt())
		assertSame(segments, screen.controlat(3.invoke()))
	}

	@Test
	fun tableShowsItsRowsAndRaisesSelectionChangedOnATap() {
		val screen = open()
		val table = androidmobiletable()
		screen.addcontrol(table)
		table.header = xojostring("Fruit")
		table.hasheader = true
		// addrow takes the row text and an optional detail; the "Pear" row gets no detail.
		table.addrow(xojostring("Apple"), xojostring("red"))
		table.addrow(xojostring("Pear"))
		// Inserting at 0 pushes Apple and Pear down to rows 1 and 2 and makes lastaddedrowindex 0
		// rather than the last row.
		table.addrowat(0.invoke(), xojostring("Fig"))
		assertEquals(3, table.rowcount.toInt())
		assertEquals(0, table.lastaddedrowindex.toInt())

		// The row view shows the row's text and detail from the row layout.
		val row = table.Adapter!!.getView(1, null, table)
		// Adapter position 1 is row 1 (Apple, after Fig was inserted at 0). The adapter counts
		// only rows, while the list position used below also counts the header.
		assertEquals("Apple", row.findViewById<TextView>(R.id.mobiletable_rowtext)!!.text.toString())
		assertEquals("red", row.findViewById<TextView>(R.id.mobiletable_detailtext)!!.text.toString())

		var selected = ""
		// The hook reads selectedrowtext while the event runs, so it checks that the selection is
		// updated before SelectionChanged fires.
		table.hook_selectionchanged { selected = it.selectedrowtext.toString() }
		// List position 2 is row 1, since the header comes first.
		assertTrue(table.performItemClick(row, 2, 2L))
		assertEquals(1, table.selectedrowindex.toInt())
		assertEquals("Apple", selected)
	}

	@Test
	fun containerOnAScreenAndInATabPanelShowsItsControls() {
		val screen = open()
		val opened = ArrayList<String>()
		val first = panelcontainer()
		first.hook_opening { opened.add("first") }
		screen.addcontainer(first)
		val label = mobilelabel()
		label.text = xojostring("Inside")
		// The label is added after the container is on the screen, and its parent becomes the
		// container, not the screen.
		first.addcontrol(label)
		// Runs any work the container posted while it was being placed, before the parent, the
		// count and Opening are checked.
		idle()
		assertSame(first, label.parent)
		assertEquals(1, first.controlcount.toInt())
		assertEquals(listOf("first"), opened)
		// Closing is hooked only now, so removal adds exactly one entry.
		first.hook_closing { opened.add("first closed") }
		// Removal raises Closing without an idle and takes the container out of the screen's
		// controls, leaving a count of 0.
		screen.removecontrol(first)
		assertEquals(listOf("first", "first closed"), opened)
		assertEquals(0, screen.controlcount.toInt())

		// A tab panel as the compiled layout places it: in a frame with the pager below the tabs.
		val tabs = mobiletabpanel()
		val frame = android.widget.FrameLayout(screen)
		val pager = androidx.viewpager2.widget.ViewPager2(screen)
		frame.addView(tabs)
		frame.addView(pager)
		// The tabs are told which frame holds them, and _setuppager gets the pager that shows the
		// panels.
		tabs._parentLayout = frame
		tabs._setuppager(pager)
		// The frame goes into the screen's control area, found through _OwnerLayoutID, so the tabs
		// and the pager sit in the screen's view tree like any other control.
		screen.findViewById<android.view.ViewGroup>(screen._OwnerLayoutID)!!.addView(frame)
		var changes = 0
		tabs.hook_panelchanged { changes++ }
		val second = panelcontainer()
		// Only the second container is kept, so that containerat can be checked against it.
		tabs.addpanel(xojostring("A"), null, panelcontainer())
		tabs.addpanel(xojostring("B"), null, second)
		tabs.selectedpanelindex = 1.invoke()
		idle()
		assertEquals(1, tabs.selectedpanelindex.toInt())
		assertEquals(1, pager.currentItem)
		assertSame(second, tabs.containerat(1.invoke()))
		// The check asks for at least one PanelChanged, not an exact count.
		assertTrue(changes >= 1)
	}

	@Test
	fun containerFilledBeforeItIsAddedKeepsItsControls() {
		val screen = open()
		val outer = panelcontainer()
		val first = mobilelabel()
		// The outer container gets its label before it is on any screen, and that control has to
		// survive when its view is built later.
		outer.addcontrol(first)
		screen.addcontainer(outer)
		val inner = panelcontainer()
		val label = mobilelabel()
		inner.addcontrol(label)
		// The inner container, also filled while detached, is nested after the outer one is on the
		// screen. It counts as a control of the outer one, which gives a count of 2.
		outer.addcontainer(inner)
		idle()
		assertEquals(1, inner.controlcount.toInt())
		assertSame(label, inner.controlat(0.invoke()))
		assertEquals(2, outer.controlcount.toInt())
		// The label added first keeps index 0, ahead of the nested container.
		assertSame(first, outer.controlat(0.invoke()))
	}

	// Each Show of the same box builds its dialog from that Show's message and buttons.
	@Test
	fun messageBoxReportsTheButtonPressed() {
		open()
		val box = mobilemessagebox()
		box.title = xojostring("Save?")
		var pressed = -1
		box.hook_pressed { _, index -> pressed = index.toInt() }
		// Each call sets the message and the buttons, shows the box and returns the newest dialog,
		// which must be showing.
		fun show(message: String, vararg captions: String): AlertDialog {
			box.message = xojostring(message)
			val buttons = xojoarray<xojostring>()
			for (c in captions) buttons.add(xojostring(c))
			box.buttons(buttons)
			box.show()
			val dialog = ShadowDialog.getLatestDialog() as AlertDialog
			assertTrue(dialog.isShowing)
			return dialog
		}
		// Returns null for a hidden button, so a list of three shows which slots a Show used.
		fun caption(d: AlertDialog, which: Int) = d.getButton(which).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

		val first = show("The file has changed.", "Save", "Discard", "Cancel")
		// -1, -2 and -3 are BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, so the three
		// captions fill those slots in that order.
		assertEquals(listOf("Save", "Discard", "Cancel"), listOf(-1, -2, -3).map { caption(first, it) })
		// The negative slot holds the second caption, so Pressed reports index 1.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
		idle()
		assertEquals(1, pressed)

		// Five buttons: a list alone, no message and no buttons left from the first Show.
		val second = show("Pick one.", "A", "B", "C", "D", "E")
		assertEquals(5, second.listView.adapter.count)
		assertNull(second.findViewById<TextView>(android.R.id.message))
		assertEquals(listOf(null, null, null), listOf(-1, -2, -3).map { caption(second, it) })
		// Item 2 of the list reports index 2, so a list position equals the caption's index.
		second.listView.performItemClick(null, 2, 2)
		idle()
		assertEquals(2, pressed)

		val third = show("Delete the file?", "Delete", "Keep")
		assertEquals("Delete the file?", third.findViewById<TextView>(android.R.id.message)!!.text.toString())
		assertEquals(listOf("Delete", "Keep", null), listOf(-1, -2, -3).map { caption(third, it) })
		assertNull(third.listView)
		// With two captions there is no list, and the positive button carries the first caption,
		// index 0.
		third.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		idle()
		assertEquals(0, pressed)
	}

	@Test
	fun pushedScreenOpensAndItsBackButtonClosesIt() {
		val first = open()
		// Robolectric records the started intent instead of launching it, so the intent is taken
		// back and built into a detailscreen by hand.
		first.startActivity(Intent(first, detailscreen::class.java))
		val intent = shadowOf(first).nextStartedActivity
		val controller = Robolectric.buildActivity(detailscreen::class.java, intent).setup()
		idle()
		val detail = controller.get()
		assertSame(detail, mobileapplication.currentActivity())
		assertEquals("Detail", detail.title.toString())
		assertTrue(detail.hasbackbutton)
		// The title and the back button are set in detailscreen.onCreate after
		// controlsscreen.onCreate hooked the events. By the end of setup, Opening and then
		// Activated have fired.
		assertEquals(listOf("Opening", "Activated"), detail.events)

		// The back arrow of the navigation bar closes the pushed screen.
		val nav = detail.navigationtoolbar as mobilenavigationtoolbar
		// The back arrow is taken as the first ImageButton among the bar's children.
		val back = (0 until nav.childCount).map { nav.getChildAt(it) }.first { it is android.widget.ImageButton }
		back.performClick()
		// The click only marks the screen as finishing. The lifecycle is driven on by hand so that
		// Deactivated and Closing get recorded.
		assertTrue(detail.isFinishing)
		controller.pause().stop().destroy()
		assertEquals(listOf("Opening", "Activated", "Deactivated", "Closing"), detail.events)
	}

	@Test
	fun timePickerTakesTheTimeChosenInItsDialog() {
		val screen = open()
		val picker = mobiledatetimepicker()
		// In timeonly mode a click opens a TimePickerDialog, which the cast below relies on.
		picker.displaymode = mobiledatetimepicker.displaymodes.timeonly
		screen.addcontrol(picker)
		var chosen: datetime? = null
		picker.hook_datechanged { _, d -> chosen = d }
		picker.performClick()
		idle()
		val dialog = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
		// Sets 14:30 as if the user had picked it; the positive button then accepts it.
		dialog.updateTime(14, 30)
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		idle()
		assertEquals(14, chosen!!.hour.toInt())
		assertEquals(30, chosen!!.minute.toInt())
		// DateChanged hands over the same datetime object that selecteddate holds.
		assertSame(chosen, picker.selecteddate)
		assertEquals(picker.timecaption.toString(), picker.text.toString())
	}

	@Test
	fun datePickerLetsTheMinimumAndMaximumDaysBeChosen() {
		val zone = java.util.TimeZone.getDefault()
		// One zone lies behind UTC and one ahead of it, so day limits that shifted with the local
		// zone would fail in one of them.
		for (name in listOf("America/New_York", "Asia/Tokyo")) {
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(name))
			try {
				val screen = open()
				val picker = mobiledatetimepicker()
				screen.addcontrol(picker)
				picker.minimumdate = datetime(2024.invoke(), 3.invoke(), 10.invoke())
				picker.maximumdate = datetime(2024.invoke(), 3.invoke(), 20.invoke())
				picker.performClick()
				idle()
				// The date picker is a MaterialDatePicker fragment, and the last one in the list
				// is the one just shown.
				val dialog = screen.supportFragmentManager.fragments.filterIsInstance<com.google.android.material.datepicker.MaterialDatePicker<*>>().last()
				// getParcelable called with only a key is deprecated on newer platform versions;
				// the suppression covers that call.
				@Suppress("DEPRECATION")
				val limits = dialog.requireArguments().getParcelable<com.google.android.material.datepicker.CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
				// The picker offers each day as UTC midnight.
				val day = { d: Int -> java.time.LocalDate.of(2024, 3, d).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli() }
				// Days 10 and 20 are valid and 9 and 21 are not, so both limits are inclusive.
				assertEquals(listOf(false, true, true, false), listOf(9, 10, 20, 21).map { limits.dateValidator.isValid(day(it)) })
			} finally {
				// The default zone is restored even when an assertion fails, so later tests run in
				// the zone they started with.
				java.util.TimeZone.setDefault(zone)
			}
		}
	}
}
