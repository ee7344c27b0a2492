/*
 * Wraps one MaterialButton as a segment of a mobilesegmentedbutton group, exposing its caption,
 * symbol, icon, selection, enabled state and width as properties. The constructors either inflate
 * a fresh button from the segment layout or adopt an existing one, and every property reads or
 * writes that button through _button. The group is reached through _group, which stays null until
 * a group assigns it; icon sizing, deselecting siblings and width relayout only touch the group
 * when it is set. The companion's invoke converts a variant or plain value into a segment,
 * throwing the framework's nil or cast exceptions.
 */
package com.privora.android

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

open class mobilesegment
{
    //
    // Constructor(s)
    //
    
    constructor(c: Char) : this()
    
    constructor()
    {
        // Inflated with no parent, so the button has no layout params until a group attaches it.
        val root = mobileapplication.currentActivity().layoutInflater.inflate(R.layout.mobilesegmentedbutton_segment, null)
        val segment = root as MaterialButton
        // Clearing the transformation method shows the caption text exactly as given.
        segment.transformationMethod = null
        
        // Horizontal padding in dp, scaled to pixels
        val py = mobileapplication._DisplayScaledDensity().roundToInt()
        val kPadding = 7
        // Padding is 7 times the rounded density; at density 2.625 that rounds to 3, giving 21 px
        // on each side while top and bottom stay as inflated.
        segment.setPadding(kPadding * py, segment.getPaddingTop(), kPadding * py, segment.getPaddingBottom())
        
        //
        // Store our sub-controls
        //
        segment?.let {
            _button = it
            _id = it.id
        }
    }
    
    constructor(b: MaterialButton)
    {
        b.transformationMethod = null

        // Attached to an existing segment
        _button = b
        _id = _button!!.id
        
        // Take the width from the layout params, converted to dp
        val params = _button!!.layoutParams
        // Density is rounded before the integer division, so 300 px at density 2.75 becomes 300 /
        // 3 = 100, not 109.
        val width = (params.width / mobileapplication._DisplayScaledDensity().roundToInt()).toDouble()
        _width = xojonumber(width, _doubletype)
    }
    
    constructor(icn: picture?) : this()
    {
        this.icon = icn
    }
    
    constructor(cap: xojostring) : this()
    {
        this.caption = cap
    }
    
    // Empty overloads
    open fun `constructor`() {}
    
    open fun `constructor`(cap: xojostring) {}
    
    open fun `constructor`(icn: picture?) {}
    
    //
    // Segment contents
    //
    @XojoIntrospection(OrigName="Caption", OrigType="String")
    open var caption: xojostring
        get()
        {
            return xojostring(_button!!.text.toString())
        }
        set(caption)
        {
            _button!!.text = caption.toString()
            // With no caption the icon is centred at the text start; with a caption it sits at the
            // button's start edge.
            if (_button!!.text == "")
            {
                _button!!.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            }
            else
            {
                _button!!.iconGravity = MaterialButton.ICON_GRAVITY_START
            }
        }
    
    // Responds to symbol changes
    @XojoIntrospection(OrigName="Symbol", OrigType="String")
    open var symbol: xojostring = com.privora.android.invoke("")
        set(symbol)
        {
            field = symbol
            // An empty symbol clears the icon instead of looking up an image.
            if (symbol.isempty()) {
                icon = null
                return
            }
            val size = com.privora.android.invoke(24)
            
            // Refresh the picture with the new symbol
            val sz = size
            val color = _button?.currentTextColor
            // The symbol is rendered at size 24, tinted with the button's current text colour.
            val iconpic = picture.systemimage(symbol, sz, color!!)
            if (iconpic == null) {
                // If no image exists for the symbol, the previous icon is left in place.
                return
            }
            icon = iconpic
        }
    
    
    @XojoIntrospection(OrigName="Icon", OrigType="Picture")
    open var icon: picture?
        get()
        {
            return picture(_button!!.icon!!)
        }
        set(pic)
        {
            if (pic == null)
            {
                _button!!.icon = null
                return
            }
            val icn: Drawable?
            
            if (_button!!.text == "")
            {
                _button!!.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            }
            else
            {
                _button!!.iconGravity = MaterialButton.ICON_GRAVITY_START
            }
            
            // Icon size is half the group's height
            if (_group != null)
            {
                val height = _group!!.height / 2
                // Before the segment joins a group, the icon keeps its default size. For example, a
                // group height of 40 halves to 20, which at density 2.0 gives
                // 40 px.
                _button!!.iconSize = (height.toFloat() * mobileapplication._DisplayScaledDensity()).roundToInt()
            }
            
            //
            // Fall back to the picture's own drawable when it isn't a resource
            //
            icn = try
            {
                // The picture is first resolved as a drawable resource; a NotFoundException falls
                // back to the picture's own drawable.
                ContextCompat.getDrawable(mobileapplication.appContext(), pic._GetDrawableID())
            }
            catch (nfe: Resources.NotFoundException)
            {
                pic.getDrawable
            }
            
            // Set the drawable
            _button!!.icon = icn
        }
    
    //
    // Segment interaction
    //
    @XojoIntrospection(OrigName="Selected", OrigType="Boolean")
    open var selected: Boolean
        get()
        {
            return _button?.isChecked == true
        }
        set(selected)
        {
            if (_button != null)
            {
                // Assigning the current state is a no-op, so the group is not cleared needlessly.
                if (_button!!.isChecked == selected)
                {
                    return
                }
                
                // Uncheck the other segments
                _group?.clearChecked()
                
                _button!!.isChecked = selected
            }
        }
    
    @XojoIntrospection(OrigName="Enabled", OrigType="Boolean", Computed=true)
    open var enabled: Boolean
        get()
        {
            return _button?.isEnabled == true
        }
        set(enabled)
        {
            if (_button != null)
            {
                // Assigning the current state, or a segment without a button, changes nothing.
                if (_button!!.isEnabled == enabled)
                {
                    return
                }
                
                _button!!.isEnabled = enabled
            }
        }
    
    //
    // Layout
    //
    @XojoIntrospection(OrigName="Width", OrigType="Double")
    open var width: xojonumber
        get() = _width
        set(value)
        {
            // Set
            _width = value
            
            // Only if we're attached to a segmented control
            if (_group != null)
            {
                // Update our layout params
                val params = _group!!._SegmentLayoutParams(value)
                // The new params only take effect once the group removes and re-adds its segments
                // on the next line.
                _button!!.layoutParams = params
                
                // Apply the changes
                _group!!._RemoveAndAddSegments()
            }
        }
    
    //
    // Variables
    //
    var _button: MaterialButton? = null
    
    // Stays null until a segmented button assigns itself here.
    var _group: mobilesegmentedbutton? = null
    
    // Mirrors the button's view id.
    var _id = 0
    
    // Width in dp; 100 until set, and only pushed to the layout while attached to a group.
    var _width: xojonumber = com.privora.android.invoke(100.0)
    
    companion object {
        fun `invoke`(tocast: Any?): mobilesegment
        {
            if (tocast == null) throw nilobjectexception()
            try
            {
                // A variant is unwrapped and cast; a segment passes through unchanged; any other
                // type throws illegalcastexception.
                return if (tocast is xojovariant) tocast.variantvalue as mobilesegment
                else if (tocast is mobilesegment) tocast
                else throw illegalcastexception()
            }
            catch (e: NullPointerException)
            {
                // A null inside a variant surfaces as nilobjectexception, matching the direct null
                // check above.
                throw nilobjectexception()
            }
            catch (e: ClassCastException)
            {
                throw illegalcastexception()
            }
        }
        
        @JvmStatic
        fun _DebugInit() {
            val bogus = 42
        }
    }
}
