/*
 * A Material TabLayout that works as a tab panel: each tab has an optional container, kept at the
 * same index in `contents`, and a ViewPager2 shows those containers through the inner adapter,
 * each wrapped in a NestedScrollView. Selecting a tab moves the pager and fires the panel-changed
 * hook, and swiping the pager selects the matching tab, so the two stay in step through a pair of
 * listeners. _setuppager must run before any geometry setter, because _resetPager uses _tabPager
 * with !! and throws NullPointerException while it is null. Adding, removing or replacing panels
 * reattaches the adapter, so the pager re-reads the count and the contents.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

open class mobiletabpanel : com.google.android.material.tabs.TabLayout, mobileuicontrol
{
    
    // Builds the panel from the current activity, wrapped in a theme that uses the Material button
    // style, with no XML attributes.
    constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button)
    
    // Returns the same instance, so calling the panel like a function yields the panel itself.
    operator fun invoke() : mobiletabpanel
    {
        return this
    }
    
    @JvmOverloads
    constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr)
    
    // Property initializers run in order, so this captures the themed ripple color before the init
    // block below clears it; onPageSelected restores it and _DisableRipple clears it again.
    val _OriginalRippleColor: ColorStateList? = tabRippleColor
    init {
        tabRippleColor = null
    }
    
    // True until the first page-selected callback. That callback only clears the flag, and the
    // flag is never set back, so later setups do not skip any callback.
    var _TabStartup = true
    
    // Helper that holds name, geometry, locks, accessibility text and focus handling for this
    // view.
    private val uiControl = _MobileUIControl(this)
    
    // The getter reads uiControl.name, and the setter writes a backing field that the getter never
    // reads, so a new name has to go through _setName.
    @XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = uiControl.name
        set(value) { field = value }
    
    // One entry per tab, in tab order. A null entry is shown as an empty container.
    private val contents = xojoarray<mobilecontainer?>()
    
    // Created anew by each _setuppager call. Reading it before the first call throws
    // UninitializedPropertyAccessException.
    lateinit var _frameAdapter : pageradapter
    
    
    // Starts at -1 and is set back to -1 by removepanelat.
    var _LastAddedPanelIndex = com.privora.android.invoke(1).unaryMinus()
    
    
    // Reads the page count and each page's content from the owning panel on every call, so it
    // holds no copy of the panels.
    inner class pageradapter(private val tp: mobiletabpanel) : RecyclerView.Adapter<pageradapter.PanelViewHolder>()
    {
        
        inner class PanelViewHolder(val scrollView: NestedScrollView) : RecyclerView.ViewHolder(scrollView)
    
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelViewHolder
        {
            // isFillViewport lets content shorter than the page stretch to the full page height.
            val nested = NestedScrollView(parent.context).apply {
                isFillViewport = true
                isVerticalScrollBarEnabled = true
                scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                layoutParams =
                    RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            return PanelViewHolder(nested)
    
        }
    
        override fun getItemCount(): Int
        {
            // The count follows the tab count, not contents; the add and remove methods change
            // both lists together so the two sizes match.
            return tp.panelcount.toInt()
        }
    
        override fun onBindViewHolder(holder: PanelViewHolder, position: Int)
        {
            // Holders are reused, so content from an earlier binding is cleared first.
            holder.scrollView.removeAllViews()
            val content = tp.containerat(xojonumber(position, _integertype)) ?: _EmptyMobileContainer()
        
            ((content as View).parent as? ViewGroup)?.removeView(content as View)
        
            // Height is WRAP_CONTENT, so the scroll view scrolls when the content is taller than
            // the page.
            holder.scrollView.addView(
                content as View,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    
    
    }
    
    
    // Visibility is applied to this layout, not to the tab strip. While it is null, visible reads
    // false and writes are ignored.
    var _parentLayout: FrameLayout? = null
    // Set by _setuppager. The geometry setters need it to be non-null.
    var _tabPager: ViewPager2? = null
    
    // Event Helpers
    override fun _CallOpeningEvent()
    {
        uiControl._CallOpeningMethod()
    }
    
    // Property Helpers
    override fun _setName(value: xojostring) = uiControl._setName(value)
    
    // Each geometry setter updates uiControl first and then reruns the pager setup through
    // _resetPager.
    @XojoIntrospection(OrigName="Left", OrigType="Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) {
            uiControl.left = value
            _resetPager()
        }
    
    @XojoIntrospection(OrigName="Top", OrigType="Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) {
            uiControl.top = value
            _resetPager()
        }
    
    @XojoIntrospection(OrigName="Width", OrigType="Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) {
            uiControl.width = value
            _resetPager()
        }
    
    @XojoIntrospection(OrigName="Height", OrigType="Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) {
            uiControl.height = value
            _resetPager()
        }
    
    @XojoIntrospection(OrigName="LockLeft", OrigType="Boolean")
    override var lockleft by uiControl::lockleft
    @XojoIntrospection(OrigName="LockRight", OrigType="Boolean")
    override var lockright by uiControl::lockright
    @XojoIntrospection(OrigName="LockTop", OrigType="Boolean")
    override var locktop by uiControl::locktop
    @XojoIntrospection(OrigName="LockBottom", OrigType="Boolean")
    override var lockbottom by uiControl::lockbottom
    
    @Suppress("INAPPLICABLE_JVM_NAME")
    @XojoIntrospection(OrigName="Enabled", OrigType="Boolean")
    override var enabled: Boolean
        get() = uiControl.enabled
        // The property would otherwise compile to setEnabled(boolean), which collides with
        // View.setEnabled, so the JVM name is changed.
        @JvmName("SetEnabled_") set(value) { uiControl.enabled = value }
    
    @XojoIntrospection(OrigName="AccessibilityHint", OrigType="String")
    override var accessibilityhint by uiControl::accessibilityhint
    @XojoIntrospection(OrigName="AccessibilityLabel", OrigType="String") override var accessibilitylabel by uiControl::accessibilitylabel
    @XojoIntrospection(OrigName="Parent", OrigType="MobileUIControl") override var parent : mobileuicontrol? = null
    // The handle is this view itself.
    @XojoIntrospection(OrigName="Handle", OrigType="Ptr") override fun handle() : Any? { return this }
    
    // Methods
    @XojoIntrospection(OrigName="Refresh")
    override fun refresh() = uiControl.refresh()
    
    
    @XojoIntrospection(OrigName="SetFocus")
    override fun setfocus() = uiControl.setfocus()
    
    
    @XojoIntrospection(OrigName="ClearFocus")
    override fun clearfocus() = uiControl.clearfocus()
    
    
    // Overrides Setup
    override fun _ApplyPositioning() = uiControl._ApplyPositioning()
    override fun hook_opening(opening: (mobilecontrol) -> Unit) = uiControl.hook_opening(opening)
    override fun hook_closing(closing: (mobilecontrol) -> Unit) = uiControl.hook_closing(closing)
    
    // INVISIBLE hides the layout but still keeps its space in the parent's layout.
    @XojoIntrospection(OrigName="Visible", OrigType="Boolean")
    override var visible: Boolean
        get() = if (_parentLayout == null) false else (_parentLayout!!.visibility == View.VISIBLE)
        set(v) {
            if (_parentLayout == null) return
            if (v) _parentLayout!!.visibility = View.VISIBLE else _parentLayout!!.visibility = View.INVISIBLE
        }
    
    // Computed Properties
    @XojoIntrospection(OrigName="PanelCount", OrigType="Integer", CanWrite=false)
    open val panelcount: xojonumber get() = xojonumber(this.tabCount, _integertype)
    
    
    // Reads -1 when no tab is selected. When this is set from onPageSelected, selectTab fires
    // onTabSelected, which asks the pager for the page it is already showing.
    @XojoIntrospection(OrigName="SelectedPanelIndex", OrigType="Integer")
    open var selectedpanelindex: xojonumber
        get() = xojonumber(com.privora.android.invoke(this.selectedTabPosition), _integertype)
        set(value) {
            try
            {
                // A negative value clears the selection. An index with no tab is reported as
                // outofboundsexception.
                if (value >= com.privora.android.invoke(0)) this.selectTab(this.getTabAt(value.toInt()) ?: throw outofboundsexception()) else this.selectTab(null)
            }
            catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
        }
    
    // Read-only view of _LastAddedPanelIndex.
    @XojoIntrospection(OrigName="LastAddedPanelIndex", OrigType="Integer")
    open val lastaddedpanelindex: xojonumber get() = _LastAddedPanelIndex
    
    
    // Event Definitions
    
    private var changedMethod : ((mobiletabpanel)->Unit)? = null
    
    // The listener and callback of the last setup, removed before a reset adds new ones.
    private var _tabListener: OnTabSelectedListener? = null
    private var _pageCallback: ViewPager2.OnPageChangeCallback? = null
    
    
    // Reruns the full setup on the pager that is already attached.
    fun _resetPager()
    {
        _setuppager(_tabPager!!)
    }
    // Wires the pager to this tab strip in both directions. It can be called again safely because
    // it first removes the listener and the callback from the previous call.
    fun _setuppager(pager: ViewPager2)
    {
        // The pager takes no part in saved view state; its pages are always rebuilt from contents.
        pager.isSaveEnabled = false
        // ViewPager2 rejects a limit of 0, so the value has a floor of 1. For example, with 5
        // panels 5 / 2 gives 2, and with 1 panel it gives 0, which is raised to 1.
        pager.offscreenPageLimit = 1.coerceAtLeast((panelcount / 2).toInt())
        _tabListener?.let { removeOnTabSelectedListener(it) }
        // This runs before _tabPager is replaced, so the old callback is removed from the old
        // pager.
        _pageCallback?.let { _tabPager?.unregisterOnPageChangeCallback(it) }
        _tabPager = pager
        // A fresh adapter is built on each setup and attached to the pager.
        _frameAdapter = pageradapter(this@mobiletabpanel)
        _tabPager!!.adapter = _frameAdapter
        
        this.addOnTabSelectedListener(object : OnTabSelectedListener
        {
            override fun onTabSelected(tab: Tab) {
                // Tab positions and page indexes are the same because contents and tabs share one
                // order.
                _tabPager!!.setCurrentItem(tab.position)
                changedMethod?.invoke(this@mobiletabpanel)
                // Hide the ripple again a second after the tab was picked
                timer.calllater(com.privora.android.invoke(1000), this@mobiletabpanel::_DisableRipple)
            }
            
            override fun onTabUnselected(tab: Tab) {
            }
            
            override fun onTabReselected(tab: Tab) {
            }
        }.also { _tabListener = it })
        // When the pager moves to a new page, the matching tab is selected.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback()
        {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
            
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!_TabStartup)
                {
                    // The ripple is shown again for swipe-driven changes; the one-second timer
                    // started in onTabSelected clears it again.
                    this@mobiletabpanel.tabRippleColor = _OriginalRippleColor
                    selectedpanelindex = xojonumber(position, _integertype)
                }
                else
                {
                    // The first page-selected callback only clears the flag and selects no tab.
                    _TabStartup = false
                }
                
            }
            
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }
        }.also { _pageCallback = it })
    }
    
    // Timer target that hides the ripple.
    internal fun _DisableRipple()
    {
        this.tabRippleColor = null
    }
    
    // Does nothing until a pager is attached. Otherwise it reattaches the same adapter so the
    // pager rebinds its pages, then moves the pager to the selected tab.
    private fun _ResetTab()
    {
        if (_tabPager != null)
        {
            _tabPager!!.adapter = _frameAdapter
            _tabPager!!.currentItem = this@mobiletabpanel.selectedTabPosition
        }
    }
    
    // The content is stored before addTab. Adding the first tab selects it automatically, and the
    // listeners may then read contents.
    @XojoIntrospection(OrigName="AddPanel")
    open fun addpanel(caption: xojostring = com.privora.android.invoke(""), icon: picture? = null, content: mobilecontainer? = null)
    {
        val newTab = this.newTab()
        // An empty caption leaves the tab without text.
        if (caption != com.privora.android.invoke("")) newTab.text = caption.toString()
        if (icon != null)
        {
            newTab.icon = icon.getDrawable
        }
        contents.add(content)
        this.addTab(newTab)
        // For example, after a third panel is added, panelcount is 3, so this records index 2.
        _LastAddedPanelIndex = panelcount - 1
        _ResetTab()
    }
    
    // Accepts only 0 up to tabCount - 1, so it inserts in front of an existing tab and cannot
    // append. With 3 tabs, index 3 throws, and on an empty panel every index throws.
    @XojoIntrospection(OrigName="AddPanelAt")
    open fun addpanelat(index: xojonumber, caption: xojostring = com.privora.android.invoke(""), icon: picture? = null, content: mobilecontainer? = null)
    {
        val i = index.toInt()
        if (i >= 0 && i <= this.tabCount - 1)
        {
            val newTab = this.newTab()
            if (caption != com.privora.android.invoke("")) newTab.text = caption.toString()
            if (icon != null)
            {
                newTab.icon = icon.getDrawable
            }
            // Inserting at the same index in both lists keeps each tab paired with its content.
            contents.add(i, content)
            this.addTab(newTab, i)
            _LastAddedPanelIndex = xojonumber(i, _integertype)
            _ResetTab()
            
        }
        else throw outofboundsexception()
    }
    
    // getTabAt returns null for an index out of range, and that null is turned into
    // outofboundsexception like the index errors.
    @XojoIntrospection(OrigName="CaptionAt", OrigType="String")
    open fun captionat(index: xojonumber): xojostring
    {
        try
        {
            return xojostring((this.getTabAt(index.toInt()) ?: throw outofboundsexception()).text.toString())
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    @XojoIntrospection(OrigName="CaptionAt")
    open fun captionat(index: xojonumber, caption: xojostring)
    {
        try
        {
            (this.getTabAt(index.toInt()) ?: throw outofboundsexception()).text = caption.toString()
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    @XojoIntrospection(OrigName="IconAt")
    open fun iconat(index: xojonumber, icon: picture?)
    {
        try
        {
            // A null icon clears the tab's icon.
            if(icon == null) {
                (this.getTabAt(index.toInt()) ?: throw outofboundsexception()).icon = null
            }
            else
            {
                (this.getTabAt(index.toInt()) ?: throw outofboundsexception()).icon = icon.getDrawable
                
            }
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    @XojoIntrospection(OrigName="IconAt", OrigType="Picture")
    open fun iconat(index: xojonumber): picture?
    {
        try
        {
            val icon =  (this.getTabAt(index.toInt()) ?: throw outofboundsexception()).icon
            // Wraps the tab's drawable in a picture, or returns null when the tab has no icon.
            return if (icon != null) picture(icon) else null
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }

    
    @XojoIntrospection(OrigName="RemovePanelAt")
    open fun removepanelat(index: xojonumber)
    {
        try
        {
            // An invalid index throws here, before contents is changed, so the two lists stay
            // aligned.
            this.removeTabAt(index.toInt())
            // The panel's content goes with its tab, so the panels after it keep their own.
            contents.removeAt(index.toInt())
            _ResetTab()
            _LastAddedPanelIndex = com.privora.android.invoke(1).unaryMinus()
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    // Returns null for a panel without content. The adapter shows an empty container in that case.
    @XojoIntrospection(OrigName="ContainerAt", OrigType="MobileContainer")
    open fun containerat(index: xojonumber): mobilecontainer?
    {
        try
        {
            return contents.get(index.toInt())
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    @XojoIntrospection(OrigName="ContainerAt")
    open fun containerat(index: xojonumber, content: mobilecontainer?)
    {
        try
        {
            // Replaces the content in place, then _ResetTab rebinds the pages so the new content
            // is shown.
            contents.set(index.toInt(), content)
            _ResetTab()
        }
        catch (e : IndexOutOfBoundsException) { throw outofboundsexception() }
    }
    
    // Keeps only one handler; a later call replaces the earlier one.
    open fun hook_panelchanged(changed : (mobiletabpanel)->Unit)
    {
        changedMethod = changed
    }
    
    companion object {
        
        @JvmStatic fun _DebugInit()
        {
            val keep = 42
        }
        
        /**
         * Casts a value, or a variant's value, to a tab panel. Null input or a null variant value
         * raises nilobjectexception, and a value of another type raises illegalcastexception.
         */
        operator fun invoke(tocast : Any?): mobiletabpanel {
            if (tocast == null) throw nilobjectexception()
            try
            {
                return if (tocast is xojovariant) {tocast.variantvalue as mobiletabpanel} else tocast as mobiletabpanel
            }
            catch (e : NullPointerException) { throw nilobjectexception() }
            catch (e : ClassCastException) { throw illegalcastexception() }
        }
    }
}
