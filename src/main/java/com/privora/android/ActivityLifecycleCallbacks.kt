/*
 * Tracks one activity for the app: each lifecycle callback that gets a mobilescreen stores it in
 * currentActivity, and all other callbacks and activity types leave it as it is.
 */
package com.privora.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

	/**
	 * Null until the first mobilescreen is created, started, resumed or paused; after that it
	 * holds the most recent one seen.
	 */
	var currentActivity: Activity? = null

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
		if (activity is mobilescreen) {
			currentActivity = activity
		}
	}

	override fun onActivityPaused(activity: Activity) {
		if (activity is mobilescreen) {
			currentActivity = activity
		}
	}

	override fun onActivityResumed(activity: Activity) {
		if (activity is mobilescreen) {
			currentActivity = activity
		}
	}

	override fun onActivityStarted(activity: Activity) {
		if (activity is mobilescreen) {
			currentActivity = activity
		}
	}

	override fun onActivityDestroyed(activity: Activity) {
		// Do nothing
	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
		// Do nothing
	}

	override fun onActivityStopped(activity: Activity) {
		// Do nothing
	}
}
