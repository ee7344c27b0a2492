/*
 * Lets app code pick documents into private cache copies and save a local file to a location the
 * user chooses, reporting outcomes through hooked callbacks. Launchers come from two sources: the
 * owning screen's registerForActivityResult in the constructor, and, when an owner fragment is
 * given, the resolved screen's activityResultRegistry under keys unique to this instance. Picked
 * URIs are copied into fresh cache subfolders and passed to the selected callback as folderitems,
 * while failed or empty picks go to the canceled callback. Save keeps the source file until the
 * create-document result arrives, then copies it to the returned URI. Closing unregisters the
 * registry launchers, and the next open or save registers them again.
 */
package com.privora.android

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.nareshchocha.filepickerlibrary.FilePickerResultContracts
import com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig
import com.nareshchocha.filepickerlibrary.models.FilePickerResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

open class mobiledocumentpicker : mobilecontrol, NonVisualControl {

	constructor(ownerView: mobilescreen?, ownerFragment: mobilecontainer? = null) {
		this.ownerView = ownerView

		// Keys come from a synchronized counter starting at 0, so each instance registers distinct
		// registry keys; the first picker's pick key ends in "_0_pick".
		_keyBase = "xojo_documentpicker_${_NextKey()}"

		// Prefers the container's parent screen, otherwise searches its context chain; stays null
		// when no owner fragment is given.
		ownerScreen = ownerFragment?.let { it._parentScreen ?: _resolveScreen(it.getContext()) }

		// A null ownerView leaves both screen launchers null.
		pickDocumentsFromScreen = ownerView?.registerForActivityResult(
			FilePickerResultContracts.PickDocumentFile()
		) { result -> _handlePickResult(result) }

		saveDocumentFromScreen = ownerView?.registerForActivityResult(
			ActivityResultContracts.CreateDocument("*/*")
		) { uri -> _handleSaveResult(uri) }

		// Must run after ownerScreen is assigned, because registration reads it.
		_registerWithContainer()
	}

	/**
	 * Registers the container launchers under this picker's keys. Closing unregisters them, and the
	 * next open or save registers them again.
	 */
	private fun _registerWithContainer() {
		pickDocumentsFromContainer = ownerScreen?.activityResultRegistry?.register(
			"${_keyBase}_pick",
			FilePickerResultContracts.PickDocumentFile()
		) { result -> _handlePickResult(result) }

		saveDocumentFromContainer = ownerScreen?.activityResultRegistry?.register(
			"${_keyBase}_save",
			ActivityResultContracts.CreateDocument("*/*")
		) { uri -> _handleSaveResult(uri) }
	}

	/**
	 * The character argument is ignored.
	 */
	constructor(c: Char) : this()

	/**
	 * Fails if the current activity is not a mobilescreen.
	 */
	constructor() : this(mobileapplication.currentActivity() as mobilescreen) {
	}

	/**
	 * Unwraps ContextWrapper base contexts until a mobilescreen turns up; returns null once the
	 * chain reaches a context that is neither.
	 */
	private fun _resolveScreen(ctx: Context?): mobilescreen? {
		var c = ctx
		while (c != null) {
			if (c is mobilescreen) return c
			c = (c as? ContextWrapper)?.baseContext
		}
		return null
	}

	operator fun invoke(): mobiledocumentpicker { return this }

	private fun _handlePickResult(result: FilePickerResult) {
		if (!result.isSuccess) {
			canceledMethod?.invoke(this)
			return
		}
		// Prefers the multi-selection list and falls back to the single URI as a one-element list.
		val uris = result.selectedFileUris ?: result.selectedFileUri?.let { listOf(it) }
		if (uris.isNullOrEmpty()) {
			canceledMethod?.invoke(this)
			return
		}
		val files = xojoarray<folderitem>()
		for (uri in uris) {
			// A failed copy throws out of this handler, so selected is not called for any file of
			// that pick.
			files.add(_copyUriToCacheFile(uri))
		}
		selectedMethod?.invoke(this, files)
	}

	private fun _copyUriToCacheFile(uri: Uri): folderitem {
		val resolver = mobileapplication.appContext().contentResolver
		// Falls back from the provider's display name to the URI's last segment, then to "file". Each
		// copy goes into its own subfolder, so picks with the same name do not overwrite each other.
		val displayName = _queryDisplayName(uri) ?: uri.lastPathSegment ?: "file"
		val documentsFolder = File(mobileapplication.appContext().cacheDir, "documents")
		try {
			documentsFolder.mkdirs()
			// Only the last path component is used, so the copy stays inside the documents folder
			val destFolder = File(documentsFolder, UUID.randomUUID().toString())
			destFolder.mkdirs()
			// For example, a display name of "reports/q1.pdf" is saved as "q1.pdf" inside a new
			// UUID-named folder.
			val destFile = File(destFolder, File(displayName).name)
			// A null stream from the resolver becomes an ioexception, and IOExceptions from
			// copying are rethrown as ioexception with their message.
			resolver.openInputStream(uri)?.use { input ->
				FileOutputStream(destFile).use { output ->
					input.copyTo(output)
				}
			} ?: throw ioexception()
			return folderitem(destFile)
		} catch (e: IOException) {
			throw ioexception(e.message)
		}
	}

	/**
	 * Returns null when the query gives no cursor, lacks the column or has no rows.
	 */
	private fun _queryDisplayName(uri: Uri): String? {
		val resolver = mobileapplication.appContext().contentResolver
		resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
			val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
			if (nameIndex >= 0 && cursor.moveToFirst()) return cursor.getString(nameIndex)
		}
		return null
	}

	private fun _handleSaveResult(uri: Uri?) {
		val source = _pendingSaveSource
		// Cleared before the checks, so a canceled save does not leave a stale source for the next
		// result.
		_pendingSaveSource = null
		if (uri == null || source == null) return
		try {
			val resolver = mobileapplication.appContext().contentResolver
			resolver.openOutputStream(uri)?.use { out ->
				FileInputStream(source.File()).use { input ->
					input.copyTo(out)
				}
			} ?: throw ioexception()
		} catch (e: IOException) {
			throw ioexception(e.message)
		}
	}

	@XojoIntrospection(OrigName = "Open")
	open fun open(filter: xojostring, allowsmultipleselection: Boolean) {
		val parts = filter.toString()
			.split(",", ";")
			.map { it.trim() }
			.filter { it.isNotEmpty() }
			.ifEmpty { listOf("*/*") }
		// Only the multiple-selection flag and the MIME list come from the caller.
		val config = DocumentFilePickerConfig(
			null,
			null,
			allowsmultipleselection,
			null,
			parts,
			null,
			null,
			null,
			null,
			false
		)
		// Re-registers after a close has cleared the registry launchers.
		if (pickDocumentsFromContainer == null) _registerWithContainer()
		pickDocumentsFromScreen?.launch(config)
		pickDocumentsFromContainer?.launch(config)
	}

	private var _pendingSaveSource : folderitem? = null

	@XojoIntrospection(OrigName = "Save")
	open fun save(file: folderitem?) {
		if (file == null) throw nilobjectexception()
		// Stored before launching so the result handler can find it; a second save before the
		// result arrives replaces it.
		_pendingSaveSource = file
		val fileName = file.name.toString()
		if (saveDocumentFromContainer == null) _registerWithContainer()
		saveDocumentFromScreen?.launch(fileName)
		saveDocumentFromContainer?.launch(fileName)
	}

	//
	// Control Properties
	//
	val ownerView: mobilescreen?
	private val _keyBase: String
	/**
	 * Screen launchers are fixed at construction, while the container launchers are vars because
	 * closing clears them.
	 */
	private val pickDocumentsFromScreen: ActivityResultLauncher<DocumentFilePickerConfig>?
	private var pickDocumentsFromContainer: ActivityResultLauncher<DocumentFilePickerConfig>? = null
	private val saveDocumentFromScreen: ActivityResultLauncher<String>?
	private var saveDocumentFromContainer: ActivityResultLauncher<String>? = null
	private val ownerScreen: mobilescreen?

	//
	// Control Events
	//
	private var openingMethod: ((mobilecontrol)->Unit)?  = null
	private var closingMethod: ((mobilecontrol)->Unit)?  = null
	private var selectedMethod: ((mobiledocumentpicker, xojoarray<folderitem>)->Unit)?  = null
	private var canceledMethod: ((mobiledocumentpicker)->Unit)?  = null

	private var _name: xojostring = xojostring("")

	/**
	 * Sets the value that the name getter returns.
	 */
	fun _setName(s: xojostring) { _name = s }

	@XojoIntrospection(OrigName = "Name", OrigType = "String")
	override var name: xojostring = xojostring("")
		get() { return _name }

	override fun _CallOpeningEvent() { openingMethod?.invoke(this) }

	/**
	 * The closing callback runs before unregistering; nulling the launchers lets the next open or
	 * save register fresh ones.
	 */
	override fun _CallClosingEvent() {
		closingMethod?.invoke(this)
		pickDocumentsFromContainer?.unregister()
		saveDocumentFromContainer?.unregister()
		pickDocumentsFromContainer = null
		saveDocumentFromContainer = null
	}

	override fun hook_opening(opening: (mobilecontrol)->Unit) { openingMethod = opening }

	override fun hook_closing(closing: (mobilecontrol)->Unit) { closingMethod = closing }

	open fun hook_selected(selected: (mobiledocumentpicker, xojoarray<folderitem>)->Unit) { selectedMethod = selected }

	open fun hook_canceled(canceled: (mobiledocumentpicker)->Unit) { canceledMethod = canceled }

	companion object {
		private var _keySeq : Int = 0
		@kotlin.jvm.JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
		@Synchronized
		private fun _NextKey() : Int {
			return _keySeq++
		}
		/**
		 * Unwraps a variant before casting; nil input throws nilobjectexception and a wrong type
		 * throws illegalcastexception.
		 */
		operator fun invoke (tocast: Any?): mobiledocumentpicker {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				return when (tocast) {
					is xojovariant -> tocast.variantvalue as mobiledocumentpicker
					else -> tocast as mobiledocumentpicker
				}
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}
	}
}
