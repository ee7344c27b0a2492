/*
 * Wraps Android's share sheet as a non-visual control. Each share method builds an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent, wraps it in a chooser and starts it from the current activity.
 * Files and pictures are exposed as FileProvider content URIs, with read permission granted to the
 * receiving app. Text and URLs travel as plain-text extras. Callbacks stored by the hook_ methods
 * sit in nullable fields and run right after the chooser starts or, for file shares, when no app
 * can take the intent, so they must be hooked before a share call to hear about it.
 */
package com.privora.android

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class mobilesharingpanel constructor() : mobilecontrol, NonVisualControl {

    /**
     * The Char argument is ignored; this just delegates to the no-argument constructor.
     */
    constructor(c: Char) : this()

    companion object {

          /**
           * Downcast from whatever object type you pass-in to the project-visible class of the
           * same name. Throws illegalcastexception if the object cannot be safely cast.
           */
          fun  invoke(tocast: Any?): mobilesharingpanel {
                  if (tocast == null) throw nilobjectexception()

                  try {
                      return if (tocast is xojovariant) {
                              tocast.`variantvalue` as mobilesharingpanel
                          } else {
                              if (tocast !is mobilesharingpanel) throw illegalcastexception()
                              tocast
                          }
                  } catch (e : NullPointerException) {
                      throw nilobjectexception()
                  } catch (e : ClassCastException) {
                      throw illegalcastexception()
                  }
              }

          @JvmStatic
          fun _DebugInit() {
                  val keep = 42
          }
    }

  /**
   * Each slot holds at most one lambda, so a later hook call replaces the earlier one. While a
   * slot is unset, that notification does nothing.
   */
  private var cancelledMethod: ((mobilesharingpanel) -> Unit)? = null
  private var completedMethod: ((mobilesharingpanel) -> Unit)? = null

  operator fun invoke(): mobilesharingpanel = this

  // The getter reports the value set through _setName; the setter stores into the property's own field
  @XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
  override var name: xojostring = com.privora.android.invoke("")
      get() = _name
  private var _name: xojostring = com.privora.android.invoke("")

  /**
   * Runs whatever lambda hook_opening stored, and _CallClosingEvent does the same for
   * hook_closing. With nothing hooked, both are no-ops.
   */
  override fun _CallOpeningEvent() {
     openingMethod?.let { it(this) }
  }

  override fun _CallClosingEvent() {
     closingMethod?.let { it(this) }
  }

  @XojoIntrospection(OrigName="ShareFile")
  fun  sharefile(file: folderitem?, parentScreen: mobilescreen? = null, parentControl: mobileuicontrol? = null) {
    if (file == null) throw nilobjectexception()
    // The current activity serves as the Context for FileProvider and as the starter of the
    // chooser, so a share needs one to exist.
    val current = mobileapplication.currentActivity()
    val packageName = mobileapplication.appContext().getPackageName()
    val pkg = packageName.lowercase()
    var uri: Uri? = null
    try {
      // The authority is "com.privora.fileprovider." plus the lowercased package name, and must match
      // a FileProvider declared with that authority.
      uri = FileProvider.getUriForFile(current, "com.privora.fileprovider.$pkg", file.File())
    }
    catch (e: IOException) {
      throw ioexception()
    }
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.setType("*/*")
    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)

    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // resolveActivity asks whether any installed app accepts the intent. completed fires as soon
    // as the chooser is launched, not when the user finishes sharing, and cancelled fires only
    // when no app matches.
    if (sharingIntent.resolveActivity(current.getPackageManager()) != null) {
      current.startActivity(Intent.createChooser(sharingIntent, "Share file via"))
      completedMethod?.let { it(this) }
    }
    else {
      // report cancelled
      cancelledMethod?.let { it(this) }
    }
  }

  fun  sharefile(files: xojoarray<folderitem>?, parentScreen: mobilescreen? = null, parentControl: mobileuicontrol? = null) {
    if (files == null) throw nilobjectexception()
    // An empty array returns without opening the share sheet and without firing either callback.
    if (files.isEmpty()) return
    val current = mobileapplication.currentActivity()
    val packageName = mobileapplication.appContext().getPackageName()
    val pkg = packageName.lowercase()
    var uris = ArrayList<Uri>()
    try {
      for (item in files) {
        // Null entries are skipped. An array holding only nulls therefore ends at the empty check
        // below, again with no callback.
        item?.let {
          val uri = FileProvider.getUriForFile(current, "com.privora.fileprovider.$pkg", it.File())
          uris.add(uri)
        }
      }
      if (uris.isEmpty()) {
        return
      }
    }
    catch (e: IOException) {
      throw ioexception()
    }

    val sharingIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
    sharingIntent.setType("*/*")
    sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    if (sharingIntent.resolveActivity(current.getPackageManager()) != null) {
      current.startActivity(Intent.createChooser(sharingIntent, "Share files via"))
      completedMethod?.let { it(this) }
    }
    else {
      // report cancelled
      cancelledMethod?.let { it(this) }
    }
  }

  @XojoIntrospection(OrigName="SharePicture")
  fun  sharepicture(pic: picture?, parentScreen: mobilescreen? = null, parentControl: mobileuicontrol? = null) {
    if (pic == null) throw nilobjectexception()
    val current = mobileapplication.currentActivity()
    var uri: Uri? = null
    // The picture is written to cache/images/shared_image.png. Because the name is fixed, each
    // call overwrites the previous file. FileProvider's configured paths must cover this folder,
    // or getUriForFile rejects the file.
    val imagesFolder: File = File(current.getCacheDir(), "images")
    try {
      imagesFolder.mkdirs()
      val file = File(imagesFolder, "shared_image.png")

      FileOutputStream(file).use { stream ->
      var savepic = pic.getBitmap
      // PNG is lossless, so the quality value 90 has no effect on the output.
      savepic.compress(Bitmap.CompressFormat.PNG, 90, stream)
      stream.flush()
      stream.close()
      }

      val packageName = mobileapplication.appContext().getPackageName()
      val pkg = packageName.lowercase()
      uri = FileProvider.getUriForFile(current, "com.privora.fileprovider.$pkg", file)
    }
    catch (e: IOException) {
      throw ioexception()
    }
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.setType("image/png")
    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)

    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // No resolveActivity check runs here, so this method only ever reports completed, never
    // cancelled.
    current.startActivity(Intent.createChooser(sharingIntent, "Share picture via"))
    completedMethod?.let { it(this) }
  }

  @XojoIntrospection(OrigName="ShareText")
  fun  sharetext(textToShare: xojostring, parentScreen: mobilescreen? = null, parentControl: mobileuicontrol? = null) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.setType("text/plain")
    val shareBody = textToShare.toString()
    // The subject extra is a fixed string; only the body comes from the caller. A blank xojostring
    // still opens the chooser with an empty text extra.
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
     val current = mobileapplication.currentActivity()
     current.startActivity(Intent.createChooser(sharingIntent, "Share text via"))
     completedMethod?.let { it(this) }
  }

  @XojoIntrospection(OrigName="ShareURL")
  fun  shareurl(urlToShare: xojostring, parentScreen: mobilescreen? = null, parentControl: mobileuicontrol? = null) {
    if(urlToShare.toString().take(6) == "file:/") {
      val f = folderitem(urlToShare, folderitem.pathmodes.url)
      sharefile(f)
      return
    }
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.setType("text/plain")
    val shareBody = urlToShare.toString()
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Post Title")
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
    val current = mobileapplication.currentActivity()
    current.startActivity(Intent.createChooser(sharingIntent, "Share URL via"))
    completedMethod?.let { it(this) }
  }

  open fun hook_cancelled(cancelled: (mobilesharingpanel) -> Unit) {
    cancelledMethod = cancelled
  }

  open fun hook_completed(completed: (mobilesharingpanel) -> Unit) {
    completedMethod = completed
  }

  private var openingMethod: ((mobilecontrol) -> Unit)? = null

  private var closingMethod: ((mobilecontrol) -> Unit)? = null

  /**
   * The opening and closing hooks take mobilecontrol rather than this class, so their lambdas see
   * the panel only through that base type.
   */
  override fun hook_opening(opening: (mobilecontrol) -> Unit) {
     openingMethod = opening
  }

  override fun hook_closing(closing: (mobilecontrol) -> Unit) {
     closingMethod = closing
  }

  fun _setName(s: xojostring) {
      _name = s
  }
}
