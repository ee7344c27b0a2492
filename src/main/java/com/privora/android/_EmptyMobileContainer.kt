/*
 * Provides the owner layout id and layout resource for a container with no content of its own.
 */
package com.privora.android

import android.view.View

@Suppress("MemberVisibilityCanBePrivate")
class _EmptyMobileContainer : mobilecontainer() {
    override fun ConfigureContainer(view: View) {
        _OwnerLayoutID = R.id._ownerLayout
    }

    override fun _GetLayoutResource(): Int {
        return R.layout.fragment__emptymobilecontainer
    }
}
