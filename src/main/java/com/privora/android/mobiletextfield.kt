/*
 * A single-line EditText that keeps little state of its own. Position, size, locks, enabled,
 * accessibility text and the opening and closing hooks pass to _MobileUIControl; text, font,
 * alignment, colour, selection and read-only pass to _MobileTextControl. When the field sits in a
 * TextInputLayout (_parentLayout), its visibility and hint are read and written on that layout
 * instead. The keyboard type and the password flag together choose the Android input type in
 * _ApplyInputType, which runs after either one changes. The focus listener set in the constructor
 * calls the focus-lost and focus-received hooks, and onCreateInputConnection wraps every input
 * connection the view hands out.
 */
package com.privora.android

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The single-line text input control. It shares its control behaviour with mobiletextarea through
 * _MobileUIControl and _MobileTextControl; keyboard input reaches the KeyDown event through
 * TextFieldInputConnection.
 */
open class mobiletextfield : TextInputEditText, mobiletextcontrol {
    /**
     * The filters the view had when it was built. maximumcharactersallowed puts these back when it
     * is set to zero or below, which undoes any length limit it set earlier.
     */
    var _InitialFilter: Array<InputFilter>

    /**
     * The keyboard the field asks for. Each entry maps to an Android input type class and
     * variation.
     */
    enum class keyboardtypes(val value: xojonumber, val androidType: Int) : _EnumInteger {
        // invoke below finds an entry by its value, so each value must stay distinct. url and
        // websearch ask for the same Android type, so the keyboard shown is the same for both.
        default(com.privora.android.invoke(0), InputType.TYPE_CLASS_TEXT),
        ascii(com.privora.android.invoke(1), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
        numbersandpunctuation(com.privora.android.invoke(2), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED),
        url(com.privora.android.invoke(3), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI),
        numberpad(com.privora.android.invoke(4), InputType.TYPE_CLASS_NUMBER),
        phonepad(com.privora.android.invoke(5), InputType.TYPE_CLASS_PHONE),
        namephonepad(com.privora.android.invoke(6), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME),
        email(com.privora.android.invoke(7), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        decimalpad(com.privora.android.invoke(8), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
        websearch(com.privora.android.invoke(9), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI);
        override fun IntegerValue(): xojonumber {
            return this.value
        }
        companion object {
            operator fun invoke(value: xojonumber): keyboardtypes {
                // Throws NoSuchElementException when no entry has this value.
                return entries.first { it.value == value }
            }
        }
    }

    companion object {
        /**
         * A wrapped variant is unwrapped first. A null value ends in nilobjectexception, and any
         * other type ends in illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobiletextfield {
            try {
                val cast = tocast as? xojovariant
                return if (cast != null) cast.variantvalue as mobiletextfield else (tocast as mobiletextfield)
            }
            catch (e: NullPointerException) { throw nilobjectexception() }
            catch (e: ClassCastException) { throw illegalcastexception() }
        }
    }

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name
        set(value) {
            field = value
        }
    private val uiControl: _MobileUIControl
    private val textControl: _MobileTextControl
    /**
     * uiControl keeps the name, and the name getter reads it from there.
     */
    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }
    /**
     * Position, size, locks and accessibility text keep no state here; each getter and setter
     * reads or writes uiControl.
     */
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) {
            uiControl.left = value
        }
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) {
            uiControl.top = value
        }
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) {
            uiControl.width = value
        }
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) {
            uiControl.height = value
        }
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) {
            uiControl.lockleft = value
        }
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(value) {
            uiControl.lockright = value
        }
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(value) {
            uiControl.locktop = value
        }
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) {
            uiControl.lockbottom = value
        }
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    @Suppress("INAPPLICABLE_JVM_NAME")
    override var enabled: Boolean
        get() = uiControl.enabled
        /**
         * Renamed on the JVM because a Kotlin setter for enabled would otherwise have the same
         * signature as View.setEnabled(boolean).
         */
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
        }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() {
            // Inside its layout, the layout carries the visibility; a bare field carries its own.
            val pl = _parentLayout ?: return uiControl.visible
            // Both INVISIBLE and GONE on the layout read as not visible.
            return pl.visibility == View.VISIBLE
        }
        set(value) {
            val pl = _parentLayout
            if (pl == null) {
                uiControl.visible = value
                return
            }
            // INVISIBLE hides the control but keeps its space in the layout.
            pl.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) {
            uiControl.accessibilityhint = value
        }
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) {
            uiControl.accessibilitylabel = value
        }
    /**
     * A plain field; nothing here passes it to uiControl.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null
    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() {
        uiControl.refresh()
    }
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        // The handle is this view itself.
        return this
    }
    override fun _ApplyPositioning() = uiControl._ApplyPositioning()
    /**
     * The hook is stored by uiControl, and _CallOpeningEvent runs it through uiControl when the
     * owner calls it.
     */
    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }
    override fun _CallOpeningEvent() = uiControl._CallOpeningMethod()
    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    /**
     * The no-argument form builds its context from the current activity, using the theme's edit
     * text style.
     */
    constructor() : this(mobileapplication.currentActivity(), null, com.google.android.material.R.attr.editTextStyle)
    /**
     * Every constructor ends here, and the no-argument form comes through this one as well.
     */
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Captured before anything changes the filters, so maximumcharactersallowed can restore
        // them.
        _InitialFilter = filters
        // One line of text; the return key does not add a line.
        setSingleLine(true)
        // Matches the default _KeyboardType with password off, so the first call to
        // _ApplyInputType starts from the same state.
        inputType = keyboardtypes.default.androidType
        // The hooks are read when focus changes, not when the listener is set, so hooks attached
        // after construction still fire.
        setOnFocusChangeListener { _, focus ->
            if (!focus) {
                focusLostMethod?.invoke(this)
            } else {
                focusReceivedMethod?.invoke(this)
            }
        }
        // Members that pass on to uiControl or textControl can only be used once these two lines
        // have run.
        uiControl = _MobileUIControl(this)
        textControl = _MobileTextControl(this)
    }
    operator fun invoke(): mobiletextfield {
        return this
    }

    /**
     * Null means the field is not wrapped in a layout. Visible and hint check this field on every
     * read and write.
     */
    override var _parentLayout: TextInputLayout? = null

    /**
     * For example, setting 10 replaces every filter with one LengthFilter(10), which drops any
     * other filters. Setting 0 afterwards restores _InitialFilter.
     */
    @XojoIntrospection(OrigName = "MaximumCharactersAllowed", OrigType = "Integer")
    override var maximumcharactersallowed: xojonumber = com.privora.android.invoke(0)
        set(value) {
            field = value
            // Zero or below restores the filters captured in the constructor. A positive value
            // replaces every filter with one length limit.
            if (value <= com.privora.android.invoke(0)) {
                this.filters = _InitialFilter
            } else {
                this.filters = arrayOf(InputFilter.LengthFilter(value.toInt()))
            }
        }
    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    override var text: xojostring
        get() = textControl.text
        set(value) {
            textControl.text = value
        }
    // The placeholder shown while the field is empty; inside a TextInputLayout the layout shows it.
    @XojoIntrospection(OrigName = "Hint", OrigType = "String")
    open var hint: xojostring
        get() {
            // A layout with a null hint falls back to the view's own hint, and a null hint on both
            // reads as an empty string.
            val h = _parentLayout?.hint ?: getHint()
            return xojostring(h?.toString() ?: "")
        }
        set(value) {
            val pl = _parentLayout
            if (pl != null) {
                pl.hint = value.toString()
            } else {
                setHint(value.toString())
            }
        }
    private var _KeyboardType = keyboardtypes.default
    @XojoIntrospection(OrigName = "KeyboardType", OrigType = "KeyboardTypes")
    open var keyboardtype: keyboardtypes
        get() = _KeyboardType
        set(value) {
            _KeyboardType = value
            _ApplyInputType()
        }
    // Hides the characters typed, with the password variation of the keyboard type's class.
    @XojoIntrospection(OrigName = "Password", OrigType = "Boolean")
    open var password: Boolean = false
        set(value) {
            field = value
            _ApplyInputType()
        }
    /**
     * The password flag replaces the keyboard type's variation and flags and keeps only its class.
     * For example, numberpad becomes a number password, while email, phonepad and
     * numbersandpunctuation all become a text password. numbersandpunctuation loses its decimal
     * and signed flags because the TEXT_CLASS_NUMBER check fails after masking.
     */
    private fun _ApplyInputType() {
        var type = _KeyboardType.androidType
        if (password) {
            // Only the class bits are compared, so decimalpad and numbersandpunctuation count as
            // number here too.
            type = if ((type and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        // setInputType resets the typeface and the line mode, so both are applied again.
        val tf = typeface
        inputType = type
        typeface = tf
        setSingleLine(true)
        // setSingleLine replaces the transformation, so the password one is set again.
        if (password) transformationMethod = PasswordTransformationMethod.getInstance()
    }
    @XojoIntrospection(OrigName = "TextFont", OrigType = "Font")
    override var textfont: font?
        get() = textControl.textfont
        set(value) {
            // Checked before textControl is changed, so a null leaves the current font in place.
            if (value == null) throw nilobjectexception()
            textControl.textfont = value
            // useaccessibilityfontsize is read only here, so changing it has no effect until a
            // font is set again.
            if (useaccessibilityfontsize) {
                // Applied after the font so the accessibility size overrides the font's own size.
                setTextSize(font.accessibilityfontsize().toFloat())
            }
        }
    @XojoIntrospection(OrigName = "Alignment", OrigType = "MobileTextControl.TextAlignments")
    override var alignment: mobiletextcontrol.alignments?
        get() = textControl.alignment
        set(value) {
            textControl.alignment = value
        }
    @XojoIntrospection(OrigName = "UseAccessibilityFontSize", OrigType = "Boolean")
    open var useaccessibilityfontsize = false
    @XojoIntrospection(OrigName = "TextColor", OrigType = "ColorGroup")
    @Suppress("INAPPLICABLE_JVM_NAME")
    override var textcolor: colorgroup?
        get() = colorgroup(textControl.textcolor)
        @JvmName("SetTextColor_")
        set(value) {
            if (value == null) throw nilobjectexception()
            textControl.textcolor = value.tocolor()
        }
    @XojoIntrospection(OrigName = "SelectedText", OrigType = "String", CanWrite = false)
    override val selectedtext: xojostring
        get() = textControl.selectedtext
    @XojoIntrospection(OrigName = "ReadOnly", OrigType = "Boolean")
    open var readonly: Boolean
        get() = textControl.readonly
        set(value) {
            textControl.readonly = value
        }
    @XojoIntrospection(OrigName = "SelectAll")
    open fun selectall() = selectAll()
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {
        // The soft keyboard is requested only when the control actually took focus.
        if (requestFocus()) {
            // The window comes from the current activity, not from the view's own context.
            val window = mobileapplication.currentActivity().window
            WindowCompat.getInsetsController(window, this).show(WindowInsetsCompat.Type.ime())
        }
    }
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() = uiControl.clearfocus()

    private var focusLostMethod: ((mobiletextfield) -> Unit)? = null
    private var focusReceivedMethod: ((mobiletextfield) -> Unit)? = null
    // Read by TextFieldInputConnection, which offers it each key before the field takes it.
    internal var keyDownMethod: ((mobiletextfield, xojostring) -> Boolean)? = null
    override fun hook_textchanged(textchanged: ((mobiletextcontrol) -> Unit)?) = textControl.hook_textchanged(textchanged)
    open fun hook_focuslost(focuslost: (mobiletextfield) -> Unit) {
        focusLostMethod = focuslost
    }
    open fun hook_focusreceived(focusreceived: (mobiletextfield) -> Unit) {
        focusReceivedMethod = focusreceived
    }
    /**
     * This hook takes null, which clears the key handler; the focus hooks take only a non-null
     * function.
     */
    open fun hook_keydown(keydown: ((mobiletextfield, xojostring) -> Boolean)?) {
        keyDownMethod = keydown
    }
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // When the base view gives no connection, null is returned and no wrapper exists, so
        // keyDownMethod is not consulted for that session.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return TextFieldInputConnection(connection, this)
    }
}
