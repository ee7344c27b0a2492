package com.privora.android

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

/**
 * A screen as an app's own screens set one up: the app theme, a content layout whose id is the
 * owner layout, and _Self pointing at the screen, so addcontrol places controls in it.
 */
class colortestscreen : mobilescreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_MobileApplication)
        super.onCreate(savedInstanceState)
        val owner = FrameLayout(this)
        owner.id = View.generateViewId()
        setContentView(owner)
        _OwnerLayoutID = owner.id
        _Self = this
    }
}
