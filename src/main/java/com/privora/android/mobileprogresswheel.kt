/*
 * Provides a spinning progress indicator as an Android ProgressBar that also implements
 * mobileuicontrol. Nearly all of that interface's properties and methods (geometry, lock flags,
 * enablement, visibility, accessibility text, focus, opening and closing hooks) are forwarded to
 * one _MobileUIControl helper built around this view. Only parent and shade are stored on the view
 * itself, and shade tints the indeterminate drawable with a theme color. The companion invoke
 * turns an arbitrary value, possibly wrapped in a xojovariant, into this type or raises the
 * matching exception.
 */
package com.privora.android

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.appcompat.view.ContextThemeWrapper

class mobileprogresswheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ProgressBar(context, attrs, defStyleAttr), mobileuicontrol {
    /**
     * Each shade carries an integer code (dark 0, light 1), which IntegerValue hands back
     * unchanged.
     */
    enum class shades(val value: xojonumber) : _EnumInteger {
        dark(0.invoke()), light(1.invoke());

        override fun IntegerValue() = value

        companion object {
            /**
             * Looks a shade up by its code; a code with no matching entry makes entries.first
             * throw NoSuchElementException instead of returning null.
             */
            operator fun invoke(value: xojonumber) = entries.first { it.value == value }
        }
    }

    /**
     * Declared before the init block, so it already exists when construction finishes; every
     * delegated member reads and writes through it.
     */
    private val uiControl: _MobileUIControl = _MobileUIControl(this)
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = "".invoke()
        get() {
            // The getter always reads the helper, so the value set through _setName is what
            // callers see, not this property's own initializer.
            return uiControl.name
        }
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() {
            return uiControl.left
        }
        set(value) {
            uiControl.left = value
        }
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() {
            return uiControl.top
        }
        set(value) {
            uiControl.top = value
        }
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() {
            return uiControl.width
        }
        set(value) {
            uiControl.width = value
        }
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() {
            return uiControl.height
        }
        set(value) {
            uiControl.height = value
        }
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() {
            return uiControl.lockleft
        }
        set(value) {
            uiControl.lockleft = value
        }
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() {
            return uiControl.lockright
        }
        set(value) {
            uiControl.lockright = value
        }
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() {
            return uiControl.locktop
        }
        set(value) {
            uiControl.locktop = value
        }
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() {
            return uiControl.lockbottom
        }
        set(value) {
            uiControl.lockbottom = value
        }
    // View already declares setEnabled(boolean), so the setter gets its own JVM name
    @Suppress("INAPPLICABLE_JVM_NAME")
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() {
            return uiControl.enabled
        }
        /**
         * Callers from Java reach this setter as SetEnabled_, which leaves View.setEnabled
         * untouched.
         */
        @JvmName("SetEnabled_") set(value) {
            uiControl.enabled = value
        }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() {
            return uiControl.visible
        }
        set(value) {
            uiControl.visible = value
        }
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() {
            return uiControl.accessibilityhint
        }
        set(value) {
            uiControl.accessibilityhint = value
        }
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() {
            return uiControl.accessibilitylabel
        }
        set(value) {
            uiControl.accessibilitylabel = value
        }
    /**
     * Kept on this view with no delegation, and stays null until something assigns it.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null
        get
    @XojoIntrospection(OrigName = "Shade", OrigType = "Shades")
    var shade: shades? = shades.dark
        set(value) {
            // A null shade is refused with nilobjectexception, so the field only ever holds dark
            // or light even though its type allows null.
            if (value == null) {
                throw nilobjectexception()
            }
            // Colors are resolved against the application context's theme, not the theme of the
            // wrapped context this view was built with.
            val ctx = mobileapplication.appContext()
            when (value) {
                shades.light -> {
                    // SRC_IN keeps the drawable's own alpha and swaps its color, so the wheel's
                    // shape stays and only its color becomes the accent color.
                    val cf = PorterDuffColorFilter(resources.getColor(R.color.accent, ctx.theme), PorterDuff.Mode.SRC_IN)
                    indeterminateDrawable.colorFilter = cf
                    // The field is stored only after the filter is applied, so the stored shade
                    // matches the visible tint.
                    field = value
                }
                shades.dark -> {
                    val cf = PorterDuffColorFilter(resources.getColor(R.color.primary, ctx.theme), PorterDuff.Mode.SRC_IN)
                    indeterminateDrawable.colorFilter = cf
                    field = value
                }
            }
        }
        get

    /**
     * The shade initializer writes the backing field without running the setter, so this block
     * calls the setter to apply the dark tint at construction.
     */
    init {
        // Without a progress bar style there is no spinning drawable to tint.
        if (indeterminateDrawable != null) shade = shades.dark
    }

    /**
     * This needs a current activity; its context is wrapped in the Material button style, and the
     * theme's progress bar style gives the wheel its spinning drawable.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, android.R.attr.progressBarStyle)

    /**
     * Call syntax on an instance gives back that same instance.
     */
    operator fun invoke(): mobileprogresswheel {
        return this
    }

    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }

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

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        // The handle is this ProgressBar itself, so callers can cast it to an Android view.
        return this
    }

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Null input raises nilobjectexception. A xojovariant is unwrapped and its value is cast.
         * Any other object must already be a mobileprogresswheel, or illegalcastexception is
         * raised.
         */
        fun invoke(tocast: Any?): mobileprogresswheel {
            if (tocast == null) {
                throw nilobjectexception()
            }
            return try {
                if (tocast is xojovariant) {
                    tocast.variantvalue as mobileprogresswheel
                } else {
                    if (tocast !is mobileprogresswheel) {
                        throw illegalcastexception()
                    }
                    tocast
                }
            } catch (e: java.lang.NullPointerException) {
                throw nilobjectexception()
            } catch (e: java.lang.ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
