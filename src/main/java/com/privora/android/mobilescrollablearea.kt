/*
 * Hosts at most one mobilecontainer as scrollable content inside a NestedScrollView, and exposes
 * it as a mobileuicontrol. Position, size, locks, enabled, visible, accessibility, focus and
 * lifecycle members are handed to a _MobileUIControl helper rather than stored here. Scroll
 * offsets cross between device pixels and density-scaled units. scrollto multiplies by
 * _DisplayScaledDensity, and onScrollChanged divides by it before passing the values to the hooked
 * handler. Assigning container always drops the current child before any new one is attached.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.NestedScrollView
import com.google.android.material.R

open class mobilescrollablearea @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr), mobileuicontrol  {
    /**
     * Holds the state behind every forwarded property and method; it is built with this view so it
     * can act on it.
     */
    private val uiControl = _MobileUIControl(this)
    var _resourceID: Int = 0

    /**
     * Lets the area be built with no arguments by wrapping the current activity in a themed
     * context.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), R.style.Widget_MaterialComponents_Button), null, R.style.Widget_MaterialComponents_Button)

    /**
     * Call syntax on an instance gives back that same instance.
     */
    fun invoke(): mobilescrollablearea {
        return this
    }

    /**
     * With a density of 2.5, a point value of 10.3 becomes 25.75 and is set as 25 pixels; each
     * axis is set separately.
     */
    @XojoIntrospection(OrigName = "ScrollTo")
    public fun scrollto(x: xojonumber, y: xojonumber) {
        // Points become pixels as Scrolled turns them back; any fraction of a pixel is truncated.
        setScrollX((x.toDouble() * mobileapplication._DisplayScaledDensity()).toInt())
        setScrollY((y.toDouble() * mobileapplication._DisplayScaledDensity()).toInt())
    }

    /**
     * The base class runs first so its own scroll bookkeeping stays intact before the handler sees
     * the new position.
     */
    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)

        // Scroll offsets are reported in density-independent units
        val scaleFactor = com.privora.android.invoke(mobileapplication._DisplayScaledDensity())
        // For example, scrollY 300 at density 2.0 is reported as 150.
        val scaledX = com.privora.android.invoke(scrollX).div(scaleFactor)
        val scaledY = com.privora.android.invoke(scrollY).div(scaleFactor)
        val m = xojonumber(scaledX, xojonumber.numtypes.integer)
        val n = xojonumber(scaledY, xojonumber.numtypes.integer)
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        var scrolledMethod_ = scrolledMethod
        if(scrolledMethod_ != null) {
            scrolledMethod_(this, m, n)
        }
    }

    /**
     * Only one handler is kept; a later hook_scrolled call replaces the earlier one.
     */
    private var scrolledMethod: ((m: mobilescrollablearea, x: xojonumber, y: xojonumber) -> Unit)? = null
    public open fun hook_scrolled(scrolled: (m: mobilescrollablearea, x: xojonumber, y: xojonumber) -> Unit) {
        scrolledMethod = scrolled
    }

    public override fun _setName(value: xojostring) {
        uiControl._setName(value)
    }

    /**
     * The getter always reads the helper's name, so the "" initializer is never returned; names
     * are set only through _setName.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    public override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name


    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    public override var left: xojonumber
        get() = uiControl.left
        set(value) { uiControl.left = value }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    public override var top: xojonumber
        get() = uiControl.top
        set(value) { uiControl.top = value }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    public override var width: xojonumber
        get() = uiControl.width
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    public override var height: xojonumber
        get() = uiControl.height
        set(value) { uiControl.height = value }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    public override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) { uiControl.lockleft = value }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    public override var lockright: Boolean
        get() = uiControl.lockright
        set(value) { uiControl.lockright = value }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    public override var locktop: Boolean
        get() = uiControl.locktop
        set(value) { uiControl.locktop = value }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    public override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) { uiControl.lockbottom = value }

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    public override var enabled: Boolean
        get() = uiControl.enabled
        /**
         * The setter gets its own JVM name so it does not collide with View's setEnabled.
         */
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    public override var visible: Boolean
        get() = uiControl.visible
        set(value) { uiControl.visible = value }


    /**
     * Assigning null empties the area. Assigning a container replaces whatever was shown.
     */
    @XojoIntrospection(OrigName = "Container", OrigType = "MobileContainer")
    public var container: mobilecontainer? = null
        get() = field
        set(value) {
            // This runs before any checks, so the old child is removed even if the assignment then
            // throws.
            if (childCount > 0) {
                // There can be only one!
                removeViewAt(0)
            }
            // With no old and no new content there is nothing to record.
            if ((value == null) && (field == null)) return
            if (value != null) {
                // A container that already has a view parent is refused. The message keeps only
                // the part of its toString before the first "{".
                if (value.getParent() != null) {
                    throw unsupportedoperationexception("The Content cannot be a container that has been previously added to a screen or control: ${value.toString().split("{")[0]}")
                }
                // This becomes null when the area's context is not a mobilescreen.
                value._parentScreen = context as? mobilescreen
                // Full width but content height lets the child grow taller than the area and
                // scroll vertically.
                addView(value, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                // The Xojo-level parent link is set only after the view is actually attached.
                value.parent = this
            }
            field = value
        }


    /**
     * A plain stored reference with no side effects on the view hierarchy.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    public override var parent: mobileuicontrol? = null
    @XojoIntrospection(OrigName = "Refresh") public override fun refresh() { uiControl.refresh() }
    @XojoIntrospection(OrigName = "SetFocus") public override fun setfocus() { uiControl.setfocus() }
    @XojoIntrospection(OrigName = "ClearFocus") public override fun clearfocus() { uiControl.clearfocus() }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) { uiControl.accessibilitylabel = value }


    public override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    public override fun handle(): Any? { return this }

    public override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    public override fun hook_opening(opening: (m: mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    public override fun hook_closing(closing: (m: mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A null input gives nilobjectexception, and a value of another type gives
         * illegalcastexception. A variant is unwrapped first, and a null or wrongly typed payload
         * is mapped to those same two exceptions.
         */
        public operator fun invoke(tocast: Any?): mobilescrollablearea {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as mobilescrollablearea
                } else {
                    if (tocast !is mobilescrollablearea) throw illegalcastexception()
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
