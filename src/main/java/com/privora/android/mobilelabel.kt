/*
 * Provides a text label view built on the Material text view, exposing the property and method set
 * of mobiletextcontrol to the rest of the program. Position, size, visibility, enabled state, lock
 * flags, focus, accessibility text and the opening and closing hooks are passed to a
 * _MobileUIControl helper. Text, alignment, font and color go to a _MobileTextControl helper. A
 * companion invoke turns an arbitrary value, including a xojovariant, into a mobilelabel, and the
 * no-argument constructor builds the view from the current activity.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.TextViewCompat
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

public open class mobilelabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialTextView(context, attrs, defStyleAttr), mobiletextcontrol {

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    public override var name: xojostring = "".invoke()
        get() {
            return uiControl.name
        }

    public override var _parentLayout: TextInputLayout? = null

    /**
     * Both helpers receive this view when the instance is created. Every forwarding property below
     * reads and writes through them, so these objects hold the label's state rather than fields of
     * this class.
     */
    private val uiControl: _MobileUIControl = _MobileUIControl(this)
    private val textControl: _MobileTextControl = _MobileTextControl(this)

    /**
     * Left, Top, Width and Height keep no value here; each get and set goes straight to uiControl.
     */
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    public override var left: xojonumber
        get() {
            return uiControl.left
        }
        set(value) {
            uiControl.left = value
        }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    public override var top: xojonumber
        get() {
            return uiControl.top
        }
        set(value) {
            uiControl.top = value
        }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    public override var width: xojonumber
        get() {
            return uiControl.width
        }
        set(value) {
            uiControl.width = value
        }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    public override var height: xojonumber
        get() {
            return uiControl.height
        }
        set(value) {
            uiControl.height = value
        }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    public override var visible: Boolean
        get() {
            return uiControl.visible
        }
        set(value) {
            uiControl.visible = value
        }

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    public override var enabled: Boolean
        get() {
            return uiControl.enabled
        }
        // Renamed on the JVM so it does not clash with View.setEnabled
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
        }

    /**
     * The four lock flags are likewise stored only in uiControl.
     */
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    public override var lockleft: Boolean
        get() {
            return uiControl.lockleft
        }
        set(value) {
            uiControl.lockleft = value
        }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    public override var locktop: Boolean
        get() {
            return uiControl.locktop
        }
        set(value) {
            uiControl.locktop = value
        }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    public override var lockright: Boolean
        get() {
            return uiControl.lockright
        }
        set(value) {
            uiControl.lockright = value
        }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    public override var lockbottom: Boolean
        get() {
            return uiControl.lockbottom
        }
        set(value) {
            uiControl.lockbottom = value
        }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    public override var accessibilityhint: xojostring
        get() {
            return uiControl.accessibilityhint
        }
        set(value) {
            uiControl.accessibilityhint = value
        }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    public override var accessibilitylabel: xojostring
        get() {
            return uiControl.accessibilitylabel
        }
        set(value) {
            uiControl.accessibilitylabel = value
        }

    /**
     * Unlike the properties above, parent is a plain field on this object that starts null, and
     * nothing in this class assigns it.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    public override var parent: mobileuicontrol? = null

    /**
     * Opening and closing callbacks are registered with uiControl, and _CallOpeningEvent below
     * fires the opening path there through _CallOpeningMethod.
     */
    public override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    public override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    public override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    public override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }

    @XojoIntrospection(OrigName = "SetFocus")
    public override fun setfocus() {
        uiControl.setfocus()
    }

    @XojoIntrospection(OrigName = "ClearFocus")
    public override fun clearfocus() {
        uiControl.clearfocus()
    }

    public override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    @XojoIntrospection(OrigName = "Refresh")
    public override fun refresh() {
        uiControl.refresh()
    }

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    public override var text: xojostring
        get() {
            return textControl.text
        }
        set(value) {
            textControl.text = value
        }

    @XojoIntrospection(OrigName = "SelectedText", OrigType = "String")
    public override val selectedtext: xojostring
        get() {
            return "".invoke()
        }

    public override fun hook_textchanged(textchanged: ((mobiletextcontrol) -> Unit)?) {
    }

    @XojoIntrospection(OrigName = "MaximumCharactersAllowed", OrigType = "Integer")
    public override var maximumcharactersallowed: xojonumber = 0.invoke()

    @XojoIntrospection(OrigName = "Alignment", OrigType = "Alignments")
    public override var alignment: mobiletextcontrol.alignments?
        get() {
            return textControl.alignment
        }
        set(value) {
            // A null alignment raises nilobjectexception before textControl is touched. The
            // property type stays nullable only because it overrides the interface's declaration.
            if (value == null) {
                throw nilobjectexception()
            }
            textControl.alignment = value
        }

    @XojoIntrospection(OrigName = "TextFont", OrigType = "Font")
    public override var textfont: font?
        get() {
            return textControl.textfont
        }
        set(value) {
            if (value == null) {
                throw nilobjectexception()
            }
            textControl.textfont = value

            // The accessibility size is set after textControl takes the font, so it replaces any
            // size that assignment applied.
            if(useaccessibilityfontsize) {
                setTextSize(font.accessibilityfontsize().toFloat())
            }
        }

    @XojoIntrospection(OrigName = "TextColor", OrigType = "ColorGroup")
    public override var textcolor: colorgroup?
        get() {
            // textControl is given the result of tocolor(), not the group itself, so a read
            // returns a new colorgroup built from the stored color rather than the object that was
            // set.
            return colorgroup(textControl.textcolor)
        }
        // Renamed on the JVM so it does not clash with TextView.setTextColor
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetTextColor_")
        set(value) {
            if (value == null) {
                throw nilobjectexception()
            }
            textControl.textcolor = value.tocolor()
        }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    public override fun handle(): Any? {
        return this
    }

    @XojoIntrospection(OrigName = "AdjustTextSizeToFit", OrigType = "Boolean")
    public open var adjusttextsizetofit: Boolean = false
        set(value) {
            // The field is assigned first so the TextViewCompat call below sees the new value.
            // True turns on uniform auto-sizing with the library's default bounds, and false turns
            // auto-sizing off.
            field = value
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, if (field) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }

    /**
     * Only the textfont setter reads this flag, so changing it has no effect until a font is
     * assigned again.
     */
    @XojoIntrospection(OrigName = "UseAccessibilityFontSize", OrigType = "Boolean")
    public open var useaccessibilityfontsize: Boolean = false

    @XojoIntrospection(OrigName = "LineBreakMode", OrigType = "LineBreakModes")
    public var linebreakmode: linebreakmodes? = linebreakmodes.wordwrap

    /**
     * Lets a call written as label() yield this same instance, matching the companion's conversion
     * operator.
     */
    public operator fun invoke(): mobilelabel {
        return this
    }

    public companion object {
        // invoke operator
        public operator fun invoke(tocast: Any?): mobilelabel {
            if(tocast == null) {
                throw nilobjectexception()
            }

            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as mobilelabel
                }
                return tocast as mobilelabel
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        public fun _DebugInit() {
            // Debugger hook; does no work.
            val keep = 42
        }
    }

    /**
     * Each constant carries a numeric code from 0 to 5 in declaration order, and IntegerValue
     * returns that code.
     */
    public enum class linebreakmodes(public val value: xojonumber) : _EnumInteger {
        wordwrap(0.invoke()),
        characterwrap(1.invoke()),
        clip(2.invoke()),
        truncatestart(3.invoke()),
        truncateend(4.invoke()),
        truncatemiddle(5.invoke());

        public companion object {
            public operator fun invoke(value: xojonumber): linebreakmodes {
                // Returns the constant whose code equals value; for example, invoke(2) gives clip.
                // If no constant matches, such as for 6, first throws NoSuchElementException.
                return values().first { it.value == value }
            }
        }

        public override fun IntegerValue(): xojonumber {
            return this.value
        }
    }

    /**
     * Creates a label without a caller-supplied context. It wraps whatever currentActivity()
     * returns at that moment in a theme wrapper using the Material text view style, and passes the
     * same style id as the third argument.
     */
    public constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(),
        com.google.android.material.R.style.Widget_MaterialComponents_TextView),
        null,
        com.google.android.material.R.style.Widget_MaterialComponents_TextView)
}
