package com.privora.android

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import java.io.File

/** The FileProvider the manifest declares for the app's package. */
const val appFileProvider = "com.privora.fileprovider.com.privora.android"

/**
 * On a device an app has one data folder for the life of its process. Robolectric gives each test a
 * new one, while specialfolder (made once per process) and FileProvider's table of roots (kept per
 * authority for the process) keep the folders of whichever test came first. This sets the
 * provider's roots again as the device has them: files at the folder specialfolder.documents names,
 * the cache at this test's own cache folder, where pictures are written.
 */
fun providerRootsAsOnDevice() {
    // The provider forgets the table's entry when it is first reached, so it is reached first.
    mobileapplication.appContext().contentResolver.acquireContentProviderClient(appFileProvider)!!.close()
    val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>
    roots.clear()
    val documents = specialfolder.documents!!.File()
    val app = object : ContextWrapper(mobileapplication.appContext()) {
        override fun getFilesDir(): File = documents
    }
    FileProvider.getUriForFile(app, appFileProvider, File(documents, "any"))
}

/**
 * A screen as an app's own screens set one up: the app theme, a content layout whose id is the
 * owner layout, and _Self pointing at the screen.
 */
open class sharetestscreen : mobilescreen() {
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

/** A screen whose image picker is made in onCreate, as a screen makes its controls, and hooked. */
class pickertestscreen : sharetestscreen() {
    lateinit var picker: mobileimagepicker
    var picked: picture? = null
    var cancelled = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        picker = mobileimagepicker()
        picker._setName(xojostring("ImagePicker1"))
        picker.hook_selected { _, pic -> picked = pic }
        picker.hook_cancelled { cancelled++ }
    }
}
