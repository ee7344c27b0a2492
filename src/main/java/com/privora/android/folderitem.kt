package com.privora.android

import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * A file or folder, held as a java.io.File. The file need not exist. A content URL (for example
 * from another app) is copied once into the cache folder, and the folderitem stands for that copy
 * while urlpath keeps the URL it came from.
 */
open class folderitem {

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // The same cast rules as other classes apply: null gives nilobjectexception, and a wrong
        // type gives illegalcastexception.
        operator fun invoke(tocast: Any?): folderitem {
            if (tocast == null) throw nilobjectexception()
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as folderitem
                    is folderitem -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }

    private lateinit var _file: File

    /** The content URL this item was copied from, or null. */
    private var _contentUrl: String? = null

    constructor(c: Char)

    constructor(file: File) {
        _file = file
    }

    /**
     * A native (or shell) path names the file directly. A URL must be a file: or content: URL;
     * any other raises unsupportedformatexception, and an unreadable content URL ioexception.
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(path: xojostring, pathmode: pathmodes = pathmodes.native_) {
        if (pathmode != pathmodes.url) {
            _file = File(path.toString())
            return
        }
        val uri = Uri.parse(path.toString())
        when (uri.scheme?.lowercase()) {
            "file" -> _file = File(uri.path ?: throw unsupportedformatexception("\"$path\" has no path."))
            "content" -> {
                _file = _copyToCache(uri)
                _contentUrl = path.toString()
            }
            else -> throw unsupportedformatexception("\"$path\" is not a file or content URL.")
        }
    }

    private fun _copyToCache(uri: Uri): File {
        val resolver = mobileapplication.appContext().contentResolver
        var name: String? = null
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        val folder = File(mobileapplication.appContext().cacheDir, "documents")
        folder.mkdirs()
        val dest = File(folder, File(name ?: uri.lastPathSegment ?: "file").name)
        try {
            val input = resolver.openInputStream(uri) ?: throw ioexception("Cannot open $uri")
            input.use { i -> FileOutputStream(dest).use { o -> i.copyTo(o) } }
        } catch (e: IOException) {
            throw ioexception(e)
        } catch (e: SecurityException) {
            throw ioexception(e.message)
        }
        return dest
    }

    /** The java.io.File this item stands for. */
    fun File(): File = _file

    @XojoIntrospection(OrigName = "Exists", OrigType = "Boolean", CanWrite = false)
    open val exists: Boolean
        get() = _file.exists()

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    open val name: xojostring
        get() = xojostring(_file.name)

    @XojoIntrospection(OrigName = "NativePath", OrigType = "String", CanWrite = false)
    open val nativepath: xojostring
        get() = xojostring(_file.absolutePath)

    fun nativepath(): xojostring = nativepath

    /** A file:/// URL, or the content URL the item was copied from. */
    @XojoIntrospection(OrigName = "URLPath", OrigType = "String", CanWrite = false)
    open val urlpath: xojostring
        get() = xojostring(_contentUrl ?: Uri.fromFile(_file.absoluteFile).toString())

    /** The item called name inside this folder; it need not exist. */
    @XojoIntrospection(OrigName = "Child", OrigType = "FolderItem")
    open fun child(name: xojostring): folderitem? = folderitem(File(_file, name.toString()))

    enum class pathmodes(val value: xojonumber) : _EnumInteger {
        native_(xojonumber(0, xojonumber.numtypes.integer)),
        shell(xojonumber(1, xojonumber.numtypes.integer)),
        url(xojonumber(2, xojonumber.numtypes.integer));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): pathmodes = entries.first { it.value == value }
        }
    }
}
