/*
 * Wraps the Android system clipboard for plain text and images. Text passes straight through
 * ClipData. Images are read by decoding the URI in the first clip item, and written by saving a
 * PNG to the app cache and placing a FileProvider content URI on the clipboard. The availability
 * checks look at the clip description's MIME types.
 */
package com.privora.android

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

open class clipboard {

	private val _clip: ClipboardManager = mobileapplication.appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

	constructor()

	constructor(c: Char) : this()

	@XojoIntrospection(OrigName = "Text", OrigType = "String")
	var text: xojostring
		get() {

			val data = _clip.primaryClip
			return if (data != null) {

				// Only the first item is read, and coerceToText also turns URI or intent items
				// into text, so a non-text clip still yields a string.
				xojostring(data.getItemAt(0).coerceToText(mobileapplication.appContext()).toString())

			}

			else {

				com.privora.android.invoke("")

			}

		}
		set(value) = _clip.setPrimaryClip(ClipData.newPlainText("XojoApp", "$value"))

	private fun getBitmapFromUri(context: Context, imageUri: Uri): Bitmap? {

		// A SecurityException, such as missing read permission on the URI, returns null without
		// logging; any other decoding failure is printed and also yields null.
		val bitmap = try {

			val source = ImageDecoder.createSource(context.contentResolver, imageUri)
			ImageDecoder.decodeBitmap(source)

		} 

		catch (e: SecurityException) {

			return null

		}

		catch (e: Exception) {

			e.printStackTrace()
			null

		}

		// The decoded bitmap is copied into a mutable ARGB_8888 bitmap before being handed to
		// picture.
		return bitmap?.copy(Bitmap.Config.ARGB_8888, true)

	}

	private fun copyBitmapToClipboard(context: Context, bitmap: Bitmap) {

		// Save the bitmap to a temporary file
		val cacheDir = File(context.cacheDir, "images").apply { mkdirs() }
		// Each write creates a new uniquely named file in cache/images, and deleteOnExit only
		// marks it for removal when the VM exits.
		val tempFile = File.createTempFile("clipboard_image", ".png", cacheDir).apply { deleteOnExit() }

		try {

			// PNG is lossless, so the quality value 100 has no effect; a write failure returns
			// early and leaves the clipboard unchanged.
			FileOutputStream(tempFile).use { out ->

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)

			}

		} 

		catch (e: Exception) {

			e.printStackTrace()
			return

		}

		// Create a Uri using FileProvider
		val authority = "com.privora.fileprovider.${context.packageName}"
		// getUriForFile throws IllegalArgumentException unless a provider with this authority is
		// declared for a path covering cache/images.
		val imageUri = FileProvider.getUriForFile(context, authority, tempFile)

		val intent = Intent().apply { flags = Intent.FLAG_GRANT_READ_URI_PERMISSION }

		// Create the clipboard data
		val clipData = ClipData.newUri(context.contentResolver, "Image", imageUri)
		_clip.setPrimaryClip(clipData)

	}

	@XojoIntrospection(OrigName = "Picture", OrigType = "Picture")
	var picture: picture?
		get() {

			if (!_clip.hasPrimaryClip()) {

				return null  // Clipboard is empty

			}

			val clipData = _clip.primaryClip ?: return null

			var thePicture: picture? = null
			// Check if clipboard contains a URI representing an image
			if (clipData.description.hasMimeType("text/uri-list")) {

				val uri = clipData.getItemAt(0).uri ?: return null
				val bitmap = getBitmapFromUri(mobileapplication.appContext(), uri)
				if (bitmap != null) {

					thePicture = picture(bitmap)

				}

			}

			if (clipData.description.hasMimeType("image/*")) {

				val item = clipData.getItemAt(0)
				val uri = item.uri ?: return null
				val bitmap = getBitmapFromUri(mobileapplication.appContext(), uri)
				if (bitmap != null) {

					thePicture = picture(bitmap)

				}

			}

			return thePicture

		}
		set(value) {

			// Assigning null is ignored rather than clearing the clipboard.
			if (null == value) { return }

			copyBitmapToClipboard(mobileapplication.appContext(), value.getBitmap)

		}

	@XojoIntrospection(OrigName = "TextAvailable", OrigType = "Boolean")
	public fun textavailable(): Boolean {

		// Check for text
		if (!_clip.hasPrimaryClip()) { return false }

		val clipData = _clip.primaryClipDescription
		if (clipData != null && clipData.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

			// A plain-text MIME type is not enough on its own; the text, read through the getter,
			// must also be non-empty.
			if (!text.isempty()) { return true }

		}

		return false

	}

	@XojoIntrospection(OrigName = "PictureAvailable", OrigType = "Boolean")
	fun pictureavailable(): Boolean {

		val clipboardManager = mobileapplication.appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

		if (!clipboardManager.hasPrimaryClip()) {

			return false

		}

		val clipData = clipboardManager.primaryClip ?: return false

		// Any URI list counts as a picture here, even one that does not decode as an image, so
		// picture can still return null after this returns true.
		if (clipData.description.hasMimeType("text/uri-list")) {

			return true

		}

		if (clipData.description.hasMimeType("image/*")) {

			return true

		}

		return false

	}

	@XojoIntrospection(OrigName = "Close")
	public fun close() {}

	companion object {

		inline operator fun invoke(tocast: Any?): clipboard {

			if (null == tocast) {

				throw nilobjectexception()

			}

			else {

				try {

					return when (tocast) {

						is xojovariant -> tocast.variantvalue as clipboard
						is clipboard -> tocast
						else -> throw illegalcastexception()

					}

				}

				catch (ncp: NullPointerException) {

					throw nilobjectexception()

				}

				catch (ccp: ClassCastException) {

					throw illegalcastexception()

				}

			}

		}

		@JvmStatic
		fun _DebugInit() {

			@Suppress("DEPRECATION")
			val debugKeep = 42

		}

	}

}
