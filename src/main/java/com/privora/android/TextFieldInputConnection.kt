/*
 * Wraps an input-method connection so that committed text, key-down events and deletions first go
 * to the owner's keyDownMethod callback, which gets the owner and the key as a string. If the
 * callback returns true the event is consumed. Otherwise the event falls through to the wrapped
 * connection.
 */
package com.privora.android

import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

class TextFieldInputConnection(base: InputConnection, val owner: mobiletextfield) : InputConnectionWrapper(base, true) {

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        text?.let {
            val keydown = owner.keyDownMethod
            if (keydown != null) {
                if (keydown(owner, it.toString().invoke())) {
                    return true
                }
            }
        }
        return super.commitText(text, newCursorPosition)
    }

    override fun sendKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val key: String
            if (event.unicodeChar != 0) {
                key = event.unicodeChar.toChar().toString()
            } else {
                // Keys that produce no Unicode character are passed as their numeric key code
                // written as decimal text.
                key = event.keyCode.toString()
            }
            val keydown = owner.keyDownMethod
            if (keydown != null) {
                if (keydown(owner, key.invoke())) {
                    return true
                }
            }
        }
        return super.sendKeyEvent(event)
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        val keydown = owner.keyDownMethod
        if (keydown != null) {
            // Any deletion around the cursor is reported to the callback as a single backspace
            // character, whatever the two lengths are.
            if (keydown(owner, "\b".invoke())) {
                return true
            }
        }
        return super.deleteSurroundingText(beforeLength, afterLength)
    }
}
