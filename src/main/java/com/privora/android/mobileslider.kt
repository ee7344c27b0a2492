/*
 * Wraps the Material Slider as a framework mobile control. Naming, layout, locking, enabled,
 * visibility, accessibility, focus and the opening and closing hooks are all forwarded to one
 * _MobileUIControl helper built around this view. Value, minimum and maximum convert between
 * xojonumber doubles and the slider's own floats. The tint setter switches between one flat colour
 * and the default track tints captured at construction. The companion invoke turns a variant or
 * plain object into a slider and maps null and cast failures onto the framework's own exceptions.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.R
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider

/**
 * Is both a real Android view and a mobileuicontrol, so the same object can be added to layouts
 * and handed to framework code.
 */
open class mobileslider(context: Context, attrs: AttributeSet?, defStyleAttr: Int):Slider(context, attrs, defStyleAttr), mobileuicontrol{
    private var _DefaultActiveTrackTint: ColorStateList? = null
    private var _DefaultInactiveTrackTint: ColorStateList? = null

    /**
     * Runs after the Slider constructor has applied the style, so the tints read here are the
     * styled defaults that tintcolor = null restores later.
     */
    init{
        labelBehavior = LabelFormatter.LABEL_GONE
        _DefaultActiveTrackTint = trackActiveTintList
        _DefaultInactiveTrackTint = trackInactiveTintList
    }

    /**
     * Kotlin runs initializers in source order, so this helper does not exist yet while the init
     * block above runs; that block must not touch any delegated property.
     */
    private val uiControl = _MobileUIControl(this)

    // the stored value is never read back; the name comes from uiControl
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = "".invoke()
        get() = uiControl.name

    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null

    /**
     * Null means the slider shows its captured default tints.
     */
    private var _TintColor: colorgroup? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    /**
     * Wraps the current activity in the Material slider style so the view can be built with no
     * arguments from framework code.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(),
        R.style.Widget_MaterialComponents_Slider), null, R.style.Widget_MaterialComponents_Slider)

    /**
     * Lets callers write slider() to get the slider itself, in the same call style as the
     * "".invoke() and sliderValue() conversions used here.
     */
    operator fun invoke(): mobileslider = this

    override fun _CallOpeningEvent() {uiControl._CallOpeningMethod() }

    override fun _setName(s: xojostring) {uiControl._setName(s)}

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
        get() { return uiControl.width }
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() { return uiControl.height }
        set(value) { uiControl.height = value }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() { return uiControl.lockleft }
        set(value) { uiControl.lockleft = value }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() { return uiControl.lockright }
        set(value) { uiControl.lockright = value }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() { return uiControl.locktop }
        set(value) { uiControl.locktop = value }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() { return uiControl.lockbottom }
        set(value) { uiControl.lockbottom = value }

    // the setter is renamed so it does not override View.setEnabled(boolean)
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() { return uiControl.enabled }
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() { return uiControl.visible }
        set(value) { uiControl.visible = value }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "Boolean")
    override var accessibilityhint: xojostring
        get() {return uiControl.accessibilityhint }
        set(value) { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "Boolean")
    override var accessibilitylabel: xojostring
        get() {return uiControl.accessibilitylabel }
        set(value) { uiControl.accessibilitylabel = value }

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() { uiControl.refresh() }

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() { uiControl.setfocus() }

    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() { uiControl.clearfocus() }

    override fun _ApplyPositioning() { uiControl._ApplyPositioning() }

    /**
     * The slider stores a Float, so a written value is narrowed; setting 0.1 reads back as
     * 0.10000000149011612.
     */
    @XojoIntrospection(OrigName = "Value", OrigType = "Double")
    open var value: xojonumber
        get() { return xojonumber(super.getValue().toDouble()) }
        set(sliderValue) { super.setValue(sliderValue().toFloat()) }

    @XojoIntrospection(OrigName = "MaximumValue", OrigType = "Double")
    open var maximumvalue: xojonumber
        get() {
            // The upper bound is widened from float to double on every read, so any narrowing from
            // the setter shows in the result.
            return xojonumber(valueTo.invoke().toDouble())
        }
        set(value) {
            setValueTo(value.toFloat())
        }

    @XojoIntrospection(OrigName = "MinimumValue", OrigType = "Double")
    open var minimumvalue: xojonumber
        get() {
            return xojonumber(valueFrom.invoke().toDouble())
        }
        set(value) {
            // Narrowed to float in the same way as the value setter.
            setValueFrom(value.toFloat())
        }

    @XojoIntrospection(OrigName = "TintColor", OrigType = "ColorGroup", Computed = true)
    open var tintcolor: colorgroup?
        get() {
            return _TintColor
        }
        set(colourGroup) {
            // trackTintList sets the active and inactive tracks together, so a colour makes both
            // parts of the track look alike.
            _TintColor = colourGroup
            if(_TintColor != null)
                // valueOf gives one colour for every state, so pressed and disabled tracks take
                // the same colour too.
                trackTintList = ColorStateList.valueOf(_TintColor!!.tocolor())
            else {
                // Restores the two tints separately, because the defaults can differ between the
                // active and inactive parts.
                trackActiveTintList = _DefaultActiveTrackTint!!
                trackInactiveTintList = _DefaultInactiveTrackTint!!
            }

        }

    /**
     * The view itself serves as the native handle.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? = this

    /**
     * Each call adds new listeners and none are removed, so hooking twice runs the callback twice
     * per event. The change listener ignores its arguments, so it fires on user and programmatic
     * changes alike. One drag from 2 to 5 with a step of 1 gives a start call, three change calls
     * and a stop call, five in all.
     */
    open fun hook_valuechanged(valueChanged: (mobileslider)->Unit){
        addOnChangeListener({ _, _, _ ->
            valueChanged(this)
        })

        addOnSliderTouchListener(object: OnSliderTouchListener{
            override fun onStartTrackingTouch(slider: Slider) {
                valueChanged(this@mobileslider)
            }

            override fun onStopTrackingTouch(slider: Slider) {
                valueChanged(this@mobileslider)
            }

        })
    }

    /**
     * Opening and closing are managed by the shared helper, like the other control events.
     */
    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    companion object {
        @JvmStatic
        fun _DebugInit(){
            val keep = 42
        }

        /**
         * Null input becomes nilobjectexception before any cast is tried. A variant is unwrapped
         * and cast; a slider passes through unchanged; anything else is an illegal cast.
         */
        operator fun invoke(tocast: Any?): mobileslider{
            if(tocast == null)
                throw nilobjectexception()
            // Runtime cast failures are turned into the framework's own exceptions: a
            // NullPointerException becomes nilobjectexception and a ClassCastException becomes
            // illegalcastexception.
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as mobileslider
                    is mobileslider -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
