/*
 * Draws a filled rectangle view, optionally with rounded corners and a border, on top of an
 * AppCompatImageView. Position, size, anchoring, enabled state, visibility, accessibility text,
 * focus, naming and the opening and closing hooks are forwarded to a private _MobileUIControl
 * built around this view, so that helper holds the shared control state. The four drawing
 * properties keep their own values, and each setter calls invalidate() so that onDraw repaints
 * with the fill first and the border stroked over it. The companion invoke turns an arbitrary
 * value, including one wrapped in an xojovariant, into this type or throws the framework's nil or
 * cast exception.
 */
package com.privora.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView

public open class mobilerectangle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), mobileuicontrol {
    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }
    override fun _setName(s: xojostring) { uiControl._setName(s) }

    /**
     * The no-argument form takes its context from mobileapplication.currentActivity(), wrapped in
     * the Material button style, and passes the same style id as defStyleAttr.
     */
    constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button) {}

    init {
        setOnClickListener {
            // Empty listener; only makes the view clickable
        }
    }

    fun invoke(): mobilerectangle {
        return this
    }

    @XojoIntrospection(
        OrigName = "Left",
        OrigType = "Integer"
    )
    override var left: xojonumber
        get() {
            return uiControl.left
        }
        set(n) {
            uiControl.left = n
        }
    @XojoIntrospection(
        OrigName = "Top",
        OrigType = "Integer"
    )
    override var top: xojonumber
        get() = uiControl.top
        set(n) {
            uiControl.top = n
        }
    @XojoIntrospection(
        OrigName = "Width",
        OrigType = "Integer"
    )
    override var width: xojonumber
        get() = uiControl.width
        set(n) {
            uiControl.width = n
        }
    @XojoIntrospection(
        OrigName = "Height",
        OrigType = "Integer"
    )
    override var height: xojonumber
        get() = uiControl.height
        set(n) {
            uiControl.height = n
        }
    @XojoIntrospection(
        OrigName = "LockLeft",
        OrigType = "Boolean"
    )
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(n) {
            uiControl.lockleft = n
        }
    @XojoIntrospection(
        OrigName = "LockRight",
        OrigType = "Boolean"
    )
    override var lockright: Boolean
        get() = uiControl.lockright
        set(n) {
            uiControl.lockright = n
        }
    @XojoIntrospection(
        OrigName = "LockTop",
        OrigType = "Boolean"
    )
    override var locktop: Boolean
        get() = uiControl.locktop
        set(n) {
            uiControl.locktop = n
        }
    @XojoIntrospection(
        OrigName = "LockBottom",
        OrigType = "Boolean"
    )
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(n) {
            uiControl.lockbottom = n
        }

    @XojoIntrospection(
        OrigName = "Name",
        OrigType = "String",
        CanWrite = false
    )
    override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name

    @XojoIntrospection(
        OrigName = "Enabled",
        OrigType = "Boolean"
    )
    override var enabled: Boolean
        get() {
            return uiControl.enabled
        }
        // Renamed on the JVM so it does not clash with View.setEnabled
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(n) {
            uiControl.enabled = n
        }
    @XojoIntrospection(
        OrigName = "Visible",
        OrigType = "Boolean"
    )
    override var visible: Boolean
        get() = uiControl.visible
        set(n) {
            uiControl.visible = n
        }
    @XojoIntrospection(
        OrigName = "AccessibilityHint",
        OrigType = "String"
    )
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(n) {
            uiControl.accessibilityhint = n
        }
    @XojoIntrospection(
        OrigName = "AccessibilityLabel",
        OrigType = "String"
    )
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(n) {
            uiControl.accessibilitylabel = n
        }

    @XojoIntrospection(
        OrigName = "Parent",
        OrigType = "MobileUIControl"
    )
    /**
     * Unlike the other control properties, parent is held here rather than in uiControl, and it
     * stays null until something assigns it.
     */
    override var parent: mobileuicontrol? = null

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() { uiControl.refresh() }

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() { uiControl.setfocus() }

    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() { uiControl.clearfocus() }

    override fun _ApplyPositioning() { uiControl._ApplyPositioning() }

    @XojoIntrospection(
        OrigName = "BorderColor",
        OrigType = "ColorGroup"
    )
    /**
     * Each drawing property's setter stores the value and then calls invalidate(), so the next
     * onDraw picks up the change.
     */
    open var bordercolor: colorgroup? = colorgroup(Int.black)
        set(n) {
            field = n
            invalidate()
        }
    @XojoIntrospection(
        OrigName = "CornerSize",
        OrigType = "Double"
    )
    /**
     * The value is handed to drawRoundRect as a pixel radius without density scaling, and any
     * value above zero switches both passes to rounded corners.
     */
    open var cornersize: xojonumber = com.privora.android.invoke(0.0)
        set(n) {
            field = n
            invalidate()
        }
    @XojoIntrospection(
        OrigName = "FillColor",
        OrigType = "ColorGroup"
    )
    open var fillcolor: colorgroup? = colorgroup(Int.black)
        set(n) {
            field = n
            invalidate()
        }
    @XojoIntrospection(
        OrigName = "BorderThickness",
        OrigType = "Double"
    )
    /**
     * The value is multiplied by the display density in onDraw, so 1.0 gives a one-pixel line at
     * density 1 and a two-pixel line at density 2.
     */
    open var borderthickness: xojonumber = com.privora.android.invoke(1.0)
        set(n) {
            field = n
            invalidate()
        }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)

        // Worked example: thickness 1.0 at density 2.0 gives 2.0 px and borderPos 1.0, so on a
        // 100×50 canvas the shape spans (1,1) to (99,49). A 2 px stroke centred on that edge then
        // covers 0 to 2 and stays inside the canvas.
        val borderThickness = (borderthickness.toDouble().toFloat()) * (mobileapplication._DisplayDensity())
        val borderPos = borderThickness / 2

        var p = Paint()
        p.style = Paint.Style.FILL
        // A null colour group falls back to Int.black.
        p.color = fillcolor?.tocolor() ?: Int.black
        val cRight = c.width.toFloat()
        val cBottom = c.height.toFloat()
        val csize = cornersize.toFloat()
        // The fill uses the same inset rectangle as the border, so the stroke drawn later sits
        // exactly over the fill's edge.
        if (cornersize > com.privora.android.invoke(0)) {
            c.drawRoundRect(borderPos, borderPos, cRight - borderPos, cBottom - borderPos, csize, csize, p)
        }else {
            c.drawRect(borderPos, borderPos, cRight - borderPos, cBottom - borderPos, p)
        }
        // With zero or negative thickness only the fill is drawn, and borderPos then leaves the
        // fill with no inset.
        if (borderThickness <= 0) {
            return
        }
        p.style = Paint.Style.STROKE
        // The same Paint is reused for the stroke, so style, width and colour are all reset here
        // before drawing.
        p.isAntiAlias = false
        p.strokeWidth = borderThickness
        p.color = bordercolor?.tocolor() ?: Int.black
        if (cornersize > com.privora.android.invoke(0)) {
            c.drawRoundRect(borderPos, borderPos, cRight - borderPos, cBottom - borderPos, csize, csize, p)
        }else {
            c.drawRect(borderPos, borderPos, cRight - borderPos, cBottom - borderPos, p)
        }
    }

    @XojoIntrospection(
        OrigName = "Handle",
        OrigType = "Ptr"
    )
    /**
     * The native handle is the view itself.
     */
    override fun handle(): Any? {
        return this
    }

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }
    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }
    /**
     * Kotlin runs initializers and init blocks in declaration order, so the init block above runs
     * before this one and must not touch uiControl.
     */
    private val uiControl = _MobileUIControl(this)

    companion object {
        @JvmStatic fun _DebugInit() {
            val keep = 42
        }
        // A null argument raises nilobjectexception, and a value that is not a mobilerectangle
        // raises illegalcastexception. A variant is unwrapped through variantvalue first.
        operator fun invoke(tocast: Any?) : mobilerectangle {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) {
                    // If variantvalue is null, the cast to the non-null type throws
                    // NullPointerException, which the catch below turns into nilobjectexception. A
                    // wrong type throws ClassCastException, which becomes illegalcastexception.
                    tocast.variantvalue as mobilerectangle
                } else {
                    if (tocast !is mobilerectangle) throw illegalcastexception()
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
