package com.privora.android

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * Reads text through the buffered reader, from the current position; the plain reader is only
 * closed.
 */
open class textinputstream : readable {
    constructor(c: Char)

    /**
     * Runs the overridable constructor() hook so subclasses can add setup.
     */
    constructor() {
        this.constructor()
    }

    constructor(input: InputStreamReader, bufInput: BufferedReader) : this() {
        this._Input = input
        this._BufInput = bufInput
    }

    open fun constructor() {}

    @XojoIntrospection(OrigName = "Encoding", OrigType = "TextEncoding")
    open var encoding: textencoding? = encodings.utf8

    private var _byteposition = 0L

    @XojoIntrospection(OrigName = "BytePosition", OrigType = "Integer")
    open var byteposition: xojonumber
        get() = xojonumber(_byteposition, get_integertype())
        @Synchronized set(value) {
            val target = value.toLong()
            if (target > _byteposition) _byteposition += _BufInput.skip(target - _byteposition)
        }

    private var _endoffile = false

    @XojoIntrospection(OrigName = "EndOfFile", OrigType = "Boolean")
    override fun endoffile(): Boolean {
        return _endoffile
    }

    @XojoIntrospection(OrigName = "EOF", OrigType = "Boolean")
    override fun eof(): Boolean {
        return _endoffile
    }

    private lateinit var _Input: InputStreamReader
    private lateinit var _BufInput: BufferedReader

    @XojoIntrospection(OrigName = "Close")
    open fun close() {
        _Input.close()
        _BufInput.close()
    }

    @XojoIntrospection(OrigName = "Read", OrigType = "String")
    @Synchronized
    override fun read(count: xojonumber, enc: textencoding?): xojostring {
        try {
            val EOF = -1
            // The end is inclusive: at position 10 with count 4, endPos is 13 and four chars are
            // read. A count of 0 reads nothing.
            val endPos: Long = byteposition.toLong() + count.toLong() - 1L // so many conversions, ouch :)
            var currPos = byteposition.toLong()

            var data = xojostring("")
            while (currPos <= endPos) {
                // Each call returns one byte of the file as a char, and each advances the position
                // by one.
                val c = _BufInput.read()
                if (c == EOF) {
                    // EndOfFile turns true only when a read hits the end, not when a read stops
                    // just before it.
                    this._endoffile = true
                    break
                } else {
                    data += xojostring(c.toChar().toString())
                }
                currPos += 1
            }
            // A short read at the end leaves the position at the chars actually read.
            _byteposition = currPos

            // Xojo returns data using the encoding it was
            // handed (String 8 bit per char data). It's up to
            // the user how to deal with this. This class can be
            // supplied with an encoding before reading.
            // Advice: CreateFromData
            val inputEncoding = enc ?: encoding
            return decoded(data.toString(), inputEncoding)
        } catch (e: IOException) {
            throw ioexception(e)
        }

    }

    @XojoIntrospection(OrigName = "ReadAll", OrigType = "String")
    @Synchronized
    open fun readall(enc: textencoding? = null): xojostring {
        val data = try {
            // Reads from the current position to the end; EndOfFile is not set here.
            _BufInput.readText()
        } catch (e: IOException) {
            throw ioexception(e)
        }

        // This is NOT efficient for large text files, but for now...
        _byteposition += data.toByteArray(Charsets.ISO_8859_1).size.toLong()

        // Xojo returns data using the encoding it was
        // handed (String 8 bit per char data). It's up to
        // the user how to deal with this. This class can be
        // supplied with an encoding before reading.
        val inputEncoding = enc ?: encoding

        return decoded(data, inputEncoding)
    }

    @XojoIntrospection(OrigName = "ReadError", OrigType = "Boolean")
    override fun readerror(): Boolean {
        // Always false; failures surface as ioexception instead.
        return false
    }

    @XojoIntrospection(OrigName = "ReadLine", OrigType = "String")
    @Synchronized
    open fun readline(enc: textencoding? = null): xojostring {
        try {
            val data = readCountedLine()

            // Null marks the end of input. An empty line also returns "" but leaves EndOfFile
            // false.
            if (data == null) {
                this._endoffile = true
                return xojostring("")
            } else {
                // Xojo returns data using the encoding it was
                // handed (String 8 bit per char data). It's up to
                // the user how to deal with this. This class can be
                // supplied with an encoding before reading.
                // Advice: CreateFromData
                return if (enc != null)
                    decoded(data, enc)
                else
                    decoded(data, encoding)
            }
        } catch (e: IOException) {
            throw ioexception(e)
        }

    }

    /**
     * Reads one line like BufferedReader.readLine, advancing the position by the chars consumed,
     * line terminator included.
     */
    private fun readCountedLine(): String? {
        var c = _BufInput.read()
        if (c == -1) return null
        val sb = StringBuilder()
        while (c != -1) {
            _byteposition += 1
            if (c == '\n'.code) break
            if (c == '\r'.code) {
                _BufInput.mark(1)
                if (_BufInput.read() == '\n'.code) _byteposition += 1 else _BufInput.reset()
                break
            }
            sb.append(c.toChar())
            c = _BufInput.read()
        }
        return sb.toString()
    }

    /**
     * The readers from Open hand over the file's bytes one per char (ISO-8859-1); they are decoded
     * here in the given encoding, or kept as bytes when it is nil.
     */
    private fun decoded(raw: String, enc: textencoding?): xojostring {
        return xojostring(raw.toByteArray(Charsets.ISO_8859_1), enc ?: encodings.none)
    }

    @Throws(ioexception::class, nilobjectexception::class)
    fun open(file: folderitem?): textinputstream {
        return Companion.open(file)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Null, or a variant holding null, raises nilobjectexception; any other type raises
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?): textinputstream {
            if (tocast == null) throw nilobjectexception()

            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as textinputstream
                    is textinputstream -> tocast
                    else -> throw illegalcastexception()

                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @XojoIntrospection(OrigName = "Open", OrigType = "TextInputStream")
        @Throws(ioexception::class, nilobjectexception::class)
        fun open(file: folderitem?): textinputstream {
            if (file == null) throw nilobjectexception()
            else {
                try {
                    val input = InputStreamReader(FileInputStream(file.File()), Charsets.ISO_8859_1)
                    // Each reader gets its own FileInputStream, so both start at the file's
                    // beginning and pass its bytes on as they are, for the read methods to decode
                    // in the Encoding.
                    return textinputstream(input, InputStreamReader(FileInputStream(file.File()), Charsets.ISO_8859_1).buffered())
                } catch (e: IOException) {
                    throw ioexception(e)
                }

            }
        }
    }
}
