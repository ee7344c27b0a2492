/*
 * Writes text to a file through an OutputStreamWriter that stores each char as one ISO-8859-1
 * byte, so write first turns text into the bytes of its target encoding and hands those bytes
 * through unchanged. The companion create truncates the file and open appends, and each wraps a
 * new writer in a new instance; the instance create and open just forward to them. writeline adds
 * the delimiter and calls write, while flush and close act on the same writer, which must be set
 * before any of them runs.
 */
package com.privora.android

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

open class textoutputstream : writeable {
    constructor(c: Char)

    constructor() {
        // Runs the overridable constructor method, so subclasses can hook initialisation for every
        // secondary constructor that delegates here.
        this.constructor()
    }

    constructor(output: OutputStreamWriter) : this() {
        this._Output = output
    }

    open fun constructor() {}

    @XojoIntrospection(OrigName = "Encoding", OrigType = "TextEncoding")
    var encoding: textencoding? = encodings.utf8

    @XojoIntrospection(OrigName = "Delimiter", OrigType = "String")
    var delimiter: xojostring = xojostring("\n")

    /**
     * Only the writer-taking constructor sets this; any call on an instance built another way
     * throws UninitializedPropertyAccessException.
     */
    lateinit var _Output: OutputStreamWriter

    @XojoIntrospection(OrigName = "Close")
    @Throws(IOException::class)
    open fun close() {
        // Closing the writer flushes its buffered chars first; an IOException here propagates as
        // is rather than as ioexception.
        _Output.close()
    }

    @XojoIntrospection(OrigName = "Flush")
    @Synchronized
    @Throws(ioexception::class)
    override fun flush() {
        try {
            _Output.flush()
        } catch (e: IOException) {
            throw ioexception(e)
        }

    }

    @XojoIntrospection(OrigName = "Write")
    @Synchronized
    override fun write(data: xojostring) {
        // Tagged text is converted to the Encoding property, or kept in its own encoding when that
        // is nil; untagged data is written as its bytes, one per char. Create and Open give a writer
        // that stores each char as one ISO-8859-1 byte, so exactly these bytes reach the file.
        val charset = if (data.encoding() == null) Charsets.ISO_8859_1 else (encoding ?: data.encoding()!!).charset
        // Example: "é" with Encoding UTF-8 gives the bytes C3 A9, which become the two chars
        // U+00C3 and U+00A9 here, and the writer stores them back as exactly C3 A9.
        val toWrite = String(data.toString().toByteArray(charset), Charsets.ISO_8859_1)

        try {
            _Output.write(toWrite)
        } catch (e: IOException) {
            throw ioexception(e)
        }

    }

    @XojoIntrospection(OrigName = "WriteError", OrigType = "Boolean")
    override fun writeerror(): Boolean {
        // Failures reach the caller as ioexception from write and flush, so this flag stays false.
        return false
    }

    @XojoIntrospection(OrigName = "WriteLine")
    @Synchronized
    open fun writeline(data: xojostring) {
        // With the default delimiter, writeline("ab") writes "ab\n" in a single write call.
        write(data + delimiter)
    }

    @Throws(ioexception::class, nilobjectexception::class)
    fun create(file: folderitem?): textoutputstream {
        return Companion.create(file)
    }

    @Throws(ioexception::class, nilobjectexception::class)
    fun open(file: folderitem?): textoutputstream {
        return Companion.open(file)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Accepts an instance or a variant holding one; a null argument or a variant holding null
         * gives nilobjectexception, and anything else gives illegalcastexception.
         */
        operator fun invoke(tocast: Any?): textoutputstream {
            if (tocast == null) throw nilobjectexception()

            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as textoutputstream
                    is textoutputstream -> tocast
                    else -> throw illegalcastexception()

                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @XojoIntrospection(OrigName = "Create", OrigType = "TextOutputStream")
        @Throws(ioexception::class, nilobjectexception::class)
        fun create(file: folderitem?): textoutputstream {
            if (file == null) throw nilobjectexception()
            else {
                try {
                    // False truncates an existing file or creates a missing one; only
                    // FileNotFoundException is caught, and only its message is kept.
                    return textoutputstream(OutputStreamWriter(FileOutputStream(file.File(), false), Charsets.ISO_8859_1))
                } catch (e: FileNotFoundException) {
                    throw ioexception(e.message)
                }

            }
        }

        @XojoIntrospection(OrigName = "Open", OrigType = "TextOutputStream")
        @Throws(ioexception::class, nilobjectexception::class)
        fun open(file: folderitem?): textoutputstream {
            if (file == null) throw nilobjectexception()
            else {
                try {
                    // True keeps the existing content and adds new text at its end, creating the
                    // file if it is missing.
                    return textoutputstream(OutputStreamWriter(FileOutputStream(file.File(), true), Charsets.ISO_8859_1))
                } catch (e: FileNotFoundException) {
                    throw ioexception(e.message)
                }

            }
        }
    }
}
