package com.privora.android.example

import com.privora.android.mobileapplication

/**
 * The example app's application: what an app of the language subclasses. Android creates it from
 * the manifest (in the host, Robolectric does, from @Config(application = exampleapp::class)).
 */
class exampleapp : mobileapplication() {
	// Set by the app's Opening event, which the first screen raises.
	var opened = false

	init {
		hook_opening { opened = true }
	}
}
