package com.privora.android

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate", "UNUSED_PARAMETER")
class _MobileTextControl {

    val textControl: TextView
    /**
     * True only while the text setter runs, so text-changed callbacks skip programmatic changes.
     */
    private var _SkipTextChanged = false

    constructor(textControl: TextView) {
        this.textControl = textControl
    }

    var text : xojostring
        get(): xojostring {
            return xojostring(textControl.text.toString())
        }
        set(value) {
            // TextWatcher callbacks fire during the assignment, so the flag must be set before it
            // and cleared after.
            _SkipTextChanged = true
            textControl.text = value.toString()
            _SkipTextChanged = false
        }

    var alignment : mobiletextcontrol.alignments?
    get() {
        // Example: a label gravity of 17 reads as alignment 1, and setting alignment 1 writes 17.
        // Only the horizontal part is looked up, as Android always adds a vertical part.
        return (if (textControl is mobilelabel) {
            // the label gravity does not match the other textcontrol types (it is off by 16)
            // so we map those values to what it should be here
            mobiletextcontrol.alignments(xojonumber((textControl.getGravity() - 16) and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, _integertype))
        } else {
            // all the other textcontrol types use the same values as the Xojo alignments
            mobiletextcontrol.alignments(xojonumber(textControl.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, _integertype))
        })
    }
    set(value) {
        // A nil alignment throws instead of leaving the gravity unchanged.
        value ?: throw nilobjectexception()
        if (textControl is mobilelabel) {
            // the label gravity does not match the other textcontrol types (it is off by 16)
            // so we map those values to the correct alignment value
            textControl.setGravity(value.IntegerValue().toInt() + 16)
        } else {
            // all the other textcontrol types use the same values as the Xojo alignments
            textControl.gravity = value.IntegerValue().toInt()
        }
    }

    var readonly : Boolean
    get() {
        // Read back from clickability alone, so changing isClickable elsewhere changes this
        // result.
        return !textControl.isClickable
    }
    set(value) {
        // setFocusable(int) exists only from API 26; older versions rely on the touch-mode flag
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textControl.setFocusable(if (value) View.NOT_FOCUSABLE else View.FOCUSABLE)
        }
        textControl.isFocusableInTouchMode = !value
        textControl.isClickable = !value
        textControl.isLongClickable = !value
        textControl.isCursorVisible = !value
    }

    var textfont : font? = font.systemfont()
        set(value) {
            value ?: throw nilobjectexception()
            var fontSize = value.size.toDouble().toFloat()
            // Size 0 means default: 18 for text fields and areas, 14 for labels; other controls
            // keep 0.
            if (value.size == invoke(0)) {
                fontSize = when {
                    textControl is mobiletextfield -> 18.0f
                    textControl is mobiletextarea -> 18.0f
                    textControl is mobilelabel -> 14.0f
                    else -> fontSize
                }
            }
            textControl.typeface = value._mFont
            // Applied in dip, so the size does not follow the system font scale.
            textControl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize)

            // Stored only after typeface and size are applied; a nil font throws and keeps the
            // previous one.
            field = value
        }

    var textcolor : Int @ColorInt
    get() {
        return textControl.currentTextColor
    }
    set(@ColorInt value) {
        textControl.setTextColor(value)
    }

    val selectedtext : xojostring
    get() {
        // Both are -1 with no selection, so substring throws and an empty string is returned.
        // A backward selection has start past end, so the two are ordered first.
        val startSelection = minOf(textControl.selectionStart, textControl.selectionEnd)
        val endSelection = maxOf(textControl.selectionStart, textControl.selectionEnd)
        return try {
            xojostring(textControl.text.toString().substring(startSelection, endSelection))
        } catch (e: StringIndexOutOfBoundsException) {
            invoke("")
        }
    }

    fun hook_textchanged(textchanged: ((mobiletextcontrol) -> Unit)?) {
        // Each call adds another watcher; earlier ones stay attached.
        textControl.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (_SkipTextChanged) {
                    return // ignore changes made by the text setter
                }
                // textControl must be a mobiletextcontrol or this cast throws.
                textchanged?.invoke(textControl as mobiletextcontrol)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        })
    }

}
