/*
 * Provides a Material switch that meets the mobileuicontrol contract mostly by forwarding
 * geometry, locks, visibility, focus, accessibility and lifecycle hooks to a _MobileUIControl
 * helper built around this instance. Construction gives the thumb a tint that is white when
 * checked and the primary theme color when unchecked. It also records the track tint the style
 * supplied, so both color properties can restore their defaults when set to null. The companion
 * invoke converts a variant or switch reference to mobileswitch. value and hook_valuechanged map
 * onto the checked state and its listener.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.materialswitch.MaterialSwitch

open class mobileswitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MaterialSwitch(context, attrs, defStyleAttr), mobileuicontrol {
    /**
     * Builds a switch without a caller-supplied context by wrapping the current activity in the
     * Material 3 switch style, and also passes that style as the default style.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_Material3_CompoundButton_MaterialSwitch), null, com.google.android.material.R.style.Widget_Material3_CompoundButton_MaterialSwitch)

    /**
     * Rows pair by index with _DefaultStateColors: a checked switch gets the first color, and the
     * negated attribute matches an unchecked switch, which gets the second.
     */
    val _DefaultStates = arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(-android.R.attr.state_checked)
    )

    val _DefaultStateColors = intArrayOf(
        Int.white,
        Int.primarythemecolor()
    )

    /**
     * Holds the track tint in place at construction; tintcolor falls back to it when set to null,
     * and it may itself be null.
     */
    var _DefaultTintColor: ColorStateList?

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so both arrays
        // above already exist here.
        thumbTintList = ColorStateList(_DefaultStates, _DefaultStateColors)
        _DefaultTintColor = trackTintList
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A null argument raises nilobjectexception. A variant has its wrapped value cast, and a
         * switch is returned as is. A failed cast, or an argument of any other type, raises
         * illegalcastexception, while a NullPointerException during the cast becomes
         * nilobjectexception.
         */
        operator fun invoke(tocast: Any?): mobileswitch {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as mobileswitch
                } else if (tocast is mobileswitch) {
                    return tocast
                }
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
            throw illegalcastexception()
        }
    }

    operator fun invoke(): mobileswitch {
        return this
    }

    // mobileuicontrol members are delegated to uiControl
    private val uiControl = _MobileUIControl(this)

    /**
     * The getter reads uiControl.name; the setter stores only into this property's own backing
     * field, and _setName below is what forwards a name to uiControl.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = "".invoke()
        get() {
            return uiControl.name
        }
        set(value) {
            field = value
        }

    /**
     * Position, size and the four lock flags below are stored in uiControl rather than in this
     * class.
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
    override var lockleft: kotlin.Boolean
        get() = uiControl.lockleft
        set(value) {
            uiControl.lockleft = value
        }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: kotlin.Boolean
        get() = uiControl.lockright
        set(value) {
            uiControl.lockright = value
        }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: kotlin.Boolean
        get() = uiControl.locktop
        set(value) {
            uiControl.locktop = value
        }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: kotlin.Boolean
        get() = uiControl.lockbottom
        set(value) {
            uiControl.lockbottom = value
        }


    /**
     * The opening callback registered through hook_opening is also kept in uiControl, which runs
     * it from here.
     */
    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    // mobileuicontrol
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    @Suppress("INAPPLICABLE_JVM_NAME")
    override var enabled: kotlin.Boolean
        get() = uiControl.enabled
        /**
         * Gives the setter its own JVM name so it does not clash with View.setEnabled, which a
         * Kotlin property named enabled would otherwise generate.
         */
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
        }

    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }

    /**
     * Parent is kept only in this class and is not passed to uiControl.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() {
        uiControl.refresh()
    }

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {
        uiControl.setfocus()
    }

    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() {
        uiControl.clearfocus()
    }

    /**
     * The handle is this switch view itself.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        return this
    }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: kotlin.Boolean
        get() = uiControl.visible
        set(value) {
            uiControl.visible = value
        }

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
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

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    @XojoIntrospection(OrigName = "ThumbColor", OrigType = "ColorGroup", Computed = true)
    open var thumbcolor: colorgroup? = null
        set(value) {
            field = value
            // A non-null group becomes one color for every state, so checked and unchecked thumbs
            // look the same. Null rebuilds the white and primary pair from construction.
            if (value != null) {
                thumbTintList = ColorStateList.valueOf(value.tocolor())
            } else {
                thumbTintList = ColorStateList(_DefaultStates, _DefaultStateColors)
            }
        }

    @XojoIntrospection(OrigName = "TintColor", OrigType = "ColorGroup", Computed = true)
    open var tintcolor: colorgroup? = null
        set(value) {
            field = value
            // Null restores the track tint recorded in init rather than building a new list.
            if (value != null) {
                trackTintList = ColorStateList.valueOf(value.tocolor())
            } else {
                trackTintList = _DefaultTintColor
            }
        }

    open fun hook_valuechanged(valueChanged: (mobileswitch) -> Unit) {
        // Replaces any earlier checked-change listener. The callback receives this switch and also
        // fires on changes made through value.
        setOnCheckedChangeListener({ _, _ ->
            valueChanged(this)
        })
    }

    /**
     * Reads and writes the checked state. Assigning the state the switch already has does not
     * notify the listener.
     */
    @XojoIntrospection(OrigName = "Value", OrigType = "Boolean")
    open var value: Boolean
        get() {
            return isChecked
        }
        set(sliderValue) {
            isChecked = sliderValue
        }
}
