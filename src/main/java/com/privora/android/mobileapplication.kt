package com.privora.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Build

/**
 * The android.app.Application of an app built on this runtime; an app subclasses it and names the
 * subclass in its manifest. It registers the ActivityLifecycleCallbacks that track the current
 * mobilescreen, and answers the app-wide questions the controls ask (context, display density,
 * dark mode, font scale, debug build).
 */
open class mobileapplication : Application() {

	companion object {
		private var _Instance: mobileapplication? = null

		// The last colours a screen set; a screen reapplies them after an appearance change.
		@JvmStatic var currentScreenBackgroundColor: colorgroup? = null
		@JvmStatic var currentScreenNavigationBarColor: colorgroup? = null
		@JvmStatic var currentScreenNavigationBarTextColor: colorgroup? = null

		// Raised by a configuration change, read (and for appearance cleared) by the next screen drawn.
		@JvmStatic var hasAppearanceChanged: Boolean = false
		@JvmStatic var hasAccessibilityFontSizeChanged: Boolean = false

		@JvmStatic var currentAccessibilityFontScale: Float = 1.0f

		@JvmStatic val isDarkMode: Boolean
			get() = (appContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

		@JvmStatic val _IsDebugBuild: Boolean
			get() = (appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

		// The running application; it exists once Android has created it.
		@JvmStatic fun appInstance(): mobileapplication {
			return _Instance ?: throw IllegalStateException("The mobileapplication has not been created.")
		}

		@JvmStatic fun appContext(): Context {
			return appInstance()
		}

		// The mobilescreen most recently created, started, resumed or paused.
		@JvmStatic fun currentActivity(): Activity {
			return appInstance()._LifecycleCallbacks.currentActivity ?: throw IllegalStateException("No mobilescreen has been opened.")
		}

		@JvmStatic fun _DisplayDensity(): Float {
			return appContext().resources.displayMetrics.density
		}

		@Suppress("DEPRECATION")
		@JvmStatic fun _DisplayScaledDensity(): Float {
			return appContext().resources.displayMetrics.scaledDensity
		}

		@JvmStatic fun _LocalizedText(resId: Int): xojostring {
			return xojostring(appContext().getString(resId))
		}

		@JvmStatic fun _IsEmulator(): Boolean {
			return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE == "goldfish"
				|| Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
		}
	}

	private val _LifecycleCallbacks = ActivityLifecycleCallbacks()
	private var _LastUiMode: Int = 0
	private var _openingCalled: Boolean = false
	private var _openingMethod: ((mobileapplication) -> Unit)? = null

	override fun onCreate() {
		super.onCreate()
		_Instance = this
		registerActivityLifecycleCallbacks(_LifecycleCallbacks)
		// pdfbox-android reads its glyph lists and font metrics from the app's assets.
		com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(this)
		_LastUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
		currentAccessibilityFontScale = resources.configuration.fontScale
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		val uiMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
		if (uiMode != _LastUiMode) {
			_LastUiMode = uiMode
			hasAppearanceChanged = true
		}
		if (newConfig.fontScale != currentAccessibilityFontScale) {
			currentAccessibilityFontScale = newConfig.fontScale
			hasAccessibilityFontSizeChanged = true
		}
	}

	// Called by every screen's onCreate; the app's Opening event fires only for the first.
	fun _opening() {
		if (_openingCalled) {
			return
		}
		_openingCalled = true
		_openingMethod?.invoke(this)
	}

	open fun hook_opening(opening: (mobileapplication) -> Unit) {
		_openingMethod = opening
	}
}
