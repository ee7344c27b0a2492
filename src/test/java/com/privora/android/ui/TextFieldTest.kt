/*
 * Places mobiletextfield and mobiletextarea on an examplescreen and drives them as a keyboard
 * would, through the TextFieldInputConnection that onCreateInputConnection returns. The checks
 * cover which edits raise TextChanged and how the KeyDown hook cancels a key. They also cover a
 * selection given end first, and how keyboardtype and password combine into Android's inputType
 * bits.
 */
package com.privora.android

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// A text field on a running screen, typed into through its input connection.
@RunWith(RobolectricTestRunner::class)
class TextFieldTest {
	@Test
	fun typingRaisesTextChangedAndKeyDownCanCancel() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val field = mobiletextfield()
		screen.addcontrol(field)
		assertTrue(screen.controls().any { it.variantvalue === field })
		// An empty field gives an empty text.
		assertEquals("", field.text.toString())

		val changes = ArrayList<String>()
		val keys = ArrayList<String>()
		// Records the field's text at each TextChanged, so the list shows the text after every
		// edit.
		field.hook_textchanged { changes.add((it as mobiletextfield).text.toString()) }
		// The KeyDown event cancels every "x".
		field.hook_keydown { _, key ->
			keys.add(key.toString())
			// Returning true cancels the key.
			key.toString() == "x"
		}
		field.requestFocus()
		val ic = field.onCreateInputConnection(EditorInfo())!!
		assertTrue(ic is TextFieldInputConnection)

		ic.commitText("Ann", 1)
		assertEquals("Ann", field.text.toString())
		// Committing "Ann" raises one TextChanged for the whole commit, not one per letter.
		assertEquals(listOf("Ann"), changes)

		// Cancelled: the key reaches the event but not the field.
		assertTrue(ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X)))
		ic.commitText("x", 1)
		assertEquals("Ann", field.text.toString())
		// "Ann" reached KeyDown as one string. The key event and the committed "x" each reached it
		// once, and both were cancelled, so the text stays "Ann".
		assertEquals(listOf("Ann", "x", "x"), keys)
		assertEquals(1, changes.size)

		// Text set from code does not raise TextChanged.
		field.text = xojostring("")
		assertEquals("", field.text.toString())
		assertEquals(1, changes.size)
	}

	@Test
	fun selectionMadeBackwards() {
		Robolectric.buildActivity(examplescreen::class.java).setup()
		val field = mobiletextfield()
		field.text = xojostring("Hello world")
		// Dragged from the end back to the start of "world".
		field.setSelection(11, 6)
		assertEquals("world", field.selectedtext.toString())
		val area = mobiletextarea()
		area.text = xojostring("Hello world")
		area.setSelection(11, 6)
		// The text area reports the same backward selection as start 6 and length 11 − 6 = 5.
		assertEquals(6, area.selectionstart.toInt())
		assertEquals(5, area.selectionlength.toInt())
	}

	@Test
	fun keyboardTypeAndPasswordSetTheInputType() {
		Robolectric.buildActivity(examplescreen::class.java).setup()
		val field = mobiletextfield()
		field.keyboardtype = mobiletextfield.keyboardtypes.email
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.inputType)
		field.password = true
		// With password on, the password variation replaces the email one.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType)
		field.keyboardtype = mobiletextfield.keyboardtypes.numberpad
		// numberpad switches to the number class, and because password is still on, the number
		// password variation goes with it.
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.inputType)
		field.password = false
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, field.inputType)
	}

	@Test
	fun passwordFieldHidesWhatIsTyped() {
		Robolectric.buildActivity(examplescreen::class.java).setup()
		val field = mobiletextfield()
		field.password = true
		field.onCreateInputConnection(EditorInfo())!!.commitText("secret", 1)
		assertEquals("secret", field.text.toString())
		// The transformation shows each of the six characters as a bullet, while text still
		// returns what was typed.
		assertEquals("\u2022".repeat(6), field.transformationMethod.getTransformation(field.getText(), field).toString())
	}
}
