/*
 * Presents a MaterialButtonToggleGroup as a single-selection segmented control whose child
 * MaterialButtons are the segments, wrapped on demand as mobilesegment objects. Layout, lock,
 * visibility, accessibility and focus members forward to a shared _MobileUIControl helper.
 * Selection lives in _selectedsegmentindex, with -1 meaning none. It is written by the
 * selectedsegmentindex setter and the removal methods, and by buttonListener, which every
 * checked-state change reaches, including calls to check() made by this class. Methods that resize
 * segments collect the wrappers first, then remove all views and re-add each one through
 * addsegment, which rebuilds its layout params.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.children
import androidx.core.view.get
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonGroup
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

open class mobilesegmentedbutton : MaterialButtonToggleGroup, Iterable<xojovariant>, mobileuicontrol {

    /**
     * The no-argument constructor takes its context from mobileapplication.currentActivity(),
     * wrapped in the Material Components button style.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every checked-state change of a child button, whether from a tap or from check(), is routed
     * to buttonListener.
     */
    init { addOnButtonCheckedListener { toggleButton, checkedId, isChecked -> buttonListener(toggleButton, checkedId, isChecked) } }

    // One segment is selected at a time, the one selectedsegmentindex names.
    init { isSingleSelection = true }

    /**
     * The helper receives this view, and the forwarding properties and methods below read and
     * write through it.
     */
    private val uiControl = _MobileUIControl(this)

    /**
     * Reads come from uiControl, and _setName is the path that changes the name held there.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    public override var name: xojostring = xojostring("")
        get() = uiControl.name

    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    public override var parent: mobileuicontrol? = null

    /**
     * Holds the selected child position, or -1 when nothing is selected.
     */
    var _selectedsegmentindex = -xojonumber(1)

    /**
     * Set by hook_pressed and called by buttonListener only when a checked button's position is
     * found.
     */
    private var pressedMethod: ((mobilesegmentedbutton, xojonumber) -> Unit)? = null

    operator fun invoke(): mobilesegmentedbutton {
        return this
    }

    /**
     * When the control is locked on the right, segments are resized to the current width before
     * the opening method runs.
     */
    override fun _CallOpeningEvent() {
        if (lockright == true) resizesegmentstofit()
        uiControl._CallOpeningMethod()

    }

    override fun _setName(s: xojostring) { uiControl._setName(s) }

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
    @Suppress("INAPPLICABLE_JVM_NAME")
    public override var enabled: Boolean
        get() = uiControl.enabled
        /**
         * The JVM setter name is changed so this setter does not become a second
         * View.setEnabled(boolean).
         */
        @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    public override var visible: Boolean
        get() = uiControl.visible
        set(value) { uiControl.visible = value }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    public override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    public override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) { uiControl.accessibilitylabel = value }

    @XojoIntrospection(OrigName = "Refresh")
    public override fun refresh() { uiControl.refresh() }

    @XojoIntrospection(OrigName = "SetFocus")
    public override fun setfocus() { uiControl.setfocus() }

    @XojoIntrospection(OrigName = "ClearFocus")
    public override fun clearfocus() { uiControl.clearfocus() }

    public override fun _ApplyPositioning() { uiControl._ApplyPositioning() }

    public override fun hook_opening(opening: (mobilecontrol) -> Unit) { uiControl.hook_opening(opening) }

    public override fun hook_closing(closing: (mobilecontrol) -> Unit) { uiControl.hook_closing(closing) }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    public override fun handle(): Any? { return this }

    @XojoIntrospection(OrigName = "LastSegmentIndex", OrigType = "Integer", CanWrite = false)
    public open val lastsegmentindex: xojonumber
        get() {
            // Every child view counts as a segment, so an empty group reports -1.
            return xojonumber(childCount.minus(1), _integertype)
        }

    @XojoIntrospection(OrigName = "SegmentCount", OrigType = "Integer", CanWrite = false)
    public open val segmentcount: xojonumber
        get() {
            return xojonumber(childCount, _integertype)
        }

    @XojoIntrospection(OrigName = "SelectedSegment", OrigType = "MobileSegment", CanWrite = false)
    public open val selectedsegment: mobilesegment?
        get() {
            var seg: mobilesegment? = null
            // Yields null when there are no segments or no selection, and otherwise a new wrapper
            // for the stored position.
            if (segmentcount > xojonumber(0) && _selectedsegmentindex >= 0) {
                seg = segmentat(_selectedsegmentindex)
            }
            return seg
        }

    @XojoIntrospection(OrigName = "SelectedSegmentIndex", OrigType = "Integer")
    public open var selectedsegmentindex: xojonumber
        get() {
            return _selectedsegmentindex
        }
        set(value) {
            try {
                // A negative index unchecks every button and resets the stored index.
                if (value < xojonumber(0)) { _selectedsegmentindex = -xojonumber(1); clearChecked(); return }
                _selectedsegmentindex = value
                // The stored index is written before the button is checked, and the check then
                // reaches buttonListener, which writes the same position again and calls the
                // pressed hook.
                check(selectedsegment!!._id)
            } catch (exc: IndexOutOfBoundsException) {
                throw outofboundsexception()
            }
        }

    fun _SegmentLayoutParams(segmentWidth: xojonumber): android.widget.LinearLayout.LayoutParams {
        // Same scaling as addsegment: the segment width is multiplied by the display density
        // rounded to a whole number, so a width of 80 at density 2.625 gives 80 * 3 = 240 pixels.
        val scaledWidth = segmentWidth.toInt() * mobileapplication._DisplayScaledDensity().roundToInt()
        return android.widget.LinearLayout.LayoutParams(scaledWidth, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @XojoIntrospection(OrigName = "AddSegment")
    public open fun addsegment(segment: mobilesegment?) {
        if (segment == null) throw nilobjectexception()
        val segmentWidth = segment.width.toInt() * mobileapplication._DisplayScaledDensity().roundToInt()
        val params = android.widget.LinearLayout.LayoutParams(segmentWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // The segment is bound to this group before its button becomes a child.
        segment._group = this
        addView(segment._button, params)
        // A segment already marked selected is checked on insertion, which moves the selection to
        // it through buttonListener.
        if (segment.selected) check(segment._id)
    }

    @XojoIntrospection(OrigName = "AddSegmentAt")
    public open fun addsegmentat(index: xojonumber, segment: mobilesegment?) {
        if (segment == null) throw nilobjectexception()
        val segmentWidth = segment.width.toInt() * mobileapplication._DisplayScaledDensity().roundToInt()
        val params = android.widget.LinearLayout.LayoutParams(segmentWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        segment._group = this
        try {
            // ViewGroup.addView rejects a position beyond the child count with
            // IndexOutOfBoundsException, which is reported as outofboundsexception.
            addView(segment._button!!, index.toInt(), params)
            if (segment.selected) check(segment._id)
        } catch (exc: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RemoveAllSegments")
    public open fun removeallsegments() {
        // The stored index is reset directly, because it no longer names any child.
        removeAllViews()
        _selectedsegmentindex = -xojonumber(1)
    }

    private fun _AdjustSelectionForRemoval(index: Int) {
        // Keeps the stored index pointing at the same segment after a child is removed. With 3
        // selected, removing 1 gives 2, removing 3 gives -1, and removing 5 leaves 3.
        if (_selectedsegmentindex > index) _selectedsegmentindex = _selectedsegmentindex - 1
        else if (_selectedsegmentindex >= index) _selectedsegmentindex = -xojonumber(1)
    }

    @XojoIntrospection(OrigName = "RemoveSegment")
    public open fun removesegment(segment: mobilesegment?) {
        if (segment == null) throw nilobjectexception()
        // Lookup is by the button view, so a wrapper from segmentat matches the child it wraps; a
        // button that is not a child yields -1 and the exception.
        val index = indexOfChild(segment._button)
        if (index >= 0) { removeViewAt(index); _AdjustSelectionForRemoval(index) } else throw outofboundsexception()
    }

    @XojoIntrospection(OrigName = "RemoveSegmentAt")
    public open fun removesegmentat(index: xojonumber) {
        try {
            // If the removal throws, the selection adjustment on the next line is skipped.
            removeViewAt(index.toInt())
            _AdjustSelectionForRemoval(index.toInt())
        } catch (exc: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    fun _AdjustIcons() {
        for (n in xojonumber(0)..(segmentcount-1)) {
            // Assigning each caption to itself runs the caption setter again for every segment.
            segmentat(n)!!.caption = segmentat(n)!!.caption
        }
    }

    /**
     * The rebuild re-applies each segment's width through addsegment's layout params and re-checks
     * segments whose selected flag is true.
     */
    fun _RemoveAndAddSegments() {
        val segs = ArrayList<mobilesegment>()
        // The segments are collected first, because segmentat reads the child views and
        // removeAllViews deletes them. The selected index stays, as the same segments come back.
        for (n in xojonumber(0)..(segmentcount-1)) segs.add(segmentat(n)!!)
        removeAllViews()
        for (seg in segs) addsegment(seg)
    }

    @XojoIntrospection(OrigName = "ResizeSegmentsToFit")
    public fun resizesegmentstofit() {
        val fontScale = resources.configuration.fontScale
        // The view width is scaled by the system font scale and rounded.
        val trueWidth = xojonumber(((width.toFloat()) * fontScale).roundToInt(), _integertype)
        val sbWidth = trueWidth - 50
        // The remaining width is split evenly, e.g. width 300 at font scale 1.0 gives 300 - 50 =
        // 250, and across 5 segments 50 each, before addsegment applies the density factor.
        val segWidth = sbWidth / childCount
        val segs = ArrayList<mobilesegment>()
        for (n in xojonumber(0)..(segmentcount-1)) {
            val seg = segmentat(n)!!
            seg.width = segWidth
            segs.add(seg)
        }
        removeAllViews()
        for (seg in segs) addsegment(seg)
    }

    @XojoIntrospection(OrigName = "SegmentAt", OrigType = "MobileSegment")
    open fun segmentat(index: xojonumber): mobilesegment? {
        try {
            // A new mobilesegment wraps the child button on every call.
            val seg = mobilesegment(this[index.toInt()] as MaterialButton)
            seg._group = this
            return seg
        } catch (exc: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    private fun _GetIndexForID(id: Int) : xojonumber {
        var index: Int = -1
        for ((num, btn) in this.children.withIndex()) {
            // All children are scanned and the last match wins; -1 is returned when no child has
            // the id.
            if (btn.id == id) index = num
        }
        return xojonumber(index, _integertype)
    }

    open fun hook_pressed(pressed: (mobilesegmentedbutton, xojonumber) -> Unit) {
        this.pressedMethod = pressed
    }

    private fun buttonListener(toggleButton: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        // An uncheck that leaves no button checked resets _selectedsegmentindex to -1.
        if (!isChecked) {
            if (checkedButtonId == android.view.View.NO_ID) _selectedsegmentindex = -xojonumber(1)
        } else {
            // On a check, the id is turned into a child position, and the pressed hook fires only
            // when that position is found.
            val num = _GetIndexForID(checkedId)
            if (num >= xojonumber(0)) {
                _selectedsegmentindex = num
                if (pressedMethod != null) pressedMethod!!(this, num)
            }
        }
    }

override fun iterator(): Iterator<xojovariant> { return _MobileSegmentedButtonIterator(this) }

    companion object {
        @JvmStatic fun _DebugInit() {
            // Intentionally does nothing
            val keep = 42
        }

        /**
         * Casts an arbitrary value to this control: a xojovariant is unwrapped through
         * variantvalue, any other value must already be an instance, null raises
         * nilobjectexception, and NullPointerException and ClassCastException are mapped to
         * nilobjectexception and illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobilesegmentedbutton {
            if (tocast == null) throw nilobjectexception()
            try {
                val o = tocast
                val result: mobilesegmentedbutton
                if (o is xojovariant) {
                    result = o.variantvalue as mobilesegmentedbutton
                } else {
                    if (o !is mobilesegmentedbutton) throw illegalcastexception()
                    result = o
                }
                return result
            } catch (exc: NullPointerException) {
                throw nilobjectexception()
            } catch (exc: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
