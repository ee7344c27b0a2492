/*
 * A Material Components button that also acts as a mobileuicontrol. The shared control members
 * (name, position, size, anchoring locks, enabled, visible, accessibility text, focus, refresh,
 * opening/closing hooks) are forwarded to a _MobileUIControl helper built in the constructor.
 * Button-specific properties write straight into MaterialButton styling: background tint, stroke,
 * corner radius, text, typeface and icon. The pressed handler, menu and displaymenuasaction all
 * funnel into updateMenuHandling, which rebuilds the click and long-click listeners from scratch,
 * so the listeners match the latest combination whatever order the setters run in.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.TextViewCompat

import com.google.android.material.button.MaterialButton

open class mobilebutton : MaterialButton, mobileuicontrol {
    /**
     * Assigned in the primary constructor, and the no-argument constructor delegates there, so
     * every instance has exactly one helper for its whole life.
     */
    private val uiControl : _MobileUIControl
    
    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }
    
    override fun _setName(s : xojostring) {
        uiControl._setName(s)
    }
    
    @JvmOverloads
    public constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr) {
        // Clearing the transformation method shows the caption exactly as assigned, so the theme
        // cannot rewrite it, for example into upper case.
        transformationMethod = null
        uiControl = _MobileUIControl(this)
    }
    
    /**
     * Wraps the current activity in the unelevated button style and also passes that style as
     * defStyleAttr. The button is then styled without any layout attributes.
     */
    public constructor() : this(
        context = ContextThemeWrapper(mobileapplication.Companion.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button_UnelevatedButton),
        attrs = null,
        defStyleAttr = com.google.android.material.R.style.Widget_MaterialComponents_Button_UnelevatedButton,
    ) {
        // Drops the default bottom inset so the visible button reaches the bottom of its bounds.
        insetBottom = 0
    }
    
    /**
     * Lets callers use call syntax on an existing button and get the same instance back.
     */
    operator public fun invoke() : mobilebutton {
        return this
    }

    // Reads come from the UI control; writes only update the local backing field
    @XojoIntrospection(OrigName= "Name", OrigType= "String", CanWrite= false)
    override var name : xojostring = "".invoke()
        get() { return uiControl.name }
    
    @XojoIntrospection(OrigName= "Handle", OrigType= "Ptr")
    override fun handle() : Any? {
        return this
    }

    /**
     * The frame and lock properties below keep no local state; every read and write goes through
     * the helper.
     */
    @XojoIntrospection(OrigName= "Left", OrigType= "Integer")
    override var left : xojonumber
        get() { return uiControl.left }
        set(value)  { uiControl.left = value }

    @XojoIntrospection(OrigName= "Top", OrigType= "Integer")
    override var top : xojonumber
        get() { return uiControl.top }
        set(value)   { uiControl.top = value }

    @XojoIntrospection(OrigName= "Width", OrigType= "Integer")
    override var width : xojonumber
        get() { return uiControl.width }
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName= "Height", OrigType= "Integer")
    override var height : xojonumber
        get() { return uiControl.height }
        set(value)  { uiControl.height = value }

    @XojoIntrospection(OrigName= "LockLeft", OrigType= "Boolean")
    override var lockleft : Boolean
        get() { return uiControl.lockleft }
        set(value)  { uiControl.lockleft = value }

    @XojoIntrospection(OrigName= "LockRight", OrigType= "Boolean")
    override var lockright : Boolean
        get() { return uiControl.lockright }
        set(value)  { uiControl.lockright = value }

    @XojoIntrospection(OrigName= "LockTop", OrigType= "Boolean")
    override var locktop : Boolean
        get() { return uiControl.locktop }
        set(value)  { uiControl.locktop = value }

    @XojoIntrospection(OrigName= "LockBottom", OrigType= "Boolean")
    override var lockbottom : Boolean
        get() { return uiControl.lockbottom }
        set(value)  { uiControl.lockbottom = value }

    // The setter gets its own JVM name so it does not override View.setEnabled
    @Suppress("INAPPLICABLE_JVM_NAME")
    @XojoIntrospection(OrigName= "Enabled", OrigType= "Boolean")
    override var enabled : Boolean
        get() { return uiControl.enabled }
        @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName= "Visible", OrigType= "Boolean")
    override var visible : Boolean
        get() { return uiControl.visible }
        set(value)  { uiControl.visible = value }

    @XojoIntrospection(OrigName= "AccessibilityHint", OrigType= "String")
    override var accessibilityhint : xojostring
        get() { return uiControl.accessibilityhint }
        set(value)  { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName= "AccessibilityLabel", OrigType= "String")
    override var accessibilitylabel : xojostring
        get() { return uiControl.accessibilitylabel }
        set(value)  { uiControl.accessibilitylabel = value }

    @XojoIntrospection(OrigName= "Parent", OrigType= "MobileUIControl")
    override var parent : mobileuicontrol? = null

    @XojoIntrospection(OrigName= "Refresh")
    override fun refresh() {
        return uiControl.refresh()
    }

    @XojoIntrospection(OrigName= "SetFocus")
    override fun setfocus() {
        return uiControl.setfocus()
    }

    @XojoIntrospection(OrigName= "ClearFocus")
    override fun clearfocus() {
        return uiControl.clearfocus()
    }

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    @XojoIntrospection(OrigName= "AdjustTextSizeToFit", OrigType= "Boolean")
    open var adjusttextsizetofit : Boolean = false
        set(value) {
            field = value
            // Uniform auto-size shrinks or grows the text to fit the button using the library's
            // default size range, and NONE turns that off again.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, if (value) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }

    @XojoIntrospection(OrigName ="BackgroundColor", OrigType="ColorGroup", Computed=true)
    open var backgroundcolor : colorgroup? = null
        set(value) {
            field = value
            if (value != null) {
                backgroundTintList = ColorStateList.valueOf(value.tocolor())
            } else {
                // A null colour group removes the tint list and stores null.
                backgroundTintList = null
            }
        }

    @XojoIntrospection(OrigName ="BorderColor", OrigType="ColorGroup", Computed=true)
    open var bordercolor : colorgroup? = null
        set(value) {
            field = value
            if (value != null) {
                strokeColor = ColorStateList.valueOf(value.tocolor())
            } else {
                strokeColor = null
            }
        }

    @XojoIntrospection(OrigName ="BorderWidth", OrigType="Integer", Computed=true)
    open var borderwidth : xojonumber = 0.invoke()
        set(value) {
            field = value
            // The stroke width is in pixels; toInt drops any fraction, so 2.7 becomes 2.
            strokeWidth = value.toInt()
        }

    @XojoIntrospection(OrigName ="Caption", OrigType="String")
    open var caption : xojostring
        get() { return xojostring(text.toString()) }
        set(value) {
            text = value.toString()
        }

    @XojoIntrospection(OrigName ="CaptionFont", OrigType="Font")
    open var captionfont : font? = font.systemfont()
        set(value) {
            // Rejecting null before any assignment leaves the typeface, text size and stored font
            // all unchanged.
            if (null == value) {
                throw nilobjectexception()
            }
            typeface = value._mFont
            // useaccessibilityfontsize is read only here, so toggling it has effect only on the
            // next captionfont assignment.
            if (useaccessibilityfontsize) {
                textSize = font.accessibilityfontsize().toFloat()
            } else {
                // a size of 0 falls back to 14
                val fontSize = value.size.toFloat()
                // textSize assignment is in sp, so a font of size 18 gives 18sp and size 0 gives
                // 14sp.
                textSize = if (fontSize != 0.0f) fontSize else 14.0f
            }
            field = value
        }

    @XojoIntrospection(OrigName ="CaptionColor", OrigType="ColorGroup")
    open var captioncolor : colorgroup? = null
        set(value) {
            field = value
            // Assigning null stores it but leaves the view's current text colour in place.
            if (value != null) {
                setTextColor(value.tocolor())
            }
        }

    @XojoIntrospection(OrigName ="CornerSize", OrigType="Integer", Computed=true)
    open var cornersize : xojonumber
        get() { return cornerRadius.integer() }
        set(value) {
            // The radius is in pixels and any fraction is truncated.
            cornerRadius = value.toInt()
        }

    @XojoIntrospection(OrigName ="DisplayMenuAsAction", OrigType="Boolean")
    open var displaymenuasaction : Boolean = false
        set(value) {
            field = value
            updateMenuHandling()
        }

    @XojoIntrospection(OrigName ="Icon", OrigType="Picture", Computed=true)
    open var icon : picture? = null
        set(value) {
            field = value
            if (value == null) {
                // The cast picks the Drawable overload of setIcon.
                setIcon(null as Drawable?)
            } else {
                setIcon(value.getDrawable)
                // The icon sits at the start of the text. The DST blend mode keeps the drawable's
                // own pixels, so the button's icon tint does not recolour it.
                iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                iconTintMode = PorterDuff.Mode.DST
            }
        }

    @XojoIntrospection(OrigName ="Menu", OrigType="MobileMenuItem")
    open var menu : mobilemenuitem? = null
        set(value) {
            field = value
            updateMenuHandling()
        }

    @XojoIntrospection(OrigName ="Symbol", OrigType="String")
    open var symbol : xojostring = "".invoke()
        set(value) {
            field = value
            if (value.isempty()) {
                // Goes through the icon setter, which clears the drawable.
                icon = null
            } else {
                // The image is tinted with the text colour current at this moment; a later
                // captioncolor change does not recolour it. If no image is found, the icon keeps
                // its previous value even though symbol stores the new name.
                val pict = picture.systemimage(value, 24.invoke(), currentTextColor)
                if (pict != null) {
                    icon = pict
                }
            }
        }

    @XojoIntrospection(OrigName ="UseAccessibilityFontSize", OrigType="Boolean")
    open var useaccessibilityfontsize : Boolean = false

    @XojoIntrospection(OrigName= "Press")
    open fun press() {
        // Copied to a local for the smart cast; press calls the handler directly without touching
        // the listeners, and does nothing if no handler is set.
        val pm = pressedMethod
        if (pm != null) {
            pm(this)
        }
    }

    private var pressedMethod: ((mobilebutton) -> Unit)? = null
    open fun hook_pressed(pressed: (mobilebutton) -> Unit) {
        pressedMethod = pressed
        // The constructor installs no click listener, so taps do nothing until this or a menu
        // setter runs the wiring.
        updateMenuHandling()
    }

    private var menuItemSelectedHandler: ((mobilebutton, mobilemenuitem) -> Unit)? = null
    open fun hook_menuitemselected(handler: (mobilebutton, mobilemenuitem) -> Unit) {
        // Stored only; it is read when a menu is about to be shown, so the listeners need no
        // rewiring.
        menuItemSelectedHandler = handler
    }

    private fun updateMenuHandling() {
        // Both listeners are cleared first so lambdas holding a previously assigned menu cannot
        // survive.
        setOnClickListener(null)
        setOnLongClickListener(null)
        val menuValue = menu
        if (menuValue == null) {
            // With no menu, a tap fires the pressed handler at click time, so a handler hooked
            // later is still picked up.
            setOnClickListener { pressedMethod?.invoke(this) }
            return
        }
        if (displaymenuasaction) {
            // With displaymenuasaction on, a tap opens the menu and the pressed handler never
            // fires from a tap.
            setOnClickListener { showMenu(menuValue) }
            setOnLongClickListener(null)
        } else {
            setOnClickListener { pressedMethod?.invoke(this) }
            // Otherwise a tap fires pressed and a long press opens the menu. Returning true
            // consumes the long press, so no click follows it.
            setOnLongClickListener {
                showMenu(menuValue)
                true
            }
        }
    }

    protected open fun showMenu(value: mobilemenuitem) {
        // The selection callback is attached each time just before showing, so it uses the current
        // menuItemSelectedHandler. If none is set, nothing is attached.
        attachButtonCallback(value)
        value.show(this.context, this)
    }

    private fun attachButtonCallback(root: mobilemenuitem) {
        val handler = menuItemSelectedHandler ?: return
        // attachRecursive receives a lambda that reports each selected item to the handler
        // together with this button.
        root.attachRecursive { item -> handler(this, item) }
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Converts an arbitrary value to a button. Null throws nilobjectexception. A variant is
         * unwrapped through variantvalue, and a null payload fails the non-null cast with a
         * NullPointerException, which is reported as nilobjectexception. A payload of another type
         * becomes illegalcastexception. Any other non-button value also throws
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?) : mobilebutton {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as mobilebutton
                } else {
                    if (tocast !is mobilebutton) {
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
