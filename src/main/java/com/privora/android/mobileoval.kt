/*
 * Draws a filled oval with an optional border inside an image view and exposes it as a mobile UI
 * control. Position, size, anchoring, focus, visibility and lifecycle hooks all go to a
 * _MobileUIControl created in init, so that object holds the layout state. The colour and
 * thickness setters store their value and call invalidate, and onDraw repaints from those fields
 * on each pass. The companion's invoke turns a variant or a plain object into a mobileoval and
 * maps null and wrong types to the runtime's own exceptions.
 */
package com.privora.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

open class mobileoval @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr), mobileuicontrol {
    private val uiControl: _MobileUIControl

    init {
        // An empty listener still makes the view clickable.
        this.setOnClickListener{}
        // Every forwarding member below reads or writes this object.
        uiControl = _MobileUIControl(this)
    }

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name
        set(value) {
            field = value
        }

    @XojoIntrospection(OrigName = "BorderColor", OrigType = "ColorGroup")
    open var bordercolor: colorgroup? = colorgroup(Int.black)
        set(value) {
            field = value
            invalidate()
        }

    @XojoIntrospection(OrigName = "FillColor", OrigType = "ColorGroup")
    open var fillcolor: colorgroup? = colorgroup(Int.black)
        set(value) {
            field = value
            invalidate()
        }

    @XojoIntrospection(OrigName = "BorderThickness", OrigType = "Double")
    open var borderthickness: xojonumber = com.privora.android.invoke(1.0)
        set(value) {
            field = value
            invalidate()
        }


    /**
     * The no-argument form builds the view on the current activity, wrapped in the Material button
     * style. It passes the same style as the default style attribute.
     */
    constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null,
        com.google.android.material.R.style.Widget_MaterialComponents_Button)

    /**
     * This lets an instance be called like a function, which returns the instance itself.
     */
    operator fun invoke(): mobileoval {
        return this
    }

    /**
     * Opening work and renaming are both handled by uiControl.
     */
    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }

    /**
     * Left through Height, the lock flags, Enabled, Visible and the accessibility texts keep no
     * state here. Each get and set goes to uiControl.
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

    // The setter is renamed so it does not clash with View.setEnabled(boolean)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() = uiControl.enabled
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
        }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = uiControl.visible
        set(value) {
            uiControl.visible = value
        }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) {
            uiControl.accessibilitylabel = value
        }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) {
            uiControl.accessibilityhint = value
        }

    /**
     * Unlike the forwarding properties, this is a plain field kept on the view itself.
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

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)

        // Thickness 1.0 at density 2.0 gives a 2-pixel stroke and a 1-pixel inset. On a 100 by 60
        // canvas the oval then spans (1, 1) to (99, 59), and the stroke, centred on that edge,
        // reaches the canvas border.
        val borderWidth = borderthickness.toDouble().toFloat() * mobileapplication._DisplayDensity()
        val bordersize = (borderWidth / 2).toFloat()
        val paint = Paint()

        // The fill uses the same inset as the border, so at zero thickness it fills the whole
        // canvas.
        paint.style = Paint.Style.FILL
        paint.color = fillcolor?.tocolor() ?: Int.black
        c.drawOval(bordersize, bordersize, c.width - bordersize, c.height - bordersize, paint)
        // With no positive width, only the fill is drawn.
        if(borderWidth <= 0){ return }

        // The border is drawn after the fill so it sits on top. Antialiasing is off, so its edges
        // are not smoothed.
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = false
        paint.strokeWidth = borderWidth.toFloat()
        paint.color = bordercolor?.tocolor() ?: Int.black
        c.drawOval(bordersize, bordersize, c.width - bordersize, c.height - bordersize, paint)

    }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        return this
    }

    /**
     * Opening and closing callbacks are passed straight to uiControl.
     */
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

        operator fun invoke(tocast: Any?): mobileoval {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                // A variant wrapping null throws NullPointerException at the cast, which is
                // reported as nilobjectexception. A value of any other type gives
                // illegalcastexception.
                return if (tocast is xojovariant) (tocast.VariantValue as mobileoval) else if (tocast is mobileoval) tocast else throw illegalcastexception()
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }

        }
    }
}
