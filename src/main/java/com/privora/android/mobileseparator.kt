/*
 * A Material divider that also serves as a mobile UI control. Its focus, refresh, hook, name,
 * geometry, lock, enabled, visible and accessibility members forward to a private _MobileUIControl
 * helper built over this view. The view-inflation constructors serve layout use. A no-argument
 * constructor builds it from the current activity. A companion invoke converts an arbitrary value,
 * including a variant wrapper, to this type and reports failures with the language's own exception
 * types.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.R
import com.google.android.material.divider.MaterialDivider

open class mobileseparator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int =
    0
): MaterialDivider(context, attrs, defStyleAttr), mobileuicontrol {

    /**
     * Builds the divider against the activity returned by mobileapplication.currentActivity(),
     * themed with the Material divider style, so callers need not supply a Context.
     */
    constructor():
            this(ContextThemeWrapper(mobileapplication.currentActivity(), R.style.Widget_MaterialComponents_MaterialDivider), null, R.style.Widget_MaterialComponents_MaterialDivider)
    /**
     * Returns the same instance, so call syntax on a separator yields the separator itself.
     */
    operator fun invoke() = this

    init{
        // Setting any listener, even an empty one, marks the view clickable, so the separator
        // consumes taps on itself.
        setOnClickListener {  }
    }
    /**
     * Kotlin runs initializers in textual order after the superclass constructor, so any
     * forwarding member called before this line would find the helper unset.
     */
    private val uiControl = _MobileUIControl(this)

    override fun _CallOpeningEvent(){ uiControl._CallOpeningMethod() }
    override fun _ApplyPositioning(){ uiControl._ApplyPositioning() }

    /**
     * The opening and closing callbacks are stored by the helper, which _CallOpeningEvent later
     * triggers.
     */
    override fun hook_opening(opening: (mobilecontrol) -> Unit) { uiControl.hook_opening(opening) }
    override fun hook_closing(closing: (mobilecontrol) -> Unit) { uiControl.hook_closing(closing) }

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() { uiControl.refresh() }
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() { uiControl.setfocus() }
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() { uiControl.clearfocus() }

    override fun _setName(s: xojostring) { uiControl._setName(s) }
    /**
     * The getter ignores the declared initial value and always reads the helper, so the name
     * changes only through _setName.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name:
            xojostring = ""()
        get() = this.uiControl.name
    /**
     * The native handle is the view object itself.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? = this

    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) {uiControl.left = value}
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) {uiControl.top = value}
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) {uiControl.width = value}
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) {uiControl.height = value}
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) {uiControl.lockleft = value}
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(value) {uiControl.lockright = value}
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(value) {uiControl.locktop = value}
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) {uiControl.lockbottom = value}
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() = uiControl.enabled
        // Own JVM name so the setter does not override View.setEnabled
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) {uiControl.enabled = value}
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = uiControl.visible
        set(value) {uiControl.visible = value}
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) {uiControl.accessibilityhint = value}
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) {uiControl.accessibilitylabel = value}

    /**
     * Unlike the other control properties, the parent is kept in a field on this class rather than
     * in the helper.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null

    companion object
    {
        @JvmStatic fun _DebugInit() {
            val keep = 42
        }

        // Casts a separator, or a variant holding one, to mobileseparator
        operator fun invoke(tocast: Any?) : mobileseparator {
            // A variant is unwrapped to its held value before the cast. Anything else that is not
            // a separator raises illegalcastexception, and null raises nilobjectexception.
            try {
                when (tocast)
                {
                    null -> throw nilobjectexception()
                    is xojovariant -> {
                        return tocast.variantvalue as mobileseparator
                    }
                    is mobileseparator -> return tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                // JVM null and cast failures from the variant cast are translated here, so callers
                // see only the language's own exception types.
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
