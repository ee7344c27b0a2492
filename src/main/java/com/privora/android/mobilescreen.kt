/*
 * Runs an Android activity as a screen that owns a layout container, found through _OwnerLayoutID,
 * and tracks the controls inside it. Lifecycle callbacks are forwarded to handler functions
 * registered through the hook_ methods. onCreate prepares the system bars, clears leftover
 * fragments and installs orientation and inset listeners. onResume waits for the container's next
 * pre-draw; the first time, it runs the deferred constructor, the controls' opening events, the
 * opening hook and queued calls, and on every resume it fires activated. Several properties keep
 * their value in a backing field while _Self is null and use the navigation toolbar once _Self is
 * set. Appearance and font-size changes flagged on mobileapplication are applied at that pre-draw,
 * and their flags are then cleared.
 */
package com.privora.android

import android.content.res.Resources
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsetsController
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.roundToLong

open class mobilescreen : AppCompatActivity, Toolbar.OnMenuItemClickListener {
	
	companion object {
		/**
		 * A xojovariant is unwrapped through variantvalue; anything else must already be a
		 * mobilescreen. A null argument, or a variant holding null (the cast to a non-null type
		 * raises NullPointerException), becomes nilobjectexception, and any failed cast becomes
		 * illegalcastexception.
		 */
		operator fun invoke(tocast: Any?): mobilescreen {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				return if (tocast is xojovariant) {
					tocast.variantvalue as mobilescreen
				} else {
					if (tocast !is mobilescreen) {
						throw illegalcastexception()
					}
					tocast
				}
			} catch (_: NullPointerException) {
				throw nilobjectexception()
			} catch (_: ClassCastException) {
				throw illegalcastexception()
			}
		}
	}
	
	/**
	 * Id of the ViewGroup that holds this screen's controls. 0 makes _GetControls return an empty
	 * list, and most other lookups dereference the found view with !!, so they need a matching
	 * view in the content.
	 */
	var _OwnerLayoutID: Int = 0
	/**
	 * Calls run once, right after the opening hook in the first pre-draw, and then cleared.
	 */
	var _InstanceDeferredmethodlist: MutableList<(() -> Unit)> = ArrayList()
	/**
	 * Runs at the start of that first pre-draw, before any control's opening event.
	 */
	var _DeferredConstructor: (() -> Unit)? = null
	/**
	 * Becomes true at the end of each pre-draw pass handled after onResume.
	 */
	var _ActivityStarted: Boolean = false
	/**
	 * Not assigned anywhere in this class; while it is null, title and hasnavigationbar use their
	 * own fields and the control methods act as if the screen is not shown.
	 */
	var _Self: mobilescreen? = null
	
	constructor()
	
	/**
	 * The Char is ignored; this delegates to the no-argument constructor.
	 */
	constructor(c: Char) : this()
	
	// The control's background color as a ColorGroup
	@XojoIntrospection(OrigName = "BackgroundColor", OrigType = "ColorGroup", Computed = true)
	open var backgroundcolor: colorgroup? = null
		get
		set(value) {
			field = value
			// Stored on mobileapplication so updateForAppearanceChanged can apply it again; that
			// slot is shared by all screens and holds the last value set. A null value clears the
			// decor view's tint.
			mobileapplication.currentScreenBackgroundColor = value
			if(value != null)
			{
				window.decorView.backgroundTintList = android.content.res.ColorStateList.valueOf(value.tocolor())
			}
			else
			{
				window.decorView.backgroundTintList = null
			}
		}
	
	@XojoIntrospection(OrigName = "Title", OrigType = "String")
	open var title: xojostring = "".invoke()
		get() {
			// Before _Self is set, the title lives in the backing field; afterwards it is read
			// from the navigation toolbar, and a missing toolbar reads as an empty string.
			if (_Self == null) {
				return field
			}
			val ntb = _Self?.navigationtoolbar ?: return "".invoke()
			return xojostring((ntb as mobilenavigationtoolbar).title.toString())
		}
		set(value) {
			// Mirrors the getter: the field is used before _Self exists and the toolbar title
			// after.
			if (_Self == null) {
				field = value
			} else {
				val ntb = _Self?.navigationtoolbar
				(ntb as mobilenavigationtoolbar).title = value.toString()
			}
		}
	
	// Does this screen have a Back button?
	@XojoIntrospection(OrigName = "HasBackButton", OrigType = "Boolean")
	open var hasbackbutton: Boolean
		get() {
			// Needs _Self, which is dereferenced with !!. The result is read from whether the
			// toolbar shows a navigation icon, which setDisplayHomeAsUpEnabled controls; no
			// toolbar reads as false.
			val ntb = _Self!!.navigationtoolbar ?: return false
			return (ntb as mobilenavigationtoolbar).navigationIcon != null
		}
		set(value) {
			val ntb = _Self!!.navigationtoolbar ?: return
			// Making the toolbar the support action bar routes its presses through
			// onOptionsItemSelected, where android.R.id.home closes the screen.
			this.setSupportActionBar(ntb as mobilenavigationtoolbar)
			this.supportActionBar?.setDisplayHomeAsUpEnabled(value)
			this.supportActionBar?.setDisplayShowHomeEnabled(value)
		}
	
	
	/**
	 * Set to true when hasnavigationbar is assigned while _Self is null.
	 */
	var _HasNavigationBarSet = false
	
	// True if this screen has a navigation bar.
	@XojoIntrospection(OrigName = "HasNavigationBar", OrigType = "Boolean")
	open var hasnavigationbar = true
		get() {
			// Before _Self exists this returns the stored field, which defaults to true;
			// afterwards it is true only when the toolbar's visibility is VISIBLE. contentsize
			// subtracts the bar height only while this reads true.
			if (_Self == null) {
				return field
			}
			if (_Self!!.navigationtoolbar == null) {
				return false
			}
			return (_Self!!.navigationtoolbar as mobilenavigationtoolbar).visibility == View.VISIBLE
		}
		set(value) {
			if (_Self == null) {
				_HasNavigationBarSet = true
				field = value
			} else {
				// INVISIBLE hides the bar but keeps its layout space, unlike GONE.
				if (value) {
					(navigationtoolbar as mobilenavigationtoolbar).visibility = View.VISIBLE
				} else {
					(navigationtoolbar as mobilenavigationtoolbar).visibility = View.INVISIBLE
				}
			}
		}
	
	var _modal = false
	
	// True means that this screen will be a modal sheet.
	@XojoIntrospection(OrigName = "Modal", OrigType = "Boolean")
	open var modal: Boolean
		get() {
			return _modal
		}
		set(value) {
			// Every write throws, so the value can change only through _modal.
			throw unsupportedoperationexception("Modal property cannot be changed at runtime.")
		}
	
	@XojoIntrospection(OrigName = "NavigationToolbar", OrigType = "MobileToolbar")
	var navigationtoolbar: mobiletoolbar? = null
		set(value) {
			field = value
			// The screen hears the presses of the bar's buttons (onMenuItemClick).
			(value as? Toolbar)?.setOnMenuItemClickListener(this)
		}
	
	fun _AdjustLayoutToShowToolbar() {}
	
	// Returns a MobileToolbar instance, which can be populated with items and attached to the bottom of the screen.
	@XojoIntrospection(OrigName = "Toolbar", OrigType = "MobileToolbar")
	open var toolbar: mobiletoolbar? = null
		get() {
			// Each read stamps this screen as the bottom toolbar's _Owner; a null field returns
			// null.
			if(field == null)
			{
				return null
			}
			else
			{
				(field as mobilebottomtoolbar)._Owner = this
					
				return field
			}
		}
	
	override fun onDestroy() {
		super.onDestroy()
		// Closing events and the closing hook run only if the opening sequence ran, so a screen
		// destroyed before its first pre-draw fires neither. The orientation listener is disabled
		// in both cases.
		if (_openingCalled) {
			for (mo in _ClosingEvents) {
				mo._CallClosingEvent()
			}
			_closingMethod?.invoke(this)
		}
		_OrientationListener?.disable()
	}
	
	override fun onPause() {
		super.onPause()
		// Deactivated fires only after the opening sequence has run.
		if (_openingCalled == false) {
			return
		}
		_deactivatedMethod?.invoke(this)
	}
	
	override fun onStop() {
		super.onStop()
	}
	
	private fun ResetSystemBars() {
		// On API 30 (R) and above, in light mode, setting both LIGHT appearance flags asks for
		// dark status and navigation bar icons. In dark mode, or on older versions, the bars are
		// left as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Int.isdarkmode()) {
				return
			}
			window.decorView.windowInsetsController?.setSystemBarsAppearance(
				WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
				WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
			)
		}
	}
	
	/**
	 * Controls whose opening events run in the first pre-draw; user controls in this list are also
	 * created and attached there.
	 */
	val _OpeningEvents: MutableList<mobilecontrol> = ArrayList()
	/**
	 * Non-visual controls whose closing events run in onDestroy.
	 */
	val _ClosingEvents: MutableList<NonVisualControl> = ArrayList()
	/**
	 * Set in onResume; onCreate reads it to decide whether to start the application's _opening.
	 */
	var _resuming: Boolean = false
	var _openingCalled: Boolean = false
	override fun onResume() {
		super.onResume()
		_resuming = true
		
		// The container must exist when onResume runs.
		val container = findViewById<FrameLayout>(_OwnerLayoutID)!!
		val vto = container.viewTreeObserver
		vto.addOnPreDrawListener(
			object : ViewTreeObserver.OnPreDrawListener {
				override fun onPreDraw(): Boolean {
					// The listener removes itself at once, so its body runs once per onResume, on
					// the first frame after layout.
					container.viewTreeObserver.removeOnPreDrawListener(this)
					
					// One-time sequence, in list order; containers skip their opening event.
					// _openingCalled becomes true only after the opening hook, and the queued
					// calls run after that.
					if (_openingCalled == false) {
						if (_DeferredConstructor != null) {
							_DeferredConstructor?.invoke()
						}
						for (mo in _OpeningEvents) {
							if (mo is androidmobileusercontrol) {
								// The view is created first so addcontrol can attach _UserView
								// before the control's opening event fires.
								mo._CallCreateView()
								addcontrol(mo as mobileuicontrol)
							}
							if (mo is mobilecontainer) {
								// No opening event for a mobilecontainer
							} else {
								mo._CallOpeningEvent()
							}
						}
						_openingMethod?.invoke(this@mobilescreen)
						_openingCalled = true
						for (fn in _InstanceDeferredmethodlist) {
							fn.invoke()
						}
						_InstanceDeferredmethodlist.clear()
						
					}
					// Activated runs on every resume's pre-draw, after opening on the first one.
					_activatedMethod?.invoke(this@mobilescreen)
					
					_ActivityStarted = true
					
					// Changes flagged while this screen was not drawing are applied here, and each
					// update clears its own flag.
					if (mobileapplication.hasAppearanceChanged) {
						updateForAppearanceChanged()
					}
					
					if (mobileapplication.hasAccessibilityFontSizeChanged) {
						updateForAccessibilityFontSizeChanged()
					}
					
					// Returning true lets this frame draw.
					return true
				}
			}
		
		)
	}
	
	/**
	 * Assigns the stored colours again so each setter reapplies its colorgroup through tocolor().
	 * These values are shared on mobileapplication, so they hold whichever screen set them last.
	 * Then it calls the hook and notifies user controls, canvases and charts, descending only one
	 * level into containers, and clears the flag.
	 */
	internal fun updateForAppearanceChanged(){
		// Background color first
		if(mobileapplication.currentScreenBackgroundColor != null)
		{
			backgroundcolor = mobileapplication.currentScreenBackgroundColor
		}
		
		if(mobileapplication.currentScreenNavigationBarColor != null)
		{
			navigationbarcolor = mobileapplication.currentScreenNavigationBarColor
		}
		
		if(mobileapplication.currentScreenNavigationBarTextColor != null)
		{
			navigationbartextcolor = mobileapplication.currentScreenNavigationBarTextColor
		}
		
		// Read once so the hook and every control receive the same value.
		val isDarkMode = mobileapplication.isDarkMode
		
		_appearanceChangedMethod?.invoke(this, isDarkMode)
		
		for(co in controls())
		{
			when(val c = co.VariantValue)
			{
				is androidmobileusercontrol -> {
					c.appearanceChanged(isDarkMode)
				}
				
				is mobilecanvas -> {
					c.appearanceChanged(isDarkMode)
				}
				
				is mobilechart -> {
					c.appearanceChanged(isDarkMode)
				}
				
				is mobilecontainer -> {
					c.appearanceChanged(isDarkMode)
					
					for(cc in c.controls())
					{
						when(val cCtrl = cc.VariantValue)
						{
							is androidmobileusercontrol -> {
								cCtrl.appearanceChanged(isDarkMode)
							}
					
							is mobilecanvas -> {
								cCtrl.appearanceChanged(isDarkMode)
							}
					
							is mobilechart -> {
								cCtrl.appearanceChanged(isDarkMode)
							}
						}
					}
				}
			}
		}
		
		mobileapplication.hasAppearanceChanged = false
		
	}
	
	/**
	 * Applies the accessibility size only to buttons, date-time pickers, labels, text areas and
	 * text fields whose useaccessibilityfontsize is true, at top level and one level inside
	 * containers. It then calls the hook and clears the flag.
	 */
	internal fun updateForAccessibilityFontSizeChanged(){
		
		// Read once so every matching control gets the same size.
		val accessibFontSize = com.privora.android.font.accessibilityfontsize()
		
		for(co in controls())
		{
			when(val c = co.VariantValue)
			{
				is mobilebutton -> {
					if(c.useaccessibilityfontsize)
					{
						c.setTextSize(accessibFontSize.toFloat())
					}
				}
				
				is mobiledatetimepicker -> {
					
					if(c.useaccessibilityfontsize)
					{
						c.setTextSize(accessibFontSize.toFloat())
					}
				}
				
				is mobilelabel -> {
					if(c.useaccessibilityfontsize)
					{
						c.setTextSize(accessibFontSize.toFloat())
					}
				}
				
				is mobiletextarea -> {
					if(c.useaccessibilityfontsize)
					{
						c.setTextSize(accessibFontSize.toFloat())
					}
				}
				
				is mobiletextfield -> {
					if(c.useaccessibilityfontsize)
					{
						c.setTextSize(accessibFontSize.toFloat())
					}
				}
				
				is mobilecontainer -> {
					
					for(cc in c.controls())
					{
						when(val cCtrl = cc.VariantValue)
						{
							is mobilebutton -> {
								if(cCtrl.useaccessibilityfontsize)
								{
									cCtrl.setTextSize(accessibFontSize.toFloat())
								}
							}
					
							is mobiledatetimepicker -> {
								if(cCtrl.useaccessibilityfontsize)
								{
									cCtrl.setTextSize(accessibFontSize.toFloat())
								}

							}
					
							is mobilelabel -> {
								if(cCtrl.useaccessibilityfontsize)
								{
									cCtrl.setTextSize(accessibFontSize.toFloat())
								}

							}
					
							is mobiletextarea -> {
								if(cCtrl.useaccessibilityfontsize)
								{
									cCtrl.setTextSize(accessibFontSize.toFloat())
								}

							}
					
							is mobiletextfield -> {
								if(cCtrl.useaccessibilityfontsize)
								{
									cCtrl.setTextSize(accessibFontSize.toFloat())
								}
							}
						}
					}
				}
			}
		}
		
		_accessibilityFontSizeChangedMethod?.invoke(this)
		
		mobileapplication.hasAccessibilityFontSizeChanged = false
		
	}
	
	var _SupportsDarkMode = true
	
	protected fun _UseLightMode() {
		// setDefaultNightMode is process-wide, so this forces the whole app, not just this screen,
		// out of night mode.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
		_SupportsDarkMode = false
	}
	
	internal fun _OrientationChangedDelayedCall() {
		// Reached from the orientation listener through timer.calllater.
		_orientationChangedMethod?.invoke(this)
	}
	
	/**
	 * Bottom inset in pixels of the system bars and keyboard, refreshed by the inset listener set
	 * in onCreate.
	 */
	var _BottomInset = 0
	var _OrientationListener: android.view.OrientationEventListener? = null
	/**
	 * Decor width at the previous orientation sample, used to detect a real change in width.
	 */
	var _LastWidth: Int = 0
	/**
	 * Elevation given to the next container added without one; each such container raises it by
	 * 10, e.g. 0, then 10, then 20.
	 */
	var _LastContainerElevation: Int = 0 // Mobile Container elevations
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ResetSystemBars()
		
		// Remove any fragments left over from a previous instance of this screen.
		val fm: FragmentManager = supportFragmentManager
		// One transaction per fragment; commit() is asynchronous, so the removal completes after
		// onCreate returns.
		for (fragment in fm.getFragments()) {
			fm.beginTransaction()
				.remove(fragment)
				.commit()
		}
		
		// Created once per instance. The sensor reports often, so only a change in decor width
		// schedules the orientation hook, with 1000 passed to timer.calllater. Example: rotating
		// from width 1080 to 2340 schedules one call; later samples at 2340 schedule none.
		if (_OrientationListener == null) {
			_OrientationListener = object : android.view.OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
				override fun onOrientationChanged(orientation: Int) {
					val w = window.decorView.width
					if (_LastWidth != w) {
						timer.calllater(1000.invoke())
						{
							_OrientationChangedDelayedCall()
						}
					}
					_LastWidth = w
				}
			}
			
			// Without a usable orientation sensor, the listener stays disabled.
			if (_OrientationListener!!.canDetectOrientation()) {
				_OrientationListener!!.enable()
			} else {
				_OrientationListener!!.disable()
			}
		}
		
		val rootView = window.decorView.rootView
		// The combined types give, per side, the larger of the system-bar and keyboard insets. The
		// insets are returned unchanged, so they still reach child views.
		ViewCompat.setOnApplyWindowInsetsListener(
			rootView,
			{ view: View, windowInsets: WindowInsetsCompat ->
				val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
				_BottomInset = insets.bottom
				windowInsets
			}
		)
		
		// Starts the application's _opening only if this instance has not yet been resumed.
		if (!_resuming) {
			mobileapplication.appInstance()._opening()
		}
	}
	
	// Once the navigation bar is the support action bar (HasBackButton), its presses arrive here:
	// its back button closes the screen, its other items are its toolbar buttons.
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			close()
			return true
		}
		return onMenuItemClick(item)
	}
	
	/**
	 * Matches the MenuItem against each button's _menu, first on the navigation toolbar and then
	 * on the bottom toolbar, and reports the first match to the toolbar-pressed hook. It returns
	 * true whether or not a match is found.
	 */
	override fun onMenuItemClick(item: MenuItem?): Boolean {
		for (o in (navigationtoolbar as mobilenavigationtoolbar).items) {
			val tb: mobiletoolbarbutton = o as mobiletoolbarbutton
			if (tb._menu == item) {
				_toolbarButtonPressedMethod?.invoke(this, tb)
				return true
			}
		}
		for (o in (toolbar as mobilebottomtoolbar).items) {
			val tb: mobiletoolbarbutton = o as mobiletoolbarbutton
			if (tb._menu == item) {
				_toolbarButtonPressedMethod?.invoke(this, tb)
				return true
			}
		}
		
		return true
	}
	
	fun _ResizeModal() {
		val metrics = resources.displayMetrics
		// The window becomes 90% of the display width and 80% of its height; e.g. 1080 x 2400 px
		// gives 972 x 1920.
		val dialogWidth = (metrics.widthPixels * 0.9).toInt()
		val dialogHeight = (metrics.heightPixels * 0.8).toInt()
		window.setLayout(dialogWidth, dialogHeight)
	}
	
	@XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
	open fun handle(): Any? {
		// Returns the activity itself.
		return this
	}
	
	// Closes the screen.
	@XojoIntrospection(OrigName = "Close")
	open fun close() {
		// Finishes the activity held by _Self; with _Self null, nothing happens.
		_Self?.finish()
	}
	
	// Call this method to make a MobileScreen appear on the screen, if it isn't already open.
	@XojoIntrospection(OrigName = "Show")
	open fun show(makecurrent: Boolean = false) {
	}
	
	// Call this method to make a MobileScreen appear on the screen, if it isn't already open.
	@XojoIntrospection(OrigName = "ShowModal")
	open fun showmodal() {
	}
	
	/**
	 * Needs _Self, which is dereferenced with !!. A negative _Elevation means none was set, so the
	 * container takes the next value from the shared counter, and later containers get higher
	 * elevations.
	 */
	open fun addcontainer(c: mobilecontainer?) {
		if (c == null) {
			throw nilobjectexception()
		}
		
		c._parentScreen = _Self
		c._SizeToDesign = true
		if (c._Elevation < 0) {
			c._Elevation = _Self!!._LastContainerElevation
			_LastContainerElevation += 10
		}
		var layout: ViewGroup = _Self!!.findViewById<ViewGroup>(_OwnerLayoutID)!!
		val p = (c as View).parent
		var vg = p as? ViewGroup
		if (vg != null) {
			// addView throws if the view still has a parent, so the container is detached first.
			vg.removeView(c as View)
		}
		// Re-arms the container so it fires Opening again on its next attach, keeping its views.
		c._openingCalled = false
		c._closingCalled = false
		layout.addView(c as View)
		c._ApplyPositioning()
	}
	
	@XojoIntrospection(OrigName = "AddControl")
	open fun addcontrol(c: mobileuicontrol?) {
		if (_Self == null) {
			throw unsupportedoperationexception("Cannot call AddControl() before the screen is shown.")
		}
		if (c == null) {
			throw nilobjectexception()
		}
		val _container: ViewGroup = _Self!!.findViewById<ViewGroup>(_OwnerLayoutID)!!
		// A user control is attached through _UserView, using its own layoutParams when present,
		// and is not positioned here. One with no view yet is skipped, which is why onResume calls
		// _CallCreateView first.
		if (c is androidmobileusercontrol) {
			val view = c._UserView
			if (view != null) {
				val params = c.layoutParams
				if (params != null) {
					_container.addView(view, params)
				} else {
					_container.addView(view)
				}
			}
		} else if (c is View) {
			_container.addView(c)
			c._ApplyPositioning()
		}
	}
	
	open fun addcontrol(c: mobilecontainer?) {
		if (_Self == null) {
			// Before the screen is shown, this overload throws platformnotsupportedexception,
			// while the mobileuicontrol overload throws unsupportedoperationexception.
			throw platformnotsupportedexception("Cannot call AddControl() before the screen is shown.")
		}
		addcontainer(c)
	}
	
	@XojoIntrospection(OrigName = "NavigationBarColor", OrigType = "ColorGroup", Computed = true)
	open var navigationbarcolor: colorgroup? = null
		set(value) {
			field = value
			// Shared on mobileapplication like backgroundcolor; the cast needs a navigation
			// toolbar to exist.
			mobileapplication.currentScreenNavigationBarColor = value
			if(value != null)
			{
				(navigationtoolbar as View).backgroundTintList = android.content.res.ColorStateList.valueOf(value.tocolor())
			}
			else
			{
				(navigationtoolbar as View).backgroundTintList = null
			}
		}
	
	/**
	 * Reads the theme's actionBarSize in pixels, not a measured toolbar height. It returns -1
	 * before _Self exists and 0 if the attribute is missing. The TypedArray must be recycled after
	 * reading.
	 */
	private fun _getRawNavigationBarHeight(): Int {
		if(_Self == null){
			return -1
		}
		val theme: Resources.Theme = _Self!!.theme
		val typedValue = theme.obtainStyledAttributes(IntArray(1) {androidx.appcompat.R.attr.actionBarSize})
		val actionBarHeight = typedValue.getDimension(0, 0f).toInt()
		typedValue.recycle()
		return actionBarHeight
	}
	
	// Returns the height of the navigation bar.
	@XojoIntrospection(OrigName = "NavigationBarHeight", OrigType = "Integer", CanWrite = false)
	open val navigationbarheight: xojonumber
	get()
	{
		if (_Self == null) {
			return -1.invoke()
		}
		// Divides pixels by the scaled density; e.g. 168 px at a density of 3.0 gives 56.
		val height = _getRawNavigationBarHeight() / mobileapplication._DisplayScaledDensity()
		return xojonumber(height, get_integertype())
	}
	
	@XojoIntrospection(OrigName = "NavigationBarTextColor", OrigType = "ColorGroup", Computed = true)
	open var navigationbartextcolor: colorgroup? = null
		set(value) {
			field = value
			// A null value restores the default Int.textcolor().
			mobileapplication.currentScreenNavigationBarTextColor = value
			if(value != null)
			{
				(navigationtoolbar as Toolbar).setTitleTextColor(android.content.res.ColorStateList.valueOf(value.tocolor()))
			}
			else
			{
				(navigationtoolbar as Toolbar).setTitleTextColor(Int.textcolor())
			}
		}

	// Returns the scale factor of the current screen.
	@XojoIntrospection(OrigName = "ScaleFactor", OrigType = "Double", CanWrite = false)
	open val scalefactor: xojonumber
		get() {
			// Uses _DisplayDensity, not the scaled density that the size conversions divide by.
			return xojonumber(mobileapplication._DisplayDensity(), get_doubletype())
		}
	
	// Returns the size of the area that you can place controls in, as a Size instance.
	open val contentsize: size?
		get() = contentsize()
	
	// Returns the size of the area that you can place controls in, as a Size instance.
	@XojoIntrospection(OrigName = "ContentSize", OrigType = "Size")
	open fun contentsize(): size? {
		// Starts from the window's visible display frame. It subtracts the action-bar height once
		// for a visible navigation bar and once more for a visible bottom toolbar, then divides by
		// the scaled density and rounds. Example: 1080 x 2274 px, both bars at 168 px and density
		// 3.0 give 360 x (2274-336)/3 = 646.
		if (_Self == null) {
			return null
		}
		val displayRect = android.graphics.Rect()
		window.decorView.getWindowVisibleDisplayFrame(displayRect)
		val screenWidth = displayRect.width()
		val screenHeight = displayRect.height()
		
		val navHeight = if (_Self!!.hasnavigationbar) { _Self!!._getRawNavigationBarHeight() } else { 0 }
		val tbHeight = if ((_Self!!.toolbar as? mobilebottomtoolbar)?.visibility == View.VISIBLE) { _Self!!._getRawNavigationBarHeight() } else { 0 }
		
		val dsd = mobileapplication._DisplayScaledDensity()
		val w = screenWidth / dsd
		val h = (screenHeight - navHeight - tbHeight) / dsd
		val sz = size(
			xojonumber(w.roundToLong()),
			xojonumber(h.roundToLong())
		)
		return sz
	}
	
	@XojoIntrospection(OrigName = "RemoveControl")
	open fun removecontrol(c: mobileuicontrol?) {
		if (_Self == null) {
			throw platformnotsupportedexception("Cannot call RemoveControl() before the screen is shown.")
		}
		if (c == null) {
			throw nilobjectexception()
		}
		// Only controls that are Views can be removed; removeView does nothing for a view that is
		// not in the container.
		if (!(c is View)) {
			throw invalidargumentexception()
		}
		val _container: ViewGroup = _Self!!.findViewById<ViewGroup>(_OwnerLayoutID)!!
		_container.removeView(c)
	}
	
	open fun removecontrol(c: mobilecontainer?) {
		if (_Self == null) {
			throw platformnotsupportedexception("Cannot call RemoveControl() before the screen is shown.")
		}
		removecontainer(c)
	}
	
	/**
	 * Scans only the container's direct children, in child order. A TextInputLayout wrapper is
	 * searched for its text control, so the field is listed instead of the wrapper, and other
	 * views are skipped.
	 */
	fun _GetControls(): xojoarray<mobileuicontrol> {
		val controls = xojoarray<mobileuicontrol>()
		if (_Self == null) {
			return controls
		}
		if (_OwnerLayoutID == 0) {
			return controls
		}
		var _container: ViewGroup = _Self!!.findViewById<ViewGroup>(_OwnerLayoutID)!!
		for (i in 0..<_container.childCount) {
			var child: View? = _container.getChildAt(i)
			if (child is mobileuicontrol) {
				controls.add(_container.getChildAt(i) as mobileuicontrol)
            } else if (child is TextInputLayout) {
                val c = _FindTextControl(child)
                if (c != null && c is mobiletextcontrol) {
                    controls.add(c)
                }
            }
		}
		return controls
	}
	
	// Returns the number of control instances that has been added to this screen.
	@XojoIntrospection(OrigName = "ControlCount", OrigType = "Integer", CanWrite = false)
	open val controlcount: xojonumber
		get() {
			// Reads -1 before the screen is shown, making lastcontrolindex -2; with 3 controls,
			// lastcontrolindex is 2.
			if (_Self == null) {
				return -1.invoke()
			}
			return xojonumber(_GetControls().count(), get_integertype())
		}
	
	// Returns the largest valid index for the Controls(Integer) array. It is typically ControlCount - 1.
	@XojoIntrospection(OrigName = "LastControlIndex", OrigType = "Integer", CanWrite = false)
	open val lastcontrolindex: xojonumber
		get() = controlcount - 1.invoke()
	
	@XojoIntrospection(OrigName = "ControlAt", OrigType = "MobileUIControl")
	open fun controlat(index: xojonumber): mobileuicontrol {
		if (_Self == null) {
			throw platformnotsupportedexception("Cannot call ControlAt() before the screen is shown.")
		}
		// Each call rescans the container, and any out-of-range index, negative ones included,
		// becomes outofboundsexception.
		val controls = _GetControls()
		try {
			return controls[index.toInt()]
		}
		catch (_: IndexOutOfBoundsException) {
			throw outofboundsexception()
		}
	}
	
	// If you need to iterate over the controls in the screen, you can use "For each c as MobileUIControl = Control In AMobileScreen.Controls" to iterate over the contained controls.
	@XojoIntrospection(OrigName = "Controls", OrigType = "Iterable")
	open fun controls(): xojoarray<xojovariant> {
		if (_Self == null) {
			throw platformnotsupportedexception("Cannot call Controls() before the screen is shown.")
		}
		// Each control is wrapped in a xojovariant; the update methods unwrap it again through
		// VariantValue.
		val cs = xojoarray<xojovariant>()
		for (c in _GetControls()) {
			cs += xojovariant(c)
		}
		return cs
	}
	
	val _AllObjects = xojoarray<xojovariant>()
	
	// Returns the objects of this screen.
	@XojoIntrospection(OrigName = "Objects", OrigType = "Iterable")
	open fun objects(): xojoarray<xojovariant> {
		// Returns the same list instance, so changes made by a caller show up here.
		return _AllObjects
	}
	
	// Remove a MobileContainer previously added with AddContainer().
	open fun removecontainer(c: mobilecontainer?) {
		if (c == null) {
			throw nilobjectexception()
		}
		var v: ViewGroup = findViewById<ViewGroup>(_OwnerLayoutID)!!
		v.removeView(c as View)
		c.let {
			// The container's _parentview is also removed when it is a child of the owner layout.
			if (it._parentview != null) {
				v.removeView(it._parentview as View)
			}
		}
	}
	
	@XojoIntrospection(OrigName = "Size", OrigType = "Size")
	open fun size(): size? {
		if (_Self == null) {
			return null
		}
		val displayRect = android.graphics.Rect()
		window.decorView.getWindowVisibleDisplayFrame(displayRect)

		val width = displayRect.width()
		val height = displayRect.height()
		
		var w = width.toFloat()
		var h = height.toFloat()
		
		val dsd = mobileapplication._DisplayScaledDensity()
		w /= dsd
		h /= dsd
		
		val sz = size(xojonumber(w.roundToLong()),
					  xojonumber(h.roundToLong()))
		return sz
	}
	
	// Method that finds the mobiletextcontrol in child, if possible
	fun _FindTextControl(child: View): View? {
		if (child is com.privora.android.mobiletextcontrol) {
			return child
		} else if (child is ViewGroup) {
			for (i in 0 until child.childCount) {
				// continue moves to the next sibling when a subtree holds no text control, so the
				// first match in depth-first order is returned.
				val c: View = _FindTextControl(child.getChildAt(i)!!) ?: continue
				return c
			}
		}
		return null
	}
	
	/**
	 * Each slot is filled by its hook_ method below and holds at most one handler; a later
	 * registration replaces the earlier one.
	 */
	internal var _openingMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	internal var _activatedMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	
	private var _deactivatedMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	private var _closingMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	private var _orientationChangedMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	private var _toolbarButtonPressedMethod: ((com.privora.android.mobilescreen, com.privora.android.mobiletoolbarbutton) -> Unit)? = null
	private var _appearanceChangedMethod: ((com.privora.android.mobilescreen, Boolean) -> Unit)? = null
	private var _accessibilityFontSizeChangedMethod: ((com.privora.android.mobilescreen) -> Unit)? = null
	
	open fun hook_opening(opening: (com.privora.android.mobilescreen) -> Unit) {
		_openingMethod = opening
	}
	open fun hook_activated(activated: (com.privora.android.mobilescreen) -> Unit) {
		_activatedMethod = activated
	}
	open fun hook_deactivated(deactivated: (com.privora.android.mobilescreen) -> Unit) {
		_deactivatedMethod = deactivated
	}
	open fun hook_closing(closing: (com.privora.android.mobilescreen) -> Unit) {
		_closingMethod = closing
	}
	open fun hook_orientationchanged(orientationChanged: (com.privora.android.mobilescreen) -> Unit) {
		_orientationChangedMethod = orientationChanged
	}
	open fun hook_toolbarbuttonpressed(toolbarPressed: (com.privora.android.mobilescreen, com.privora.android.mobiletoolbarbutton) -> Unit) {
		_toolbarButtonPressedMethod = toolbarPressed
	}
	
	open fun hook_appearancechanged(appearanceChanged: (com.privora.android.mobilescreen, Boolean) -> Unit)
	{
		_appearanceChangedMethod = appearanceChanged
	}

	open fun hook_accessibilityfontsizechanged(accessibilityFontSizeChanged: (com.privora.android.mobilescreen) -> Unit)
	{
		_accessibilityFontSizeChangedMethod = accessibilityFontSizeChanged
	}

}
