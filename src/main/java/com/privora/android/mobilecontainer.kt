/*
 * Hosts an inflated layout as a reusable container that holds controls and nested containers.
 * _CreateView inflates the resource from _GetLayoutResource once, records its design size and
 * keeps the inflated root as _OwnerLayout, which the add, remove and lookup methods work on.
 * onAttachedToWindow builds the view and schedules the Opening handlers for the first pre-draw,
 * and onDetachedFromWindow runs the Closing handlers. The _openingCalled and _closingCalled flags
 * guard both events, and addcontainer and _ResetForReinflate re-arm them. Position and size
 * properties forward to a shared _MobileUIControl helper.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputLayout

/**
 * Container control for organizing UI elements.
 *
 * A container is a reusable UI component that can hold both controls and
 * other containers, and can be added to a screen or to another container at
 * runtime.
 *
 * The Opening event occurs when the container is first shown, and Closing is
 * triggered when it is detached from its parent.
 */
open class mobilecontainer @JvmOverloads constructor(

        context: Context,

        attrs: AttributeSet? = null,

        defStyleAttr: Int = 0,

) : FrameLayout(context, attrs, defStyleAttr), mobileuicontrol {


    /**
     * Helper that holds position, size and lock values; the geometry properties and
     * _ApplyPositioning all forward to it.
     */
    private val uiControl = _MobileUIControl(this)


    /**
     * Guards _CreateView so inflation happens at most once until _ResetForReinflate clears it.
     */
    private var _ViewInitialized = false


    /**
     * -1 means not assigned yet; addcontainer gives such a child the next value from the parent's
     * _LastContainerElevation counter.
     */
    var _Elevation : Int = -1



    /**
     * Controls whose _CallOpeningEvent runs, in list order, before this container's own Opening
     * handler on the first pre-draw.
     */
    val _OpeningEvents = mutableListOf<mobilecontrol>()


    val _ClosingEvents = mutableListOf<NonVisualControl>()



    /**
     * No-argument form for creation at runtime, using the context built by _ContainerContext.
     */
    constructor() : this(_ContainerContext(), null, 0)



    fun invoke() = this

    /**
     * Built afresh on every read from the context _ThemedContext picks, so it follows the current
     * parent.
     */
    val layoutInflater: LayoutInflater get() = LayoutInflater.from(_ThemedContext())

    /**
     * Picks the context to inflate with: the parent view's context when there is a parent, else
     * the current activity, else this view's own context if the activity lookup throws.
     */
    private fun _ThemedContext(): Context {
        val ctx = ((this as View).parent as? View)?.context
        if (ctx != null) return ctx
        return try {
            mobileapplication.currentActivity() as Context
        } catch (_: Exception) {
            this.context!!
        }
    }


    /**
     * Root that child controls and containers are added to; null before _CreateView, after a
     * reset, or when the inflated root is not a FrameLayout.
     */
    var _OwnerLayout : FrameLayout? = null


    var _OwnerLayoutID : Int = 0

    fun _CreateView() {
        if (_ViewInitialized) return

        // Subclasses supply the resource; the base class returns 0, so a plain container throws
        // here.
        val layoutRes = _GetLayoutResource()
        if (layoutRes <= 0) {
            throw unsupportedoperationexception(
                    "The container must exist in the project.")
        }

        val inflater = LayoutInflater.from(_ThemedContext())
        // Inflating against this view with attachToRoot false gives the root FrameLayout params
        // built from its XML width and height, without adding it yet.
        val root = inflater.inflate(layoutRes, this, false)

        // The XML sizes become the design size: a root declared as 320 by 200 px records 320 and
        // 200, while match_parent (-1) or wrap_content (-2) stay negative and are ignored below.
        val designLp = root.layoutParams as? FrameLayout.LayoutParams
        if (designLp != null) {
            _DesignWidth = designLp.width
            _DesignHeight = designLp.height
        }


        // Minimum sizes keep measurement from going below the design size even when the params ask
        // for less.
        if (_DesignWidth >= 0) minimumWidth = _DesignWidth
        if (_DesignHeight >= 0) minimumHeight = _DesignHeight


        // The root fills the container, so the container's own layout params decide the final
        // size.
        root.layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )

        if (_DesignWidth >= 0) root.minimumWidth = _DesignWidth
        if (_DesignHeight >= 0) root.minimumHeight = _DesignHeight

        addView(root)

        _OwnerLayout = root as? FrameLayout


        // Set before ConfigureContainer so that a nested call to _CreateView from the hook returns
        // at once.
        _ViewInitialized = true

        // Kept by identity so the check below can tell whether ConfigureContainer swapped in new
        // params.
        val designLayoutParams = root.layoutParams

        ConfigureContainer(root)


        // Copies the root's elevation and translationZ onto the container, so shadow and drawing
        // order among siblings follow the design.
        this.elevation = root.elevation
        ViewCompat.setTranslationZ(this, ViewCompat.getTranslationZ(root))

        val childLp = root.layoutParams
        // If ConfigureContainer replaced the child's LayoutParams, they are moved
        // onto the container itself and the child fills the container again.
        // Otherwise a container sized to its design keeps the design dimensions.
        if (childLp is FrameLayout.LayoutParams && childLp !== designLayoutParams) {
            layoutParams = FrameLayout.LayoutParams(childLp)
            root.layoutParams = FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            )
        } else if (_SizeToDesign) {
            val lp = (layoutParams as? FrameLayout.LayoutParams)
                    ?: FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Only match_parent is replaced: a width of match_parent with design width 320 becomes
            // 320, while an explicit 150 stays 150.
            if (lp.width == LayoutParams.MATCH_PARENT && _DesignWidth >= 0) lp.width = _DesignWidth
            if (lp.height == LayoutParams.MATCH_PARENT && _DesignHeight >= 0) lp.height = _DesignHeight
            layoutParams = lp
        }
    }


    /**
     * Subclass hook called once per inflation with the root; replacing the root's layoutParams
     * here moves those params onto the container.
     */
    open fun ConfigureContainer(view : View) {}


    /**
     * Drops the inflated views and clears the flags, so the next _CreateView inflates afresh and
     * Opening and Closing can fire again; does nothing if no view was built.
     */
    fun _ResetForReinflate() {
        if (!_ViewInitialized) return
        removeAllViews()
        _OwnerLayout = null
        _ViewInitialized = false
        _openingCalled = false
        _closingCalled = false
    }


    /**
     * Inflates on first attach; without an owner layout no Opening listener is registered.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        _CreateView()
        if (_OwnerLayout == null) return
        val container = _OwnerLayout!!
        val vto = container.viewTreeObserver
        // Opening events fire once, right before the first draw.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first, so it runs once per attach.
                container.viewTreeObserver.removeOnPreDrawListener(this)
                // After Opening has run, a re-attach that was not re-armed registers a listener
                // that does nothing.
                if (!_openingCalled) {
                    _OpeningEvents.forEach { it._CallOpeningEvent() }
                    _CallOpeningEvent()
                }
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
    }

    /**
     * Runs the hooked handler at most once until the flag is cleared; the flag is set even when no
     * handler is hooked.
     */
    override fun _CallOpeningEvent() {
        if (!_openingCalled) {
            _openingMethod?.invoke(this)
            _openingCalled = true
        }
    }


    fun addcontainer(c : mobilecontainer?): Unit {
        if (c == null) throw nilobjectexception()
        // The child shares this container's screen and gets this container as its logical parent.
        c._parentScreen = this._parentScreen
        c.parent = this
        // Nested containers keep their design size instead of filling this one, through the
        // _SizeToDesign branch of _CreateView.
        c._SizeToDesign = true
        // Unassigned children get increasing values: the first gets 0, the next 10, then 20.
        if (c._Elevation < 0) {
            c._Elevation = _LastContainerElevation
            _LastContainerElevation += 10
        }
        // Builds this container's view first so _OwnerLayout exists, then detaches the child from
        // any former parent, since a view can have only one.
        _CreateView()
        ((c as View).parent as? ViewGroup)?.removeView(c)
        // Re-arms the child so it fires Opening again on its next attach, keeping its views.
        c._openingCalled = false
        c._closingCalled = false
        _OwnerLayout!!.addView(c)
        // Lets the child place itself from its own stored geometry.
        c._ApplyPositioning()
    }


    /**
     * Next value handed to a child without elevation; grows by 10 per such child.
     */
    var _LastContainerElevation : Int = 0

    @XojoIntrospection(OrigName = "AddControl")
    open fun addcontrol(c: mobileuicontrol?): Unit {
        if (c == null) throw nilobjectexception()
        // Only controls that are Views are added; any other control is ignored here, while
        // removecontrol throws for it.
        if (c is View) {
            c.parent = this
            _CreateView()
            ((c as View).parent as? ViewGroup)?.removeView(c)
            _OwnerLayout!!.addView(c)
            c._ApplyPositioning()
        }
    }

    open fun addcontrol(c : mobilecontainer?): Unit {
        addcontainer(c)
    }


    val _AllObjects = xojoarray<xojovariant>()

    @XojoIntrospection(OrigName = "Objects", OrigType = "Iterable")
    open fun objects() : xojoarray<xojovariant> {
        return _AllObjects
    }

    /**
     * Removes the container, plus its _parentview when set; before the view is built _OwnerLayout
     * is null and nothing happens.
     */
    fun removecontainer(c : mobilecontainer?): Unit {
        if (c == null) throw nilobjectexception()
        _OwnerLayout?.removeView(c)

        if (c._parentview != null) {
            _OwnerLayout?.removeView(c._parentview)
        }
    }

    @XojoIntrospection(OrigName = "RemoveControl")
    open fun removecontrol(c: mobileuicontrol?): Unit {
        if (c == null) throw nilobjectexception()
        // A null owner layout makes this a no-op once the argument checks pass.
        if (c !is View) throw invalidargumentexception()
        _OwnerLayout?.removeView(c)
    }

    open fun removecontrol(c : mobilecontainer?): Unit {
        removecontainer(c)
    }

    /**
     * Lists direct children of the owner layout that are controls, nested containers included, in
     * child order, plus the first text control found inside each TextInputLayout; other views are
     * not searched, and an empty array comes back before the view is built.
     */
    fun _GetControls(): xojoarray<mobileuicontrol> {
        val ar = xojoarray<mobileuicontrol>()
        val layout = _OwnerLayout ?: return ar
        for (x in 0 until layout.childCount){
            if (layout.getChildAt(x) is mobileuicontrol){
                ar.add(layout.getChildAt(x) as mobileuicontrol)
            } else if (layout.getChildAt(x) is TextInputLayout) {
                // Text fields are wrapped in a TextInputLayout; find the control inside.
                val realView = _FindTextControl(layout.getChildAt(x))
                if (realView != null && realView is mobiletextcontrol) {
                    ar.add(realView)
                }
            }
        }
        return ar
    }

    @XojoIntrospection(OrigName = "ControlCount", OrigType = "Integer", CanWrite = false)
    open val controlcount: xojonumber get() = com.privora.android.xojonumber(_GetControls().size,get_integertype())
    @XojoIntrospection(OrigName = "LastControlIndex", OrigType = "Integer", CanWrite = false)
    open val lastcontrolindex: xojonumber get() = controlcount - com.privora.android.invoke(1)

    @XojoIntrospection(OrigName = "ControlAt", OrigType = "MobileUIControl")
    open fun controlat(index: xojonumber): mobileuicontrol {

        // The list is rebuilt per call; an IndexOutOfBoundsException from the lookup is rethrown
        // as outofboundsexception.
        val controls = _GetControls()
        try {
            return controls.get(index.toInt())
        } catch (_: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "Controls", OrigType = "Iterable")
    open fun controls(): xojoarray<xojovariant> {
        val cs = xojoarray<xojovariant>()
        // Wraps each control in a new variant inside a new array.
        _GetControls().forEach {cs.add(xojovariant(it)) }
        return cs
    }

    /**
     * Points each direct control child's logical parent back at this container; fields wrapped in
     * a TextInputLayout are not reached.
     */
    fun _SetParents() {
        val layout = _OwnerLayout ?: return
        for (x in 0 until layout.childCount) {
            if (layout.getChildAt(x) is mobileuicontrol) {
                (layout.getChildAt(x) as mobileuicontrol).parent = this
            }
        }
    }

    /**
     * The geometry and lock properties only forward to the helper.
     */
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) { uiControl.top = value }

    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) { uiControl.left = value }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) { uiControl.height = value }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) { uiControl.lockleft = value }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(value) { uiControl.lockright = value }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(value) { uiControl.locktop = value }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) { uiControl.lockbottom = value }





    /**
     * Set only through _setName; the name getter reads it.
     */
    private var _name: xojostring = com.privora.android.invoke("")

    override fun _setName(s : xojostring): Unit {
        this._name = s
    }

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite=false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = this._name

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() = true
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) {}

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = this.visibility == View.VISIBLE
        set(value) {
            if (value) {
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.INVISIBLE
            }
        }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = com.privora.android.invoke("")
        set(value) {}

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = com.privora.android.invoke("")
        set(value) {}






    /**
     * Logical parent, set by addcontainer and addcontrol; it shadows the Android View parent
     * inside this class, hence the casts to View where the view hierarchy parent is needed.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {}
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() {}

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    /**
     * Subclasses override this with their layout resource ID; 0 makes _CreateView throw.
     */
    open fun _GetLayoutResource(): Int = 0

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? = this




    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() { invalidate() }


    /**
     * Depth-first search returning the first mobiletextcontrol, the view itself included, or null.
     */
    fun _FindTextControl(child: View): View? {
        if (child is mobiletextcontrol) {
            return child
        }
        if (child is ViewGroup) {
            for (x in 0 until child.childCount) {
                val foundView = _FindTextControl(child.getChildAt(x))
                if (foundView != null) return foundView
            }
        }
        return null
    }


    /**
     * Set once Opening has run; it blocks further Opening calls and is required before Closing may
     * fire.
     */
    var _openingCalled = false



    /**
     * Wrapper view that removecontainer also removes from the owner layout when set.
     */
    var _parentview: ViewGroup? = null





    /**
     * Set after Closing has run, so repeated detaches do not fire it again.
     */
    var _closingCalled = false


    /**
     * Screen shared down the tree; addcontainer copies it from parent to child.
     */
    var _parentScreen: mobilescreen? = null





    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Closing fires only after Opening has run, and only once until the container is added
        // again, which re-arms it. The controls' Closing events run first.
        if (_openingCalled && !_closingCalled) {
            // Closing events of the wired controls run before this container's own Closing handler.
            _ClosingEvents.forEach { it._CallClosingEvent() }
            _closingMethod?.invoke(this)
            // Set only after the handlers return, so if one throws the flag stays clear.
            _closingCalled = true
        }
    }

    /**
     * Stored by the hook methods; a null handler means the event is skipped.
     */
    private var _openingMethod: ((mobilecontainer) -> Unit)? = null
    private var _closingMethod: ((mobilecontainer) -> Unit)? = null
    private var _appearanceChangedMethod: ((mobilecontainer, Boolean) -> Unit)? = null


    /**
     * Replaces any earlier handler; only one is kept.
     */
    override fun hook_opening(opening: (mobilecontrol) -> Unit){
        _openingMethod = opening
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit){
        _closingMethod = closing
    }



    fun appearanceChanged(dark: Boolean) {
        // Passes the flag straight to the hooked handler, if any.
        _appearanceChangedMethod?.invoke(this, dark)
    }

    open fun hook_appearancechanged(appearancechanged: (mobilecontainer, Boolean) -> Unit) {
        _appearanceChangedMethod = appearancechanged
    }


    /**
     * -1 until inflation; a negative value turns off the minimum-size and size-to-design steps.
     */
    private var _DesignWidth: Int = -1

    private var _DesignHeight: Int = -1




    /**
     * When true, _CreateView swaps match_parent sizes for the design size; addcontainer sets it
     * for nested containers.
     */
    var _SizeToDesign = false


    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Uses the current activity, or the application context when that lookup throws, wrapped
         * in a ContextThemeWrapper.
         */
        private fun _ContainerContext(): Context {
            val base = try {
                mobileapplication.currentActivity() as Context
            } catch (_: Exception) {
                mobileapplication.appContext()
            }
            return ContextThemeWrapper(base, 0)
        }


        /**
         * A variant is unwrapped and a container passes through; null throws nilobjectexception
         * and any other type illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobilecontainer {
            if (tocast == null) throw nilobjectexception()
            return try {
                when (tocast) {
                    is xojovariant -> tocast.variantvalue as mobilecontainer
                    is mobilecontainer -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (_: NullPointerException) {
                throw nilobjectexception()
            } catch (_: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
