/*
 * A Material linear progress bar that also serves as a mobileuicontrol. Shared control members
 * (name, position, size, edge locks, enabled, visible, accessibility text, focus, refresh, opening
 * and closing hooks) forward to one private `_MobileUIControl` built around this view. Progress
 * members map onto the indicator's own isIndeterminate, max, min and progress, wrapping each Int
 * in an xojonumber and unwrapping it with toInt(). The companion's invoke turns any value, or a
 * variant's held value, into this type or throws. The suppression permits the @JvmName renames
 * placed on open and override members below.
 */
@file:Suppress("INAPPLICABLE_JVM_NAME")

package com.privora.android

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.progressindicator.LinearProgressIndicator

open class mobileprogressbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearProgressIndicator(context, attrs, defStyleAttr),
mobileuicontrol {
    // Builds the bar on the current activity, themed as a Material linear progress indicator
    constructor() : this(
        ContextThemeWrapper(
            mobileapplication.currentActivity(),
            com.google.android.material.R.style.Widget_MaterialComponents_LinearProgressIndicator
        ),
        null,
        com.google.android.material.R.style.Widget_MaterialComponents_LinearProgressIndicator
    ) {}
    /**
     * Calling an instance like a function yields the same instance.
     */
    operator fun invoke() = this
    /**
     * Every forwarded control member below reads or writes through this one helper, so its state
     * is the only copy of those values.
     */
    private val uiControl = `_MobileUIControl`(this)
    override fun `_CallOpeningEvent`() = uiControl.`_CallOpeningMethod`()
    override fun `_setName`(s: xojostring) = uiControl.`_setName`(s)
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = ""()
        get() = uiControl.name
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) { uiControl.left = value }
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) { uiControl.top = value }
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) { uiControl.width = value }
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) { uiControl.height = value }
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) { uiControl.lockleft = value }
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(value) { uiControl.lockright = value }
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(value) { uiControl.locktop = value }
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) { uiControl.lockbottom = value }
    /**
     * Kotlin would name this setter setEnabled(boolean), the same JVM signature as the inherited
     * View method, so it is renamed.
     */
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    @set:JvmName("SetEnabled_")
    override var enabled: Boolean
        get() = uiControl.enabled
        set(value) { uiControl.enabled = value }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = uiControl.visible
        set(value) { uiControl.visible = value }
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) { uiControl.accessibilityhint = value }
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) { uiControl.accessibilitylabel = value }
    /**
     * Held directly by this class, not by the helper, and null until assigned.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null
    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() = uiControl.refresh()
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() = uiControl.setfocus()
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() = uiControl.clearfocus()
    override fun `_ApplyPositioning`() = uiControl.`_ApplyPositioning`()
    override fun hook_opening(opening: (mobilecontrol) -> Unit) = uiControl.hook_opening(opening)
    override fun hook_closing(closing: (mobilecontrol) -> Unit) = uiControl.hook_closing(closing)
    /**
     * Reads and writes the indicator's own isIndeterminate flag; nothing is stored here.
     */
    @XojoIntrospection(OrigName = "Indeterminate", OrigType = "Boolean")
    open var indeterminate: Boolean
        get() {
            return isIndeterminate
        }
        /**
         * Renamed so the property setter does not collide with the indicator's inherited
         * setIndeterminate(boolean).
         */
        @JvmName("SetIndeterminate_")
        set(value) {
            isIndeterminate = value
        }
    @XojoIntrospection(OrigName = "MaximumValue", OrigType = "Integer")
    open var maximumvalue: xojonumber
        get() {
            // Wraps the indicator's Int max as an integer-typed xojonumber; the setter narrows
            // back with toInt().
            return xojonumber(max, _integertype)
        }
        set(value) {
            max = value.toInt()
        }
    @XojoIntrospection(OrigName = "MinimumValue", OrigType = "Integer")
    open var minimumvalue: xojonumber
        get() {
            return xojonumber(min, _integertype)
        }
        set(value) {
            min = value.toInt()
        }
    /**
     * Holds the last assigned group so the getter returns what was set; the indicator keeps only
     * the resolved Int color.
     */
    private var _TintColor: colorgroup? = null
    @XojoIntrospection(OrigName = "TintColor", OrigType = "ColorGroup", Computed = true)
    open var tintcolor: colorgroup?
        get() {
            return _TintColor
        }
        set(newColor) {
            _TintColor = newColor
            // A non-null group is resolved with tocolor(); null puts the bar back to
            // Int.primarythemecolor() while the getter returns null.
            if (newColor != null) {
                setIndicatorColor(newColor.tocolor())
            } else {
                setIndicatorColor(Int.primarythemecolor())
            }
        }
    @XojoIntrospection(OrigName = "Value", OrigType = "Integer")
    open var value: xojonumber
        get() {
            // Reads the indicator's current progress, so values set directly on the indicator are
            // seen here too.
            return xojonumber(progress, _integertype)
        }
        set(value) {
            progress = value.toInt()
        }
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? = this
    companion object{
        @JvmStatic
        fun `_DebugInit`() {
            val keep = 42
        }
        // Casts a value, or the value held by a variant, to a progress bar
        operator fun invoke(tocast: Any?): mobileprogressbar {
            // A null argument is rejected before any cast is tried.
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                // A variant is unwrapped and its held value cast; any other value must already be
                // a mobileprogressbar.
                return if (tocast is xojovariant) {
                    tocast.variantvalue as mobileprogressbar
                } else {
                    if (tocast !is mobileprogressbar) {
                        throw illegalcastexception()
                    }
                    tocast
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
