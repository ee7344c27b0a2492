package com.privora.android

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.roundToInt

class _MobileUIControl(control: View) {
    val uiControl: View = control
    
    var UserControl: mobileuicontrol? = null
    
    
    private var _name = "".invoke()

    // Reads the name given by _setName; a value assigned here is stored but not read back
    var name = "".invoke()
        get() = _name
    
    fun _setName(s: xojostring) {
        _name = s
    }

    // Set when the left value is kept in the field because the view has no layout params
    var _UseLeftField = false

    private var _left: xojonumber = 0.invoke()

    // Helper function to get the actual control for positioning operations
    private fun _PosControl(): View = when (uiControl) {
        is mobiletextcontrol -> uiControl._parentLayout ?: uiControl
        is mobiletabpanel -> uiControl._parentLayout ?: uiControl
        else -> uiControl
    }

    // Helper functions to read the parent viewgroup dimensions.
    // When the parent has no size yet, the activity's decor view is used instead.
    private fun _ParentWidth(posControl: View): Int {
        val p = posControl.parent as? ViewGroup
        if (p != null && p.width > 0) return p.width
        // The decor view can also report 0 before the first layout, and callers check for that.
        return mobileapplication.currentActivity().window.decorView.width
    }

    private fun _ParentHeight(posControl: View): Int {
        val p = posControl.parent as? ViewGroup
        if (p != null && p.height > 0) return p.height
        return mobileapplication.currentActivity().window.decorView.height
    }
    
    // Returns the left coordinate of the view
    var left: xojonumber
    get() {
        // For text controls and tab panels, positions are read from the wrapper layout when there
        // is one.
        val posControl = _PosControl()
        // Use stored value if we've been forced to set it before layout
        if (_UseLeftField) return _left
        val leftCalc = posControl.left
        // Example: 300 px at a factor of 2.0 gives 150.
        val leftScale = leftCalc / mobileapplication._DisplayScaledDensity()
        return xojonumber(leftScale.roundToInt(), get_integertype())
    }

    // Sets the left coordinate of the view by adjusting its LayoutParams leftMargin
    set(value) {
        val posControl = _PosControl()
        // onSetDimension does the actual work
        fun onSetDimension(lp: ViewGroup.MarginLayoutParams? = null) {
            if (lp != null) {
                // Calculate absolute position without parent dependency
                val leftCalc = (value.toDouble().toFloat() * mobileapplication._DisplayScaledDensity()).roundToInt()
                val pw = _ParentWidth(posControl)
                val w = if (lp.width >= 0) lp.width else posControl.width
                // Which margin is written depends on the locking flags. With only the right edge
                // locked, leftMargin is untouched and the right margin moves the control. When the
                // parent or control width is still 0, the right margin stays unchanged.
                if (lockleft && lockright) {
                    lp.leftMargin = leftCalc
                    // Keep the right edge fixed while the control stretches
                    if (pw > 0 && w > 0) {
                        // Example: parent 1080, left 100 px and width 300 give rightMargin 680, so
                        // the width stays the same.
                        lp.rightMargin = max(0, pw - leftCalc - w)
                    }
                } else if (lockleft) {
                    lp.leftMargin = leftCalc
                } else if (lockright && pw > 0 && w > 0) {
                    // Keep the right margin (distance to right edge) fixed while moving left
                    lp.rightMargin = max(0, pw - leftCalc - w)
                }
                // This is cleared before _ApplyPositionChanges, so later getLeft calls read the
                // view's position.
                _UseLeftField = false
                posControl.layoutParams = lp
                _ApplyPositionChanges(posControl)
            } else {
                // Store the value for later use once layout params are available
                _left = value
                _UseLeftField = true
            }
        }

        // A null result passes this cast, and the value is then stored in the field. Non-margin
        // layout params throw ClassCastException.
        val lp = (posControl.layoutParams as ViewGroup.MarginLayoutParams?)

        onSetDimension(lp)
    }

    // Set when the top value is kept in the field because the view has no layout params
    var _UseTopField = false

    private var _top: xojonumber = 0.invoke()

    // Returns the top coordinate of the view
    var top: xojonumber
    get() {
        val posControl = _PosControl()
        // Use stored value if we've been forced to set it before layout
        if (_UseTopField) return _top
        val topCalc = posControl.top
        val topScale = topCalc / mobileapplication._DisplayScaledDensity()
        return xojonumber(topScale.roundToInt(), get_integertype())
    }

    // Sets the top coordinate of the view by adjusting its LayoutParams topMargin
    set(value) {
        val posControl = _PosControl()
        // onSetDimension does the actual work
        fun onSetDimension(lp: ViewGroup.MarginLayoutParams? = null) {
            if (lp != null) {
                // Calculate absolute position without parent dependency
                val topCalc = (value.toDouble().toFloat() * mobileapplication._DisplayScaledDensity()).roundToInt()
                val ph = _ParentHeight(posControl)
                val h = if (lp.height >= 0) lp.height else posControl.height
                if (locktop && lockbottom) {
                    lp.topMargin = topCalc
                    // Keep the bottom edge fixed while the control stretches
                    if (ph > 0 && h > 0) {
                        lp.bottomMargin = max(0, (ph - topCalc - h))
                    }
                } else if (locktop) {
                    lp.topMargin = topCalc
                } else if (lockbottom && ph > 0 && h > 0) {
                    // Keep the bottom margin (distance to bottom edge) fixed while moving up
                    lp.bottomMargin = max(0, (ph - topCalc - h))
                }
                // This is cleared before _ApplyPositionChanges, so later getTop calls read the
                // view's position.
                _UseTopField = false
                posControl.layoutParams = lp
                _ApplyPositionChanges(posControl)
            } else {
                // Store the value for later use once layout params are available
                _top = value
                _UseTopField = true
            }
        }

        val lp = (posControl.layoutParams as ViewGroup.MarginLayoutParams?)

        onSetDimension(lp)
    }

    // Set when the width is kept in the field because the view has no layout params
    var _UseWidthField = false

    /**
     * This default is returned only while _UseWidthField is set.
     */
    private var _width: xojonumber = 100.invoke()

    // Returns the width of the view
    var width: xojonumber
    get() {
        val posControl = _PosControl()
        // Use stored value if we've been forced to set it before layout
        if (_UseWidthField) return _width
        // Default to current view width
        var resultWidth = posControl.width.toFloat()
        val lp = posControl.layoutParams

        // If the view has margin layout params, calculate accordingly
        if (lp != null) {
            // Hard cast: non-margin layout params throw ClassCastException.
            val ml = lp as ViewGroup.MarginLayoutParams
            // A stretched control's width follows the parent: the parent width in pixels minus
            // both margins. Example: parent 400 at factor 2.0 gives 800 px, and margins of 20 and
            // 20 leave 760 px, returned as 380.
            if (lockleft && lockright) {
                val p = ((uiControl as? mobileuicontrol) ?: UserControl)?.parent
                if (p == null) {
                    // Without a parent control, the full display width in pixels is used.
                    resultWidth = mobileapplication.appContext().resources.displayMetrics.widthPixels.toFloat() - ml.leftMargin - ml.rightMargin
                } else {
                    resultWidth = (p.width.toFloat() * mobileapplication._DisplayScaledDensity()) - ml.leftMargin - ml.rightMargin
                }
            } else if (ml.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // If the width is set to MATCH_PARENT, use the actual view width
                resultWidth = posControl.width.toFloat()
            } else {
                // Otherwise use the specified width in layout params
                resultWidth = ml.width.toFloat()
            }
        }
        // Convert pixels to density-independent pixels (dp)
        resultWidth /= mobileapplication._DisplayScaledDensity()
        // Return as xojonumber
        val outWidth = resultWidth.roundToInt()
        return xojonumber(outWidth, get_integertype())
    }

    // Set the width by adjusting layout params; if layout params aren't present yet, store intended value
    set(value) {
        val posControl = _PosControl()

        // onSetDimension does the actual work for setting width
        fun onSetDimension(lp: ViewGroup.MarginLayoutParams? = null){
            // Example: 150 at factor 2.0 gives lp.width 300. This replaces MATCH_PARENT or
            // WRAP_CONTENT with a fixed size.
            if (lp != null) {
                // Set the width in layout params (converted to pixels)
                lp.width = (value.toDouble().toFloat() * mobileapplication._DisplayScaledDensity()).roundToInt()
                posControl.layoutParams = lp
                // Reset our custom flag since we now have layout params
                _UseWidthField = false
                // Apply immediate positioning rules
                _ApplyPositionChanges(posControl)
            } else {
                // Store the value for later use once layout params are available
                _width = value
                _UseWidthField = true
            }
        }

        val lp = (posControl.layoutParams as ViewGroup.MarginLayoutParams?)

        onSetDimension(lp)
    }

    // Set when the height is kept in the field because the view has no layout params
    var _UseHeightField = false

    /**
     * This default is returned only while _UseHeightField is set.
     */
    private var _height: xojonumber = 50.invoke()

    // Returns the height of the view
    var height: xojonumber
    get() {
        val posControl = _PosControl()
        // Use stored value if we've been forced to set it before layout
        if (_UseHeightField) return _height

        var resultHeight = posControl.height.toFloat()
        val lp = posControl.layoutParams
        val dsd = mobileapplication._DisplayScaledDensity()

        // If the view has margin layout params and height is undetermined, calculate height
        if (resultHeight <= 0.0f && lp != null) {
            val ml = lp as ViewGroup.MarginLayoutParams
            if (locktop && lockbottom) {
                val p = ((uiControl as? mobileuicontrol) ?: UserControl)?.parent
                if (p == null) {
                    // For screens, adjust height for insets
                    val activity = mobileapplication.currentActivity()
                    // This cast throws if the current activity is not a mobilescreen.
                    val scr = activity as mobilescreen
                    val sHeight = scr.contentsize()!!.height
                    val cTop = top
                    val cBottomMargin = xojonumber((ml.bottomMargin / dsd).roundToInt(), get_integertype())
                    var bottomInset = 0.invoke()
                    // Account for bottom inset on Android 15+ (VANILLA_ICE_CREAM and up)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        // On API 35 and up, the bottom inset is added back after converting it
                        // from pixels.
                        bottomInset = xojonumber(scr._BottomInset / dsd, get_integertype())
                    }
                    // The result is already in returned units and skips the division below.
                    // Example: content height 800, top 100 and bottom margin 20 give 680, plus the
                    // inset.
                    return sHeight.minus(cTop).minus(cBottomMargin).plus(bottomInset)
                }else{ 
                    resultHeight = (p.height.toFloat() * mobileapplication._DisplayScaledDensity()) - ml.topMargin - ml.bottomMargin
                }
            } else if (ml.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // If the height is set to MATCH_PARENT, use the actual view height
                resultHeight = posControl.height.toFloat()
            } else {
                // Otherwise use the specified height in layout params
                resultHeight = ml.height.toFloat()
            }
        }
        // Convert pixels to density-independent pixels (dp)
        resultHeight /= dsd
        // Return as xojonumber
        val outHeight = resultHeight.roundToInt()
        return xojonumber(outHeight, get_integertype())
    }

    set(value) {
        val posControl = _PosControl()
        // onSetDimension does the actual work for setting height
        fun onSetDimension(lp: ViewGroup.MarginLayoutParams? = null){
            // Example: 50 at factor 2.0 gives lp.height 100. This replaces MATCH_PARENT or
            // WRAP_CONTENT with a fixed size.
            if (lp != null) {
                // Set the height in layout params (converted to pixels)
                lp.height = (value.toDouble().toFloat() * mobileapplication._DisplayScaledDensity()).roundToInt()
                posControl.layoutParams = lp
                // Reset our custom flag since we now have layout params
                _UseHeightField = false
                // Apply immediate positioning rules
                _ApplyPositionChanges(posControl)
            } else {
                // Store the value for later use once layout params are available
                _height = value
                _UseHeightField = true
            }
        }

        val lp = (posControl.layoutParams as ViewGroup.MarginLayoutParams?)

        onSetDimension(lp)
    }
    
    // Places the view directly from its margins when both sizes are known in pixels,
    // otherwise schedules a layout pass.
    private fun _ApplyPositionChanges(posControl: View) {
        // Hard cast: layout params that are not MarginLayoutParams throw ClassCastException here.
        val lp = posControl.layoutParams as ViewGroup.MarginLayoutParams
        val w = lp.width
        val h = lp.height
        // A negative size is MATCH_PARENT (-1) or WRAP_CONTENT (-2). Such a view is only placed by
        // a full layout pass, so direct placement is skipped.
        if (w < 0 || h < 0) {
            posControl.requestLayout()
            return
        }
        // With right or bottom gravity the position is taken from the right/bottom margin
        // instead of the left/top one.
        var lx = lp.leftMargin
        var ty = lp.topMargin
        // Params that are not FrameLayout params get -1, so both gravity checks are skipped and
        // the left and top margins are used.
        val gravity = if (lp is android.widget.FrameLayout.LayoutParams) lp.gravity else -1
        val pw = _ParentWidth(posControl)
        val ph = _ParentHeight(posControl)
        if (gravity >= 0) {
            if ((gravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT && pw > 0) {
                // Example: parent 1080 px, right margin 40 and width 200 give lx = 840.
                lx = pw - lp.rightMargin - w
            }
            if ((gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM && ph > 0) {
                ty = ph - lp.bottomMargin - h
            }
        }
        // Places the view immediately from pixel margins. The next layout pass recomputes the
        // frame from the layout params.
        posControl.layout(lx, ty, lx + w, ty + h)
    }

    /**
     * Each lock setter re-applies locking at once, so gravity and margins change as soon as a flag
     * flips.
     */
    var lockleft: Boolean
        get() = left_locked
        set(value) {
            left_locked = value
            _ApplyLocking()
        }
    var lockright: Boolean
        get() = right_locked
        set(value) {
            right_locked = value
            _ApplyLocking()
        }
    var locktop: Boolean
        get() = top_locked
        set(value) {
            top_locked = value
            _ApplyLocking()
        }
    var lockbottom: Boolean
        get() = bottom_locked
        set(value) {
            bottom_locked = value
            _ApplyLocking()
        }

    // Maps the locking flags onto the FrameLayout gravity of the control and converts
    // the margins so the control keeps its current position.
    fun _ApplyLocking() {
        val posControl = _PosControl()
        val lp = posControl.layoutParams as? FrameLayout.LayoutParams ?: return
        // Locking both edges of an axis stretches the control along that axis.
        val desiredH = when {
            lockleft && lockright -> Gravity.FILL_HORIZONTAL
            lockright -> Gravity.RIGHT
            else -> Gravity.LEFT
        }
        val desiredV = when {
            locktop && lockbottom -> Gravity.FILL_VERTICAL
            lockbottom -> Gravity.BOTTOM
            else -> Gravity.TOP
        }
        // A negative (unspecified) gravity is treated as top-left, the same as the default
        // branches of desiredH and desiredV.
        val g = if (lp.gravity < 0) Gravity.TOP or Gravity.LEFT else lp.gravity
        var currentH = g and Gravity.HORIZONTAL_GRAVITY_MASK
        if (currentH == 0) currentH = Gravity.LEFT
        var currentV = g and Gravity.VERTICAL_GRAVITY_MASK
        if (currentV == 0) currentV = Gravity.TOP
        // Nothing needs converting, and a pending deferred re-apply is dropped too.
        if (currentH == desiredH && currentV == desiredV) {
            // The requested locking is already in place.
            _CancelDeferredLocking(posControl)
            return
        }
        val parent = posControl.parent as? ViewGroup
        val pw = parent?.width ?: 0
        val ph = parent?.height ?: 0
        val w = if (lp.width >= 0) lp.width else posControl.width
        val h = if (lp.height >= 0) lp.height else posControl.height
        // Margins are converted from the current frame, so every size must be known. Otherwise the
        // conversion would work with zeros.
        if (pw <= 0 || ph <= 0 || w <= 0 || h <= 0) {
            // layout for the view and / or its parent hasn't been calculated yet.
            // locking will be applied after the next layout pass.
            _DeferLocking(posControl)
            return
        }
        // Example: going from RIGHT to LEFT with parent 1080, right margin 40 and width 200 gives
        // left = 840, which becomes the new leftMargin.
        if (currentH != desiredH) {
            // Current position left edge of control. If the right edge was anchored use that
            // for position calculations, otherwise the left one (leftMargin).
            val left = if (currentH == Gravity.RIGHT) pw - lp.rightMargin - w else lp.leftMargin
            when (desiredH) {
                Gravity.RIGHT -> {
                    // keep right margin (distance from right side) fixed
                    lp.width = w
                    lp.leftMargin = 0
                    lp.rightMargin = max(0, pw - left - w)
                }
                // With MATCH_PARENT the margins define the gaps. Example: parent 1080,
                // left 100 and width 300 give rightMargin 680. The max clamps it to 0 when the
                // control overhangs the parent.
                Gravity.FILL_HORIZONTAL -> {
                    // anchor control to both parent sides
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.leftMargin = left
                    lp.rightMargin = max(0, pw - left - w)
                }
                else -> {
                    // keep current left distance, anchored to left parent side
                    lp.width = w
                    lp.leftMargin = left
                    lp.rightMargin = 0
                }
            }
            // The width now lives in the layout params, so getWidth stops returning the stored
            // field.
            _UseWidthField = false
        }
        if (currentV != desiredV) {
            // Current position top edge of control. If the bottom edge was anchored use that
            // for position calculations, otherwise the top one (topMargin).
            val top = if (currentV == Gravity.BOTTOM) ph - lp.bottomMargin - h else lp.topMargin
            when (desiredV) {
                Gravity.BOTTOM -> {
                    // keep bottom margin (distance from bottom) fixed
                    lp.height = h
                    lp.topMargin = 0
                    lp.bottomMargin = max(0, ph - top - h)
                }
                Gravity.FILL_VERTICAL -> {
                    // anchor control to top and to bottom
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.topMargin = top
                    lp.bottomMargin = max(0, ph - top - h)
                }
                else -> {
                    // keep current top distance, anchored to top parent side
                    lp.height = h
                    lp.topMargin = top
                    lp.bottomMargin = 0
                }
            }
            _UseHeightField = false
        }
        // Apply the new gravity and reset the stored-value flags.
        lp.gravity = desiredH or desiredV
        // From here on, getLeft and getTop read from the view again.
        _UseLeftField = false
        _UseTopField = false
        _CancelDeferredLocking(posControl)
        // Assigning the params requests a new layout with the new gravity and margins.
        posControl.layoutParams = lp
    }

    // Listener that re-applies the locking state after the next layout pass when
    // the sizes of the control or its parent weren't known yet.
    private var _LockingListener: View.OnLayoutChangeListener? = null

    private fun _DeferLocking(posControl: View) {
        // At most one deferred listener is registered, so repeated calls while one is pending do
        // nothing.
        if (_LockingListener != null) return
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                // The listener removes itself and clears the field first, so it fires once and a
                // later _DeferLocking can register a new one.
                v.removeOnLayoutChangeListener(this)
                _LockingListener = null
                // Posting runs the re-apply after the current layout pass has finished, instead of
                // changing layout params from inside the layout callback.
                v.post { _ApplyLocking() }
            }
        }
        _LockingListener = listener
        posControl.addOnLayoutChangeListener(listener)
    }

    private fun _CancelDeferredLocking(posControl: View) {
        val listener = _LockingListener ?: return
        posControl.removeOnLayoutChangeListener(listener)
        _LockingListener = null
    }

    /**
     * The defaults lock only top and left, which matches the TOP|LEFT gravity _ApplyLocking
     * assumes when none is set.
     */
    private var right_locked = false

    private var top_locked = true


    private var left_locked = true


    private var bottom_locked = false

    
    var _LastTextColor: colorgroup? = null
    var enabled: Boolean
    get() {
        return uiControl.isEnabled
    }
    set(value) {
        val wasEnabled = uiControl.isEnabled
        uiControl.isEnabled = value
        if (uiControl is mobilelabel) {
            if (value) {
                uiControl.textcolor = _LastTextColor ?: colorgroup((Int.textcolor()))
            } else {
                // The current color is saved before graying it, so enabling again restores it.
                // When no color was saved, the default text color is used.
                if (wasEnabled) _LastTextColor = uiControl.textcolor
                uiControl.textcolor = colorgroup(Int.rgb(Int.gray.red, Int.gray.green, Int.gray.blue, 100.invoke()))
            }
        }
    }
    var visible: Boolean
    get() {
        return uiControl.visibility == View.VISIBLE
    }
    set(value) {
        if (value) {
            uiControl.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
            uiControl.visibility = View.INVISIBLE
        }
    }
    
    var accessibilityhint: xojostring = "".invoke()
    
    var accessibilitylabel: xojostring
    get() {
        val cd=uiControl.contentDescription ?: return "".invoke()
        return xojostring(cd.toString()) }
    set(value) {uiControl.contentDescription=value.toString() }

    var parent: mobileuicontrol? = null
    
    
    fun _ApplyPositioning(){
        // Reading and writing each coordinate moves a value stored before layout params existed
        // into the margins.
        left = left
        top = top
        val con = if (uiControl is mobiletextcontrol) {
            uiControl._parentLayout ?: uiControl
        } else if (uiControl is mobiletabpanel) {
            uiControl._parentLayout ?: uiControl
        } else {
            uiControl
        }
        // Read the current layout params to see if width/height were explicitly set in pixels (>= 0)
        val lp = con.layoutParams as? ViewGroup.MarginLayoutParams
        // Only sizes that were explicit pixel values are re-applied, so MATCH_PARENT or
        // WRAP_CONTENT is not turned into a fixed size. The check uses the same view as
        // _PosControl.
        val hadWidthSet = _UseWidthField || (lp != null && lp.width >= 0)
        val hadHeightSet = _UseHeightField || (lp != null && lp.height >= 0)

        // Re-apply width/height so the layout params hold them in pixels
        if (hadWidthSet) width = width
        // Locking runs last, so its margins are converted from the final position and sizes.
        if (hadHeightSet) height = height
        // Re-apply the locking state for the current layout params
        _ApplyLocking()
    }

    // Forces a redraw of the control
    fun refresh(){
        uiControl.invalidate()
    }
    // Sets focus to the underlying view
    fun setfocus(){
        uiControl.requestFocus()
    }
    // Clears focus from the underlying view
    fun clearfocus(){
        uiControl.clearFocus()
    }

    // Function to be invoked when the control is opened
    var _openingMethod: ((mobileuicontrol)->Unit)? = null
    // Hook function for scheduling a callback on opening
    fun hook_opening(opening: ((mobileuicontrol)->Unit)) {
        _openingMethod = opening
    }
    // Calls the opening hook if any
    fun _CallOpeningMethod(){
        if (uiControl is mobileuicontrol) {
            _openingMethod?.invoke(uiControl)
        } else {
            // UserControl must be set when uiControl is not itself a mobileuicontrol; otherwise
            // this throws.
            _openingMethod?.invoke(UserControl!!)
        }
    }
    // Hook function for scheduling a callback on closing
    fun hook_closing(closing: ((mobileuicontrol)->Unit)) {
        // Register a listener to detect when the view is detached (closed)
        uiControl.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            // This runs on every detach, so the callback can fire more than once if the view is
            // re-attached. Each hook_closing call adds another listener.
            override fun onViewDetachedFromWindow(v: View) {
                // Call the provided closing callback with this control
                if (uiControl is mobileuicontrol) {
                    closing.invoke(uiControl)
                } else {
                    closing.invoke(UserControl!!)
                }
            }
        })
    }

}
