package com.privora.android

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Screens as an app's own screens set themselves up (as example/src does): the app theme, a
 * navigation bar above the area that holds the controls, and _Self pointing at the screen.
 */
open class controlsscreen : mobilescreen() {
	val events = ArrayList<String>()

	override fun onCreate(savedInstanceState: Bundle?) {
		setTheme(R.style.Theme_MobileApplication)
		super.onCreate(savedInstanceState)
		val bar = mobilenavigationtoolbar(this)
		val area = FrameLayout(this)
		area.id = R.id._screenLayout
		val root = LinearLayout(this)
		root.orientation = LinearLayout.VERTICAL
		root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		root.addView(area, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		setContentView(root)
		navigationtoolbar = bar
		_OwnerLayoutID = area.id
		_Self = this
		hook_opening { events.add("Opening") }
		hook_activated { events.add("Activated") }
		hook_deactivated { events.add("Deactivated") }
		hook_closing { events.add("Closing") }
	}
}

/** A second screen that the first one pushes. */
class detailscreen : controlsscreen() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = xojostring("Detail")
		hasbackbutton = true
	}
}

/** A container as the language builds one from its design: its own layout with an owner layout. */
class panelcontainer : mobilecontainer() {
	override fun _GetLayoutResource(): Int = R.layout.fragment__emptymobilecontainer
	override fun ConfigureContainer(view: View) {
		_OwnerLayoutID = R.id._ownerLayout
	}
}
