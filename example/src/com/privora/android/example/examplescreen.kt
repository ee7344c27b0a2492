package com.privora.android.example

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.privora.android.R
import com.privora.android.mobilebutton
import com.privora.android.mobilelabel
import com.privora.android.mobilenavigationtoolbar
import com.privora.android.mobilescreen
import com.privora.android.mobileswitch
import com.privora.android.mobiletextfield
import com.privora.android.xojostring

/**
 * The example app's one screen (declared in src/main/AndroidManifest.xml): a navigation bar with the
 * title, and below it a label, a text field, a switch and a button that copies the field's text
 * into the label.
 */
class examplescreen : mobilescreen() {
	lateinit var greeting: mobilelabel
	lateinit var namefield: mobiletextfield
	lateinit var loud: mobileswitch
	lateinit var greet: mobilebutton

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The screen's layout: its navigation bar above the area that holds the controls.
		val bar = mobilenavigationtoolbar(this)
		val area = FrameLayout(this)
		// A resource id, as a compiled screen's layout gives it, so it can't clash with the bar's buttons.
		area.id = R.id._screenLayout
		val root = LinearLayout(this)
		root.orientation = LinearLayout.VERTICAL
		root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		root.addView(area, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		setContentView(root)
		navigationtoolbar = bar
		_OwnerLayoutID = area.id
		_Self = this
		title = xojostring("Example")

		greeting = mobilelabel()
		greeting._setName(xojostring("GreetingLabel"))
		greeting.text = xojostring("Hello, world")
		place(greeting, 20, 20, 280, 30)

		namefield = mobiletextfield()
		namefield._setName(xojostring("NameField"))
		namefield.hint = xojostring("Your name")
		place(namefield, 20, 60, 280, 50)

		loud = mobileswitch()
		loud._setName(xojostring("LoudSwitch"))
		loud.value = true
		place(loud, 20, 120, 100, 40)

		greet = mobilebutton()
		greet._setName(xojostring("GreetButton"))
		greet.caption = xojostring("Greet")
		greet.hook_pressed {
			val text = "Hello, " + namefield.text.toString()
			greeting.text = xojostring(if (loud.value) text.uppercase() else text)
		}
		place(greet, 20, 170, 120, 44)
	}

	private fun place(c: com.privora.android.mobileuicontrol, left: Int, top: Int, width: Int, height: Int) {
		c.left = com.privora.android.invoke(left)
		c.top = com.privora.android.invoke(top)
		c.width = com.privora.android.invoke(width)
		c.height = com.privora.android.invoke(height)
		addcontrol(c)
	}
}
