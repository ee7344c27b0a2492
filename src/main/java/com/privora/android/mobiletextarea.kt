/*
 * A multi-line Material edit text exposing property and event members, most of which forward to
 * two helpers built in the constructor: _MobileUIControl for position, size, locks, accessibility
 * and lifecycle, and _MobileTextControl for text, font, colour and alignment. Selection is
 * mirrored both ways between Android's onSelectionChanged callback and the selectionstart and
 * selectionlength properties, with _SkipSetSelections breaking the loop. Border, visibility and
 * tint work on the enclosing TextInputLayout held in _parentLayout, whose look is saved when it is
 * assigned. Callbacks stored by the hook_ methods are called from the focus listener,
 * onSelectionChanged and a wrapped input connection.
 */
package com.privora.android

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

@Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
open class mobiletextarea : TextInputEditText, mobiletextcontrol {
    /**
     * Holds the filters the view had once the superclass constructor finished;
     * maximumcharactersallowed puts them back when the limit is zero or below.
     */
    var _InitialFilter: Array<InputFilter>
    /**
     * Highlight colour taken at construction, before any tint, so setting tintcolor to null can
     * restore it.
     */
    var _DefaultHighlightColor = 0

    /**
     * Each style carries a numeric value; invoke finds the entry by that value, so 2 gives
     * rounded.
     */
    enum class borderstyles(val value: xojonumber) : _EnumInteger {
        none(com.privora.android.invoke(0)),
        rectangular(com.privora.android.invoke(1)),
        rounded(com.privora.android.invoke(2));
        override fun IntegerValue(): xojonumber {
            return this.value
        }
        companion object {
            operator fun invoke(value: xojonumber): borderstyles {
                // first throws NoSuchElementException when no entry matches, for example a value
                // of 3.
                return entries.first { it.value == value }
            }
        }
    }
    companion object {
        @JvmStatic fun _DebugInit() {
            val x = 42
        }
        /**
         * Unwraps a xojovariant to its variantvalue, otherwise casts the argument directly; a
         * failing cast becomes illegalcastexception and a NullPointerException becomes
         * nilobjectexception.
         */
        operator fun invoke(tocast: Any?): mobiletextarea {
            try {
                val cast = tocast as? xojovariant
                return if (cast != null) cast.variantvalue as mobiletextarea else (tocast as mobiletextarea)
            }
            catch (e: NullPointerException) { throw nilobjectexception() }
            catch (e: ClassCastException) { throw illegalcastexception() }
        }
    }
    /**
     * Cleared by the first assignment of false to allowspellchecking, which uses it to defer that
     * change once.
     */
    private var _Initializing = true
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name
        set(value) {
            field = value
        }
    private val uiControl: _MobileUIControl
    /**
     * The name is read from uiControl, so renaming goes through this method, which forwards to it.
     */
    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }
    /**
     * The position, size, lock and accessibility properties below keep no state here; every read
     * and write goes to uiControl.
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
         * Renames the setter on the JVM so it does not collide with the setEnabled(boolean) this
         * view inherits from View.
         */
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
            if (value) {
                // Enabling applies the filters again through maximumcharactersallowed, so a length
                // limit set there is kept.
                maximumcharactersallowed = maximumcharactersallowed
            }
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
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null
    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() {
        uiControl.refresh()
    }
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        return this
    }
    override fun _ApplyPositioning() = uiControl._ApplyPositioning()
    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }
    override fun _CallOpeningEvent() = uiControl._CallOpeningMethod()
    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    private val textControl: _MobileTextControl
    /**
     * True only while onSelectionChanged copies the selection into the properties, so their
     * setters skip setSelection, which would fire onSelectionChanged again.
     */
    private var _SkipSetSelections = false
    /**
     * The no-argument form builds its context from the current activity, using the theme's edit
     * text style, as mobiletextfield does.
     */
    constructor() : this(mobileapplication.currentActivity(), null, com.google.android.material.R.attr.editTextStyle)
    /**
     * The filters and highlight colour are read before anything changes them, and both helpers are
     * created last, so members that delegate to them cannot be used before this body ends.
     */
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        _InitialFilter = filters
        // Clears any text transformation a style brings, such as all caps, so the text shows
        // exactly as typed.
        transformationMethod = null
        // Losing focus calls the focus-lost hook and gaining it calls the focus-received hook,
        // each only if registered.
        setOnFocusChangeListener { _, focus ->
            if (! focus) {
                val theMethod = focusLostMethod
                if (theMethod != null) theMethod.invoke(this)
            } else {
                val theMethod = focusReceivedMethod
                if (theMethod != null) theMethod.invoke(this)
            }
        }
        _DefaultHighlightColor = highlightColor
        _Initializing = true
        uiControl = _MobileUIControl(this)
        textControl = _MobileTextControl(this)
    }
    operator fun invoke(): mobiletextarea {
        return this
    }
    /**
     * super runs first so the base view finishes its own selection handling before the properties
     * change.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (_SkipSetSelections) return
        _SkipSetSelections = true
        
        // Converts the end index to a length. For example, a selection from 3 to 7 gives start 3
        // and length 4, and so does one made backwards from 7 to 3.
        selectionstart = xojonumber(minOf(selStart, selEnd), _integertype)
        selectionlength = xojonumber(maxOf(selStart, selEnd) - minOf(selStart, selEnd), _integertype)
        
        // The flag is cleared before the hook runs, so a hook that sets selectionstart or
        // selectionlength does move the selection, which raises this callback once more.
        _SkipSetSelections = false
        
        val theMethod = selectionChangedMethod
        if (theMethod != null) theMethod.invoke(this)
    }
    @XojoIntrospection(OrigName = "SelectionStart", OrigType = "Integer")
    open var selectionstart: xojonumber = com.privora.android.invoke(0)
        set(value) {
            // The value is always stored, even when nothing visible changes.
            field = value
            if (_SkipSetSelections) return
            
            // A negative start puts the cursor at 0 and selects nothing.
            if(value < 0L) {
                setSelection(0)
                return
            }
            
            val sl = selectionlength
            // With no length yet, only the start is stored; setting the length later applies both.
            // For example start 2 then length 3 selects 2 to 5, and then start 4 selects 4 to 7.
            if(sl <= 0L) return
            
            // Focus is requested first so the selection shows and the keyboard opens.
            setfocus()
            setSelection(value.toInt(), (value + sl).toInt())
        }
    @XojoIntrospection(OrigName = "SelectionLength", OrigType = "Integer")
    open var selectionlength: xojonumber = com.privora.android.invoke(0)
        set(value) {
            field = value
            if (_SkipSetSelections) return
            
            // Zero or a negative length puts the cursor at 0, not at selectionstart, so selecting
            // 2 to 5 and then setting length 0 leaves the cursor at 0.
            if(value <= 0L) {
                setSelection(0)
                return
            }
            
            val ss = selectionstart
            if(ss < 0L) return
            
            setfocus()
            setSelection(ss.toInt(), (ss + value).toInt())
        }
    override var _parentLayout: TextInputLayout? = null
        set(value) {
            field = value
            // Assigning null throws here. The layout's corner radii, background and stroke widths
            // are saved so the bordered styles can restore them. Indexes follow the argument order of
            // setBoxCornerRadii: top start, top end, bottom start, bottom end.
            _defaultCornerRadii[0] = value!!.boxCornerRadiusTopStart
            _defaultCornerRadii[1] = value.boxCornerRadiusTopEnd
            _defaultCornerRadii[2] = value.boxCornerRadiusBottomStart
            _defaultCornerRadii[3] = value.boxCornerRadiusBottomEnd
            _defaultBackgroundColor = value.boxBackgroundColor
            _defaultStrokeWidth = value.boxStrokeWidth
            _defaultStrokeWidthFocused = value.boxStrokeWidthFocused
        }
    @XojoIntrospection(OrigName = "MaximumCharactersAllowed", OrigType = "Integer")
    override var maximumcharactersallowed: xojonumber = com.privora.android.invoke(0)
        set(value) {
            field = value
            if(value <= com.privora.android.invoke(0)) {
                this.filters = _InitialFilter
            } else {
                this.filters = arrayOf(InputFilter.LengthFilter(value.toInt()))
            }
        }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() {
            if (_parentLayout == null) return false
            return _parentLayout!!.visibility == View.VISIBLE
        }
        set(value) {
            if (_parentLayout == null) return
            if (value) {
                _parentLayout!!.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the layout but keeps its space, unlike GONE.
                _parentLayout!!.visibility = View.INVISIBLE
            }
        }
    /**
     * These stay zero until _parentLayout is assigned and copies the layout's values in.
     */
    private var _defaultCornerRadii: FloatArray = FloatArray(4)
    private var _defaultBackgroundColor: Int = 0
    private var _defaultStrokeWidth: Int = 0
    private var _defaultStrokeWidthFocused: Int = 0
    /**
     * Only the backing field is set here; the layout keeps its own look until borderstyle is
     * assigned.
     */
    private var _BorderStyle = borderstyles.rounded
    @XojoIntrospection(OrigName = "BorderStyle", OrigType = "BorderStyles")
    open var borderstyle: borderstyles
        get() = _BorderStyle
        set(value) {
            _BorderStyle = value
            // Every branch dereferences _parentLayout, so setting a style before the layout is
            // assigned throws.
            when(value) {
                // Clears background and stroke but leaves the corner radii as they were.
                borderstyles.none -> {
                    _parentLayout!!.boxBackgroundColor = android.graphics.Color.TRANSPARENT
                    _parentLayout!!.boxStrokeWidth = 0
                    _parentLayout!!.boxStrokeWidthFocused = 0
                }
                borderstyles.rectangular, borderstyles.rounded -> {
                    _parentLayout!!.boxBackgroundColor = _defaultBackgroundColor
                    _parentLayout!!.boxStrokeWidth = _defaultStrokeWidth
                    _parentLayout!!.boxStrokeWidthFocused = _defaultStrokeWidthFocused
                    // Rectangular squares all four corners; rounded puts back the radii saved when
                    // the layout was assigned.
                    if (value == borderstyles.rectangular) {
                        _parentLayout!!.setBoxCornerRadii(0.0f, 0.0f, 0.0f, 0.0f)
                    } else {
                        _parentLayout!!.setBoxCornerRadii(_defaultCornerRadii[0], _defaultCornerRadii[1], _defaultCornerRadii[2], _defaultCornerRadii[3])
                    }
                }
            }
        }
    private var _TintColor: colorgroup? = null
    @XojoIntrospection(OrigName = "TintColor", OrigType = "ColorGroup", Computed = true)
    open var tintcolor: colorgroup?
        get() = _TintColor
        set(value) {
            // A colour sets both the selection highlight and the cursor; null restores the saved
            // highlight and the theme's colour.
            _TintColor = value
            if(_TintColor != null) {
                setHighlightColor(_TintColor!!.tocolor())
                // Cursor colour is only changed on Android 10 (API 29) and later; older versions
                // change the highlight alone.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                    _parentLayout!!.setCursorColor(android.content.res.ColorStateList.valueOf(_TintColor!!.tocolor()))
            } else {
                setHighlightColor(_DefaultHighlightColor)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    val value = android.util.TypedValue()
                    // theme colour attribute used as the default cursor colour
                    context.theme.resolveAttribute(android.R.attr.colorControlActivated, value, true);
                    _parentLayout!!.setCursorColor(android.content.res.ColorStateList.valueOf(value.data))
                }
            }
        }
    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    override var text: xojostring
        get() = textControl.text
        set(value) {
            textControl.text = value
        }
    @XojoIntrospection(OrigName = "TextFont", OrigType = "Font")
    override var textfont: font?
        get() = textControl.textfont
        set(value) {
            // Null is rejected before anything changes.
            if (value == null) throw nilobjectexception()
            textControl.textfont = value
            // The accessibility size is applied only when a font is set, so changing
            // useaccessibilityfontsize alone has no effect until textfont is set again.
            // setTextSize with a float uses scaled pixels.
            if (useaccessibilityfontsize) {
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
        /**
         * Keeps this setter's JVM name apart from the setTextColor methods inherited from
         * TextView.
         */
        @JvmName("SetTextColor_")
        set(value) {
            if (value == null) throw nilobjectexception()
            textControl.textcolor = value.tocolor()
        }
    @XojoIntrospection(OrigName = "SelectedText", OrigType = "String", CanWrite = false)
    override val selectedtext: xojostring
        get() = textControl.selectedtext
    @XojoIntrospection(OrigName = "AddText")
    open fun addtext(text: xojostring) {
        append(text.toString())
    }
    @XojoIntrospection(OrigName = "SelectAll")
    open fun selectall() = selectAll()
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {
        // The keyboard is shown only if the view actually took focus.
        val result = requestFocus()
        if(result) {
            // The insets controller comes from the current activity's window, not from this view's
            // context.
            val window = com.privora.android.mobileapplication.currentActivity().window
            val controller = WindowCompat.getInsetsController(window, this)
            controller.show(WindowInsetsCompat.Type.ime())
        }
    }
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() = uiControl.clearfocus()
    /**
     * Each hook is null until its hook_ method is called, and a later call replaces the earlier
     * callback.
     */
    private var selectionChangedMethod: ((mobiletextcontrol) -> Unit)? = null
    private var focusLostMethod: ((mobiletextarea) -> Unit)? = null
    private var focusReceivedMethod: ((mobiletextarea) -> Unit)? = null
    /**
     * The key-down callback returns true to consume the input, so the editor never receives it.
     */
    private var keyDownMethod: ((mobiletextarea, xojostring) -> Boolean)? = null
    override fun hook_textchanged(textchanged: ((mobiletextcontrol) -> Unit)?) = textControl.hook_textchanged(textchanged)
    open fun hook_selectionchanged(selectionchanged: (mobiletextcontrol) -> Unit) {
        selectionChangedMethod = selectionchanged
    }
    open fun hook_focuslost(focuslost: (mobiletextarea) -> Unit) {
        focusLostMethod = focuslost
    }
    open fun hook_focusreceived(focusreceived: (mobiletextarea) -> Unit) {
        focusReceivedMethod = focusreceived
    }
    open fun hook_keydown(keydown: ((mobiletextarea, xojostring) -> Boolean)?) {
        keyDownMethod = keydown
    }
    internal fun _UpdateSpellChecking() {
        // Assigning the property to itself runs its setter again; by then _Initializing is false,
        // so the false branch applies its input type.
        allowspellchecking = allowspellchecking
    }
    @XojoIntrospection(OrigName = "AllowSpellChecking", OrigType = "Boolean")
    open var allowspellchecking: Boolean = false
        get() {
            return field
        }
        set(value) {
            field = value
            // True allows suggestions: plain multi-line text without the no-suggestions flag.
            if(value) {
                setInputType(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            } else {
                // while initializing, the change is applied again shortly afterwards
                if (_Initializing) {
                    _Initializing = false
                    // The first assignment of false only schedules _UpdateSpellChecking through
                    // timer.calllater and returns, leaving the input type unchanged until that
                    // call.
                    timer.calllater(com.privora.android.invoke(25), this::_UpdateSpellChecking)
                    return
                }
                setInputType(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            }
        }
    @XojoIntrospection(OrigName = "ReadOnly", OrigType = "Boolean")
    open var readonly: Boolean
        get() = textControl.readonly
        set(value) {
            textControl.readonly = value
        }
    /**
     * Wraps the keyboard connection so the key-down callback sees committed text, key events and
     * deletions before the editor does.
     */
    override fun onCreateInputConnection(outAttrs: android.view.inputmethod.EditorInfo): android.view.inputmethod.InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        if (connection == null)
            return null

        // Passing true as the second argument makes the wrapper mutable.
        return object : android.view.inputmethod.InputConnectionWrapper(connection, true) {
            override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
                // The callback gets the whole committed string, which can be several characters,
                // such as a word chosen from suggestions.
                if(text != null && keyDownMethod != null) {
                    if(keyDownMethod!!.invoke(this@mobiletextarea, com.privora.android.invoke(text.toString())))
                        return true
                }
                return super.commitText(text, newCursorPosition);
            }
            
            override fun sendKeyEvent(event: android.view.KeyEvent): Boolean {
                // Only key-down events reach the callback; key-up events always pass straight
                // through.
                if(event.action == android.view.KeyEvent.ACTION_DOWN) {
                    var key = ""
                    // Keys with no character report their key code as digits; for example the
                    // delete key, KEYCODE_DEL, arrives as "67".
                    if(event.unicodeChar != 0)
                        key = event.unicodeChar.toChar().toString()
                    else
                        key = event.keyCode.toString()
                    
                    if(keyDownMethod != null) {
                        if(keyDownMethod!!.invoke(this@mobiletextarea, com.privora.android.invoke(key)))
                            return true
                    }
                }
                return super.sendKeyEvent(event);
            }
            
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                if(keyDownMethod != null) {
                    // Every deletion is reported as a single "\b", whatever its length, so
                    // removing three characters before the cursor still makes one call.
                    if(keyDownMethod!!.invoke(this@mobiletextarea, com.privora.android.invoke("\b")))
                        return true
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
