/*
 * Lets a screen or a container offer the user an image from the gallery, the back camera or the
 * front camera, and hands the result back as a picture through the handlers set with hook_selected
 * and hook_cancelled. The constructor registers one set of result launchers on ownerView and, when
 * a container is given, a second set under unique keys in its screen's result registry. show
 * launches whichever set exists for the chosen source. Camera shots go through a fixed cache file,
 * which the result handlers decode, turn upright from its EXIF data and then delete.
 */
package com.privora.android

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic

open class mobileimagepicker(val ownerView: mobilescreen?, ownerFragment: mobilecontainer? = null): mobilecontrol, NonVisualControl {

  companion object {
    /**
     * A null argument raises nilobjectexception, and anything that is neither a picker nor a
     * variant holding one raises illegalcastexception.
     */
    operator fun invoke(tocast: Any?): mobileimagepicker {
      if (tocast == null) throw nilobjectexception()
      return try {
        if (tocast is xojovariant) tocast.variantvalue as mobileimagepicker
        else if (tocast is mobileimagepicker) tocast
        else throw illegalcastexception()
      } catch(e: NullPointerException) {
        throw nilobjectexception()
      } catch(e: ClassCastException) {
        throw illegalcastexception()
      }
    }

    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }

    private var _keySeq = 0
    /**
     * Synchronized so that pickers built on different threads never draw the same number; the
     * post-increment hands out 0, then 1, then 2.
     */
    @Synchronized
    private fun _NextKey() = _keySeq++
    
  }

  enum class sources(val value: xojonumber): _EnumInteger {
    photos(com.privora.android.invoke(0)),
    camera(com.privora.android.invoke(1)),
    frontcamera(com.privora.android.invoke(2));

    companion object {
      /**
       * Returns the entry with the given code; first throws NoSuchElementException for any code
       * other than 0, 1 or 2.
       */
      operator fun invoke(value: xojonumber): sources = entries.first { it.value == value }
    }

    override fun IntegerValue(): xojonumber = value

  }
  
  /**
   * Only one handler is kept, so a later call replaces the earlier one; it runs when the user
   * backs out or no image can be decoded.
   */
  open fun hook_cancelled(cancelled: (mobileimagepicker) -> Unit) {
    cancelledMethod = cancelled
  }  

  open fun hook_selected(selected: (mobileimagepicker, picture) -> Unit) {
    selectedMethod = selected
  }

  /**
   * Set only when a container is passed; the keyed launchers hang off its registry.
   */
  private val ownerScreen : mobilescreen?
  
  private var _name: xojostring = com.privora.android.invoke("")

  // Reads the name set through _setName; assigning only stores the value
  @XojoIntrospection(OrigName = "Name", OrigType = "String")
  override var name: xojostring = com.privora.android.invoke("")
    get() = _name
    set(value) { field = value }

  // Unique per instance so that the registry keys of several pickers don't collide
  private val _keyBase: String
  /**
   * Launchers made on ownerView stay null when ownerView is null.
   */
  private val takePictureFromScreen: ActivityResultLauncher<Uri>?
  private var takePictureFromContainer: ActivityResultLauncher<Uri>? = null
  
  private val takePictureFromScreenFront: ActivityResultLauncher<Intent>?
  private var takePictureFromContainerFront: ActivityResultLauncher<Intent>? = null

  private val pickImagesFromScreen: ActivityResultLauncher<String>?
  private var pickImagesFromContainer: ActivityResultLauncher<String>? = null

  
  init {
    // Prefers the container's own parent screen and otherwise searches the container's context;
    // without a container no keyed launchers are made.
    ownerScreen = if (ownerFragment != null) {
      ownerFragment._parentScreen ?: ownerFragment.context._resolveScreen()
    } else {
      null
    }
    
    // For example, the first picker gets "xojo_imagepicker_0", so its keyed launchers use
    // "xojo_imagepicker_0_cf", "_cp" and "_cg".
    _keyBase = "xojo_imagepicker_" + _NextKey()
    
    // AndroidX accepts registerForActivityResult only before the owner is started, so these
    // launchers are made while the picker is constructed; a raw intent is used because it carries
    // the front-camera extras.
    takePictureFromScreenFront = ownerView?.registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        // The camera wrote to the path that show passed in the URI, so the image is read back from
        // that file rather than from the result.
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        val picFile = File(imagesFolder, "camera_image.png")
        var bmp = BitmapFactory.decodeFile(picFile.path)

        if (bmp != null) {
          // The assertion holds because rotateImage always returns the bitmap made by
          // createBitmap.
          bmp = rotateImage(bmp, picFile)!!
          // The copy gives a mutable ARGB_8888 bitmap, which is then wrapped as a picture.
          val pic = picture(bmp.copy(Bitmap.Config.ARGB_8888, true))
          picFile.delete()
          selectedMethod?.invoke(this, pic)
        } else {
          cancelledMethod?.invoke(this)
        }
      } else {
        cancelledMethod?.invoke(this)
      }
    }

    // TakePicture reports only whether the capture succeeded, so the image is found again through
    // the fixed file path.
    takePictureFromScreen = ownerView?.registerForActivityResult(
      ActivityResultContracts.TakePicture()
    ) { success ->
      if (success == true) {
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        val picFile = File(imagesFolder, "camera_image.png")
        var bmp = BitmapFactory.decodeFile(picFile.path)

        if (bmp != null) {
          bmp = rotateImage(bmp, picFile)!!
          val pic = picture(bmp.copy(Bitmap.Config.ARGB_8888, true))
          picFile.delete()
          selectedMethod?.invoke(this, pic)
        } else {
          cancelledMethod?.invoke(this)
        }
      } else {
        cancelledMethod?.invoke(this)
      }
    }

    // GetContent yields the chosen content URI, or null when the user backs out, which is reported
    // as cancelled.
    pickImagesFromScreen = ownerView?.registerForActivityResult(
      ActivityResultContracts.GetContent()
    ) { uri ->
      if (uri != null) {
        // Decodes straight from the content resolver; no cache file is involved on this path.
        var bitmap: Bitmap = MediaStore.Images.Media.getBitmap(mobileapplication.appContext().getContentResolver(), uri)
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val pic = picture(bitmap)
        selectedMethod?.invoke(this, pic)
      } else {
        cancelledMethod?.invoke(this)
      }
    }

    // With no container screen, this registers nothing and the keyed launchers stay null.
    _registerWithContainer()

    val PERMISSION_ALL = 1
    val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    // The request needs an activity, so it goes to ownerView or else the container's screen, and
    // it is skipped when neither exists; it is sent only if at least one of the three is missing.
    if (!hasPermissions(mobileapplication.appContext(), PERMISSIONS)) {
      (ownerView ?: ownerScreen)?.let {
        ActivityCompat.requestPermissions(it, PERMISSIONS, PERMISSION_ALL)
      }
    }
    
  }

  /**
   * Registers the container launchers under this picker's keys. Closing unregisters them, and the
   * next show registers them again.
   */
  private fun _registerWithContainer() {
    // Registering with a key and no lifecycle owner works at any time, unlike
    // registerForActivityResult, which is what lets show recreate these entries after closing.
    takePictureFromContainerFront = ownerScreen?.activityResultRegistry?.register(
      _keyBase + "_cf",
      ActivityResultContracts.StartActivityForResult()
    ) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        val picFile = File(imagesFolder, "camera_image.png")
        var bmp = BitmapFactory.decodeFile(picFile.path)

        if (bmp != null) {
          bmp = rotateImage(bmp, picFile)!!
          val pic = picture(bmp.copy(Bitmap.Config.ARGB_8888, true))
          picFile.delete()
          selectedMethod?.invoke(this, pic)
        } else {
          cancelledMethod?.invoke(this)
        }
      } else {
        cancelledMethod?.invoke(this)
      }
    }

    takePictureFromContainer = ownerScreen?.activityResultRegistry?.register(
      _keyBase + "_cp",
      ActivityResultContracts.TakePicture()
    ) { success ->
      if (success == true) {
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        val picFile = File(imagesFolder, "camera_image.png")
        var bmp = BitmapFactory.decodeFile(picFile.path)

        if (bmp != null) {
          bmp = rotateImage(bmp, picFile)!!
          val pic = picture(bmp.copy(Bitmap.Config.ARGB_8888, true))
          picFile.delete()
          selectedMethod?.invoke(this, pic)
        } else {
          cancelledMethod?.invoke(this)
        }
      } else {
        cancelledMethod?.invoke(this)
      }
    }

    pickImagesFromContainer = ownerScreen?.activityResultRegistry?.register(
      _keyBase + "_cg",
      ActivityResultContracts.GetContent()
    ) { uri ->
      if (uri != null) {
        var bitmap: Bitmap = MediaStore.Images.Media.getBitmap(mobileapplication.appContext().getContentResolver(), uri)
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val pic = picture(bitmap)
        selectedMethod?.invoke(this, pic)
      } else {
        cancelledMethod?.invoke(this)
      }
    }
  }

  /**
   * True only when every permission is granted; an empty array counts as granted.
   */
  private fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all {
    ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
  }


  /**
   * Follows each ContextWrapper's base context until one is a mobilescreen; returns null when the
   * chain ends or reaches a context that is not a wrapper.
   */
  private fun Context?._resolveScreen(): mobilescreen? {
    var c: Context? = this
    while (c != null) {
      if (c is mobilescreen) {
        return c
      }
      c = (c as? ContextWrapper)?.baseContext
    }
    return null
  }

  // Turns the bitmap upright according to the photo's EXIF orientation
  private fun rotateImage(source: Bitmap, picFile: File): Bitmap? {
    // The orientation tag is read from the file itself, because the decoded bitmap carries none.
    val ei = ExifInterface(picFile.path)
    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
    var angle = 0f
    // Only the three pure rotations are handled; normal, undefined and mirrored orientations keep
    // angle 0 and yield an unrotated copy.
    when (orientation) {
      ExifInterface.ORIENTATION_ROTATE_180 -> angle = 180f
      ExifInterface.ORIENTATION_ROTATE_90 -> angle = 90f
      ExifInterface.ORIENTATION_ROTATE_270 -> angle = 270f
    }
    val matrix = Matrix()
    matrix.postRotate(angle)
    // For example, a 4000x3000 photo tagged ROTATE_90 comes back as 3000x4000; filtering smooths
    // the resampling.
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
  }

  /**
   * The character is ignored; this builds the same picker as the no-argument constructor.
   */
  constructor(c: Char): this()

  /**
   * Uses the current activity as ownerView, so that activity must be a mobilescreen or the cast
   * fails.
   */
  constructor(): this(mobileapplication.currentActivity() as mobilescreen)

  fun invoke() = this

  @XojoIntrospection(OrigName = "Show")
  fun show(parentScreen: mobilescreen? = null) {
    // Checking one keyed launcher is enough, since all three are registered and cleared together;
    // without a container screen this runs on every show and registers nothing.
    if (pickImagesFromContainer == null) _registerWithContainer()
    // source is nullable, so null falls through to the else branch and raises
    // unsupportedoperationexception.
    when (source) {
      sources.photos -> {
        pickImagesFromScreen?.launch("image/*")
        pickImagesFromContainer?.launch("image/*")
      }
      sources.camera -> {
        // The folder and file name must match the path the result handlers decode.
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        var uri: Uri

        try {
          // mkdirs returns false when the folder already exists; the result is ignored because the
          // folder is all that matters.
          imagesFolder.mkdirs()
          val file = File(imagesFolder, "camera_image.png")
          val pkgName = mobileapplication.appContext().packageName
  
          // The authority must match a FileProvider declared in the app manifest, or getUriForFile
          // throws IllegalArgumentException, which the IOException handler does not catch.
          uri = FileProvider.getUriForFile(
            mobileapplication.appContext(),
            "com.privora.fileprovider." + pkgName,
            file
          )

          takePictureFromScreen?.launch(uri)
          takePictureFromContainer?.launch(uri)
          
        } catch(e: IOException) {
          // Wraps the failure in the framework's own ioexception.
          throw ioexception()
        }
      }

      sources.frontcamera -> {
        val imagesFolder = File(mobileapplication.appContext().cacheDir, "images")
        var uri: Uri

        try {
          imagesFolder.mkdirs()
          val file = File(imagesFolder, "camera_image.png")
          val pkgName = mobileapplication.appContext().packageName
  
          uri = FileProvider.getUriForFile(
            mobileapplication.appContext(),
            "com.privora.fileprovider." + pkgName,
            file
          )

          // ACTION_IMAGE_CAPTURE writes the full image to EXTRA_OUTPUT; the two facing extras ask
          // the camera app to open the front lens.
          val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .putExtra("android.intent.extras.CAMERA_FACING", 1)
            .putExtra("android.intent.extra.USE_FRONT_CAMERA", true)

           takePictureFromScreenFront?.launch(takePictureIntent)
           takePictureFromContainerFront?.launch(takePictureIntent)
        } catch (e: IOException) {
          throw ioexception()
        }
      }
      else -> { throw unsupportedoperationexception() }
    }
  }

  private var openingMethod: ((mobilecontrol) -> Unit)? = null
  private var closingMethod: ((mobilecontrol) -> Unit)? = null
  /**
   * All four handlers are invoked with ?., so an unset handler means the event is simply dropped.
   */
  private var selectedMethod: ((mobileimagepicker, picture) -> Unit)? = null
  private var cancelledMethod: ((mobileimagepicker) -> Unit)? = null
  
  /**
   * This is the only way to set the value that the name getter returns.
   */
  fun _setName(s: xojostring) { _name = s }

  override fun _CallOpeningEvent() {
    openingMethod?.invoke(this)
  }

  /**
   * Runs the closing handler first and then releases the keyed registry entries; setting them to
   * null is what makes the next show register them afresh.
   */
  override fun _CallClosingEvent() {
    closingMethod?.invoke(this)
    takePictureFromContainerFront?.unregister()
    takePictureFromContainer?.unregister()
    pickImagesFromContainer?.unregister()
    takePictureFromContainerFront = null
    takePictureFromContainer = null
    pickImagesFromContainer = null
  }

  override fun hook_opening(opening: (mobilecontrol) -> Unit) {
    openingMethod = opening
  }

  override fun hook_closing(closing: (mobilecontrol) -> Unit) {
    closingMethod = closing
  }
  
  @XojoIntrospection(OrigName = "AllowEditing", OrigType = "Boolean")
  var allowediting: Boolean = false
  @XojoIntrospection(OrigName = "Source", OrigType = "Sources")
  var source: sources? = sources.photos
}
