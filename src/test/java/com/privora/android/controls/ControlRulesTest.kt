/*
 * Exercises rules the mobile controls keep and the errors they raise: a canvas that paints only
 * once its surface exists, toolbars whose menus follow their buttons, layout locks, tab panels,
 * text areas, tables, segmented buttons and the HTML viewer's JavaScript bridge. Each test opens a
 * controlsscreen through Robolectric with native graphics, so pixel reads on bitmaps return what
 * was drawn. Controls are added with addcontrol, and the main looper is drained before checks that
 * depend on queued work. Out-of-range indexes are expected to raise outofboundsexception, checked
 * with try, fail and catch.
 */
package com.privora.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Rules and error paths the controls' jobs rest on.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControlRulesTest {
	/**
	 * Runs queued main-looper work so posted layout and events have finished.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	private fun open(): controlsscreen {
		// setup takes the activity through creation and resume, so the owner layout exists before
		// controls are added.
		val screen = Robolectric.buildActivity(controlsscreen::class.java).setup().get()
		idle()
		return screen
	}

	/**
	 * The host gives a TextureView no surface to lock, so this canvas locks a bitmap instead; the
	 * rest (surface listener, refresh, clearing, the Paint event's graphics) is the control's own.
	 */
	class bitmapcanvas : mobilecanvas() {
		/**
		 * 100 by 100, the same size later passed to onSurfaceTextureAvailable.
		 */
		val surface: Bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
		/**
		 * Every lock wraps the same bitmap, so whatever the control draws can be read back from
		 * surface.
		 */
		override fun lockCanvas(): Canvas = Canvas(surface)
		/**
		 * Nothing to post; the drawing is already in the bitmap.
		 */
		override fun unlockCanvasAndPost(canvas: Canvas) {}
	}

	@Test
	fun canvasPaintEventDrawsOnTheSurfaceAfterClearingIt() {
		val screen = open()
		val canvas = bitmapcanvas()
		screen.addcontrol(canvas)
		// Filled blue first, so a transparent pixel later shows the control cleared the surface
		// before raising Paint.
		canvas.surface.eraseColor(Color.BLUE)
		var painted = 0
		canvas.hook_paint { _, g ->
			painted++
			g.drawingcolor = Color.RED
			// A red square at the origin; pixel (2, 2) lies inside it and (60, 60) outside.
			g.fillrectangle(0.invoke(), 0.invoke(), 10.invoke(), 10.invoke())
		}
		// Nothing is drawn before the surface exists.
		canvas.refresh()
		assertEquals(0, painted)
		// Invokes the control's own listener as the system would when a surface becomes available;
		// the first paint follows from it.
		canvas.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 100, 100)
		assertEquals(1, painted)
		assertEquals(Color.RED, canvas.surface.getPixel(2, 2))
		// Transparent, not blue, because the surface was cleared before drawing.
		assertEquals(Color.TRANSPARENT, canvas.surface.getPixel(60, 60))
	}

	@Test
	fun toolbarButtonsReachTheScreenOnBothBars() {
		val screen = open()
		val pressed = ArrayList<String>()
		// Records each pressed button's caption in order.
		screen.hook_toolbarbuttonpressed { _, b -> pressed.add(b.caption.toString()) }
		val nav = screen.navigationtoolbar as mobilenavigationtoolbar
		nav.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Edit")))
		nav.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Share")))
		// Triggers the menu item of the button at index 1, Share, by the item id the button
		// carries; true means the menu handled it.
		assertTrue(nav.menu.performIdentifierAction(nav.buttonat(1.invoke())._itemID, 0))
		// A button removed and another added: the bar's menu stays in step with its buttons.
		nav.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Undo")))
		nav.removebuttonat(0.invoke())
		nav.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Redo")))
		// Trace: after Undo the buttons are Edit, Share, Undo; removing index 0 leaves Share,
		// Undo; Redo makes Share, Undo, Redo; removing index 2 leaves Share, Undo, which the menu
		// titles must match.
		nav.removebuttonat(2.invoke())
		assertEquals(listOf("Share", "Undo"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
		// Adding and removing buttons raise no presses; only Share reached the hook.
		assertEquals(listOf("Share"), pressed)

		// On a screen with a back button the bar is the support action bar; its buttons still arrive.
		val detail = Robolectric.buildActivity(detailscreen::class.java).setup().get()
		idle()
		detail.hook_toolbarbuttonpressed { _, b -> pressed.add(b.caption.toString()) }
		val detailnav = detail.navigationtoolbar as mobilenavigationtoolbar
		detailnav.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("Edit")))
		// Idle so work queued by adding the button has run before its item is triggered.
		idle()
		assertTrue(detailnav.menu.performIdentifierAction(detailnav.buttonat(0.invoke())._itemID, 0))
		assertEquals(listOf("Share", "Edit"), pressed)

		// The screen's bottom toolbar, filled as a program does through the screen's Toolbar.
		val bottom = mobilebottomtoolbar(screen)
		screen.toolbar = bottom
		screen.toolbar!!.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("A")))
		screen.toolbar!!.addbutton(mobiletoolbarbutton(mobiletoolbarbutton.types.plain, xojostring("B")))
		assertEquals(2, bottom.count.toInt())
		// Index 1 is B, so B joins the list after the two earlier presses.
		assertTrue(bottom.menu.performIdentifierAction(bottom.buttonat(1.invoke())._itemID, 0))
		assertEquals(listOf("Share", "Edit", "B"), pressed)
		bottom.removeallbuttons()
		assertEquals(0, bottom.count.toInt())
		try {
			// After removeallbuttons even index 0 is out of bounds.
			bottom.buttonat(0.invoke())
			fail()
		} catch (_: outofboundsexception) {
		}
	}

	@Test
	fun controlLockedTopAndBottomOnAScreenWithoutToolbarFillsTheContentHeight() {
		val screen = open()
		val label = mobilelabel()
		// Locked top and bottom on a screen with no toolbar, the label must stretch to the full
		// height contentsize reports.
		label.locktop = true
		label.lockbottom = true
		screen.addcontrol(label)
		val height = label.height.toInt()
		assertEquals(screen.contentsize()!!.height.toInt(), height)
	}

	@Test
	fun removedTabPanelTakesItsContentAlong() {
		val screen = open()
		val tabs = mobiletabpanel()
		// The tab panel and its ViewPager2 are wired by hand inside a FrameLayout, which is then
		// put in the screen's owner layout instead of going through addcontrol.
		val frame = android.widget.FrameLayout(screen)
		val pager = androidx.viewpager2.widget.ViewPager2(screen)
		frame.addView(tabs)
		frame.addView(pager)
		tabs._parentLayout = frame
		tabs._setuppager(pager)
		screen.findViewById<android.view.ViewGroup>(screen._OwnerLayoutID)!!.addView(frame)
		val a = panelcontainer()
		val b = panelcontainer()
		tabs.addpanel(xojostring("A"), null, a)
		tabs.addpanel(xojostring("B"), null, b)
		idle()
		// A geometry change sets the pager up again; a selection still fires one change.
		tabs.width = tabs.width
		var changes = 0
		// The hook is set after the geometry change, so only the selection below is counted.
		tabs.hook_panelchanged { changes++ }
		tabs.selectedpanelindex = 1.invoke()
		idle()
		assertEquals(1, changes)
		// Removing tab A moves B to index 0, together with its container b.
		tabs.removepanelat(0.invoke())
		idle()
		assertEquals(1, tabs.panelcount.toInt())
		assertEquals("B", tabs.captionat(0.invoke()).toString())
		assertSame(b, tabs.containerat(0.invoke()))
		// An index with no tab is out of bounds, and the selection stays.
		tabs.selectedpanelindex = 0.invoke()
		// Each lambda makes one out-of-range call; with one tab left, 3 and 9 are past any tab.
		for (bad in listOf<() -> Unit>(
			{ tabs.addpanelat(3.invoke(), xojostring("C")) },
			{ tabs.captionat(9.invoke()) },
			{ tabs.iconat(9.invoke()) },
			{ tabs.selectedpanelindex = 9.invoke() })) {
			try {
				bad()
				fail()
			} catch (_: outofboundsexception) {
			}
		}
		// The failed assignment of 9 left the selection at 0.
		assertEquals(0, tabs.selectedpanelindex.toInt())
	}

	// A text area shows typed text as typed and reports it, and can be enabled again;
	// text fields, areas and labels read back their alignment.
	@Test
	fun textAreaTypingEnablingAndTextControlAlignments() {
		val screen = open()
		val area = mobiletextarea()
		screen.addcontrol(area)
		idle()
		// The text is set before the hook is attached, so only the typed change is recorded.
		area.text = xojostring("Line one")
		val changes = ArrayList<String>()
		area.hook_textchanged { changes.add((it as mobiletextarea).text.toString()) }
		area.requestFocus()
		// Puts the caret after the eighth character, the end of "Line one", so the committed text
		// is appended.
		area.setSelection(8)
		// Delivers typing through an InputConnection, as a keyboard does.
		area.onCreateInputConnection(EditorInfo())!!.commitText(", typed", 1)
		idle()
		// Read from the rendered layout, so the check covers what the view shows and not only the
		// text property.
		assertEquals("Line one, typed", area.layout.text.toString())
		assertEquals(listOf("Line one, typed"), changes)
		// Disabling and then enabling must leave the view enabled.
		area.enabled = false
		area.enabled = true
		assertTrue(area.isEnabled)

		val controls = listOf<mobiletextcontrol>(mobiletextfield(), area, mobilelabel())
		for (c in controls) {
			// Never set: the style's alignment, whatever it is, reads back.
			assertNotNull(c.alignment)
			// Each alignment is set and read back in turn on every control.
			for (a in listOf(mobiletextcontrol.alignments.right, mobiletextcontrol.alignments.center, mobiletextcontrol.alignments.justified, mobiletextcontrol.alignments.left)) {
				c.alignment = a
				assertEquals(a, c.alignment)
			}
		}
	}

	@Test
	fun textAreaKeepsItsLengthLimitWhenEnabledAgain() {
		val screen = open()
		val area = mobiletextarea()
		screen.addcontrol(area)
		// A 5-character limit, set before a disable and enable cycle.
		area.maximumcharactersallowed = 5.invoke()
		area.enabled = false
		area.enabled = true
		area.requestFocus()
		// Eight characters committed at once; only the first five may remain.
		area.onCreateInputConnection(EditorInfo())!!.commitText("abcdefgh", 1)
		assertEquals("abcde", area.text.toString())
	}

	@Test
	fun heightSetBeforeLayoutIsKeptWhenTheControlMovesIntoAContainer() {
		val screen = open()
		val box = panelcontainer()
		screen.addcontainer(box)
		idle()
		val button = mobilebutton()
		screen.addcontrol(button)
		// Set while the button is on the screen; the value must survive the move into box below.
		button.height = 40.invoke()
		assertEquals(40, button.height.toInt())
		// Moving the button into the container must not reset the height set above.
		box.addcontrol(button)
		idle()
		assertEquals(40, button.height.toInt())
	}

	@Test
	fun tableSelectionRulesAndBadRows() {
		val screen = open()
		val table = androidmobiletable()
		screen.addcontrol(table)
		table.addrow(xojostring("One"))
		table.addrow(xojostring("Two"))
		table.addrow(xojostring("Three"))
		var changes = 0
		table.hook_selectionchanged { changes++ }
		// This selection is the one change the hook is expected to count.
		table.selectedrowindex = 2.invoke()
		assertEquals("Three", table.selectedrowtext.toString())
		// Removing a row before the selection clears it.
		table.removerowat(0.invoke())
		// -1 means no row is selected, and the selected text is then empty.
		assertEquals(-1, table.selectedrowindex.toInt())
		assertEquals("", table.selectedrowtext.toString())
		try {
			// Two rows remain, so 5 here and 7 below are past the end.
			table.selectedrowindex = 5.invoke()
			fail()
		} catch (_: outofboundsexception) {
		}
		try {
			table.rowtextat(7.invoke())
			fail()
		} catch (_: outofboundsexception) {
		}
		// Only the selection of row 2 was counted; clearing by removerowat and the failed calls
		// did not add to it.
		assertEquals(1, changes)
	}

	@Test
	fun segmentsAddedSelectedOrAtAnIndex() {
		val screen = open()
		val segments = mobilesegmentedbutton()
		screen.addcontrol(segments)
		val pressed = ArrayList<Int>()
		segments.hook_pressed { _, i -> pressed.add(i.toInt()) }
		segments.addsegment(mobilesegment(xojostring("A")))
		val b = mobilesegment(xojostring("B"))
		segments.addsegment(b)
		// Inserting Z at 0 moves A and B to indexes 1 and 2.
		segments.addsegmentat(0.invoke(), mobilesegment(xojostring("Z")))
		assertEquals("Z", segments.segmentat(0.invoke())!!.caption.toString())
		// Selecting through the segment itself moves the button's selected index to 2, where B now
		// sits.
		b.selected = true
		assertEquals(2, segments.selectedsegmentindex.toInt())
		// A tap on another segment leaves only that one selected.
		segments.segmentat(0.invoke())!!._button!!.performClick()
		assertEquals(listOf(true, false, false), (0..2).map { segments.segmentat(it.invoke())!!.selected })
		// The segmented button can be iterated; each element is a variant wrapping a
		// mobilesegment.
		val captions = segments.map { (it.variantvalue as mobilesegment).caption.toString() }
		assertEquals(listOf("Z", "A", "B"), captions)
		try {
			// Three segments, so index 3 is out of bounds.
			segments.segmentat(3.invoke())
			fail()
		} catch (_: outofboundsexception) {
		}
		// The hook saw 2 when B was selected and 0 from the tap; adding and inserting segments
		// fired nothing.
		assertEquals(listOf(2, 0), pressed)
	}

	@Test
	fun removingASegmentKeepsTheSelectionOnTheSameSegment() {
		val screen = open()
		val segments = mobilesegmentedbutton()
		screen.addcontrol(segments)
		for (c in listOf("A", "B", "C")) segments.addsegment(mobilesegment(xojostring(c)))
		segments.selectedsegmentindex = 2.invoke()
		// Removing A moves C from index 2 to 1, and the selected index follows it.
		segments.removesegmentat(0.invoke())
		assertEquals(1, segments.selectedsegmentindex.toInt())
		assertEquals("C", segments.selectedsegment!!.caption.toString())
		// A new width lays the segments out again; the selection stays.
		segments.segmentat(0.invoke())!!.width = 60.invoke()
		// After the new width the same segment, C, is still selected.
		assertEquals("C", segments.selectedsegment!!.caption.toString())
	}

	@Test
	fun htmlViewerHandsTheJavaScriptRequestResultBackToThePage() {
		val screen = open()
		val viewer = mobilehtmlviewer()
		screen.addcontrol(viewer)
		// The hook returns the method name and its parameters joined, so the result shows exactly
		// what the viewer passed in.
		viewer.hook_javascriptrequest { _, method, params ->
			xojostring(method.toString() + ":" + params.joinToString(",") { it.variantvalue.toString() })
		}
		// As the page's script calls the JavaScript interface that the viewer adds.
		assertEquals("sum:1,2", viewer.execute("sum", "1", "2"))
		// With no parameters, the joined part after the colon is empty.
		assertEquals("ping:", viewer.execute("ping"))
	}
}
