// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), which no package
// registry the build reads serves. colorpickerview's dialog builder inflates its layout through a
// generated binding class that implements this one-member interface; the binding's own code does
// the work, this only gives the interface its name.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
	val root: View
}
