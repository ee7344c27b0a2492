// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding), which no
// package registry the build reads serves. colorpickerview's generated binding classes look their
// views up through this one helper: the view with the id inside one of the root's direct children.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
	@JvmStatic
	fun <T : View> findChildViewById(rootView: View, id: Int): T? {
		if (rootView !is ViewGroup) return null
		for (i in 0 until rootView.childCount) {
			val view = rootView.getChildAt(i).findViewById<T>(id)
			if (view != null) return view
		}
		return null
	}
}
