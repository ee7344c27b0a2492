/*
 * A custom mobile control that is itself a View but sends most of its properties and actions
 * through a _MobileUIControl wrapper held in uiControl. Callers register callbacks with the hook_
 * methods. _CallCreateView then asks the createview callback for a View, and if it gets one, it
 * swaps in a new wrapper around that view that carries the old wrapper's state. From then on,
 * later calls act on the user's view.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper

open class androidmobileusercontrol @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0): View(context, attrs, defStyleAttr), mobileuicontrol {

    /**
     * At first this wraps this View itself; _CallCreateView replaces it, and every delegating
     * member below follows that replacement.
     */
    private var uiControl = _MobileUIControl(this)
    /**
     * Set by hook_createview and read only by _CallCreateView; while it is null, no swap happens.
     */
    private var createViewMethod: ((androidmobileusercontrol)->Any?)? = null
    private var _appearanceChangedMethod:((androidmobileusercontrol, Boolean)->Unit)? = null

    /**
     * Forwards to the current wrapper, which holds the opening callback that _CallCreateView
     * carries over.
     */
    override fun _CallOpeningEvent() {

        uiControl._CallOpeningMethod()
    }

    /**
     * Without a context, this uses the current activity themed with the Material button style and
     * passes that same style as defStyleAttr.
     */
    constructor():this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button){
    }

    override fun _setName(s:xojostring){
        uiControl._setName(s)
    }

    /**
     * Read from the current wrapper; _setName is the path that changes the value returned here.
     */
    @XojoIntrospection(OrigName = "Name", OrigType ="String", CanWrite = false)
    override var name:xojostring = xojostring("")
        get() = uiControl.name
        set(value) {field = value}

    /**
     * Stored on this object rather than in the wrapper, so a wrapper swap leaves it untouched.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent:mobileuicontrol? = null

    /**
     * These properties read and write the current wrapper, so values set before a swap live in the
     * old wrapper until _CallCreateView copies them.
     */
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left:xojonumber
        get() = uiControl.left
        set(value) {
            uiControl.left = value
        }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top:xojonumber
        get() = uiControl.top
        set(value) {
            uiControl.top = value
        }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width:xojonumber
        get() = uiControl.width
        set(value) {
            uiControl.width = value
        }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height:xojonumber
        get() = uiControl.height
        set(value) {
            uiControl.height = value
        }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft:Boolean
        get() = uiControl.lockleft
        set(value) {uiControl.lockleft = value}

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright:Boolean
        get() = uiControl.lockright
        set(value) {uiControl.lockright = value}

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop:Boolean
        get() = uiControl.locktop
        set(value) {uiControl.locktop = value}

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom:Boolean
        get() = uiControl.lockbottom
        set(value) {uiControl.lockbottom = value}

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled:Boolean
        get() = uiControl.enabled
        /**
         * Gives the setter a different JVM name, so it does not collide with
         * View.setEnabled(boolean), which has the same signature.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) {uiControl.enabled = value}

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible:Boolean
        get() = uiControl.visible
        set(value) {uiControl.visible = value}

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint:xojostring
        get() = uiControl.accessibilityhint
        set(value) {uiControl.accessibilityhint = value}

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel:xojostring
        get() = uiControl.accessibilitylabel
        set(value) {uiControl.accessibilitylabel = value}

    /**
     * Comes from whichever wrapper is current, so the result can change after _CallCreateView.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType ="Ptr")
    override fun handle(): Any? {
        return uiControl.uiControl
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

    override fun _ApplyPositioning(){
        uiControl._ApplyPositioning()
    }

    /**
     * Registers the callback on the current wrapper; _CallCreateView passes it on to the new
     * wrapper.
     */
    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    fun appearanceChanged(dark:Boolean){
        if(_appearanceChangedMethod != null){
            _appearanceChangedMethod?.invoke(this,dark)
        }
    }

    open fun hook_appearancechanged(appearancechanged: ((androidmobileusercontrol, Boolean) -> Unit)){
        _appearanceChangedMethod = appearancechanged
    }

    open fun hook_drawcontrolinlayouteditor(drawcontrolinlayouteditor:(androidmobileusercontrol, graphics)->Unit){

    }

    var _UserView: View? = null
    /** Use this method to connect your view to this control by returning a non null View. */
    open fun hook_createview(createView:(androidmobileusercontrol)->Any?){
        createViewMethod = createView as ((androidmobileusercontrol) -> Any?)
    }
    /**
     * Invokes the createview callback and acts only on a View result; null or any other value
     * keeps the current wrapper.
     */
    fun _CallCreateView(){
        if(createViewMethod == null){
            return
        }else{
            var uv = createViewMethod?.invoke(this)
            if(uv is View){
                // Copies name, geometry, lock flags, visibility, enabled state and accessibility
                // text to the new wrapper, so values set before the swap are kept.
                var c = _MobileUIControl(uv)
                c._setName(uiControl.name)
                c.left = uiControl.left
                c.top = uiControl.top
                c.height = uiControl.height
                c.width = uiControl.width
                c.lockleft = uiControl.lockleft
                c.lockright = uiControl.lockright
                c.locktop = uiControl.locktop
                c.lockbottom = uiControl.lockbottom
                c.visible = uiControl.visible
                c.enabled = uiControl.enabled
                c.accessibilityhint = uiControl.accessibilityhint
                c.accessibilitylabel = uiControl.accessibilitylabel
                // Moves the opening callback to the new wrapper so that _CallOpeningEvent still
                // reaches it after the swap.
                if(uiControl._openingMethod != null){
                    c.hook_opening(uiControl._openingMethod!!)
                }
                c.UserControl = this
                // The swap comes only after every copy, so reads of uiControl return the old
                // values throughout the copying.
                uiControl = c
                _UserView = uv
            }
        }
    }
}
