/*
 * Reads and writes typed binary values on a file. Streams made by create wrap only a
 * DataOutputStream, and those made by open wrap only a DataInputStream. Multi-byte numbers pass
 * through the order helpers, which reverse their bytes while littleendian is true (the default),
 * on top of the big-endian Java data streams. On the input side, reads advance a hand-kept byte
 * counter, and an EOFException becomes a zero or false result plus a sticky end-of-file flag. The
 * output side takes its position from the stream's own written count. Other IOExceptions from
 * either side are rethrown as the platform ioexception.
 */
package com.privora.android

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.NonWritableChannelException
import java.nio.charset.Charset

open class binarystream: writeable, readable {
    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        // Casts a variant or a binarystream instance to a binarystream
        operator fun invoke(tocast: Any?): binarystream {
            if (tocast == null) throw nilobjectexception()

            // A variant is unwrapped through variantvalue and must hold a binarystream; any other
            // non-null object must already be one. A NullPointerException or ClassCastException
            // raised on the way is rethrown as nilobjectexception or illegalcastexception.
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as binarystream
                } else {
                    if (tocast !is binarystream) {
                        throw illegalcastexception()
                    }
                    tocast
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        /**
         * Opens an existing file for reading only. A null file raises nilobjectexception, and
         * readwrite true raises platformnotsupportedexception before the file is touched. A file
         * that FileInputStream cannot open becomes ioexception. The result holds only the input
         * stream.
         */
        @XojoIntrospection(OrigName = "Open", OrigType = "BinaryStream")
        fun open(file: folderitem?, readwrite: Boolean = false): binarystream? {
           if (file == null) throw nilobjectexception()

            if (readwrite) {
                throw platformnotsupportedexception("Android cannot open a file for Read/Write.")
            }

            val f = file.File()
            val input = try {
                FileInputStream(f)
            } catch (e: FileNotFoundException) {
                throw ioexception(e.message)
            }
            val dataIn = DataInputStream(input)
            return binarystream(null, dataIn, f)
        }

        /**
         * Makes a write-only stream over a new or emptied file; the result holds only the output
         * stream, so its written count and position start at zero.
         */
        @XojoIntrospection(OrigName = "Create", OrigType = "BinaryStream")
        fun create(file: folderitem?, overwrite: Boolean = false): binarystream? {
            if (file == null) throw nilobjectexception()

            val f = file.File()
            val output = try {
                // An existing file is refused unless overwrite is set; the result of delete is
                // ignored.
                if (!overwrite && f.exists()) throw ioexception("The file already exists.")
                if (overwrite) f.delete()
                // The false append flag opens the file truncated, so with overwrite set the file
                // starts empty even if the delete above did not succeed.
                FileOutputStream(f, false)
            } catch (e: FileNotFoundException) {
                throw ioexception(e.message)
            }
            val dataOut = DataOutputStream(output)

            return binarystream(dataOut, null, f)
        }
    }

    // The underlying data stream instances, depending on if this binarystream is an output or input
    var _Output: DataOutputStream? = null
    /**
     * Set only through the three-argument constructor; it stays null on streams made by create.
     */
    private var _Input: DataInputStream? = null
    /**
     * Kept for the length property, which reads and truncates this file directly rather than going
     * through either stream.
     */
    private var _File: File? = null

    // The input stream does not expose its current read position, so it is tracked here

    // Tracks whether or not the end of a read stream has been reached
    private var _endoffile = false
    /**
     * Moved by each typed read by the value's width and by read by the bytes it got; for output
     * streams the byteposition getter overwrites it with the written count.
     */
    private var _byteposition = com.privora.android.invoke(0)

    constructor() : super()
    /**
     * The Char argument is ignored, giving the same empty stream as the no-argument constructor.
     */
    constructor(c: Char) : this()

    /**
     * The factories pass exactly one non-null stream, which fixes whether this instance reads or
     * writes.
     */
    constructor(output: DataOutputStream?, input: DataInputStream?, file: File?) : this() {
        _Output = output
        _Input = input
        _File = file
    }

    open fun `constructor`() {}

    /**
     * Closes whichever stream is present; closing the DataOutputStream flushes it first. Neither
     * field is cleared afterwards.
     */
    @XojoIntrospection(OrigName = "Close")
    open fun close() {
        _Output?.close()
        _Input?.close()
    }

    // Property
    @XojoIntrospection(OrigName = "Length", OrigType = "Integer", CanWrite = true)
    open var length: xojonumber
        get() {
            // The size comes from the file on disk, so for an output stream it counts bytes
            // already passed to the file; File.length gives 0 for a missing file, and a stream
            // with no file also reports 0.
            return xojonumber(_File?.length() ?: 0L)
        }
        set(value) {
            // FileChannel.truncate only shrinks: a size at or above the current length leaves the
            // file as is. Example: a 100-byte file set to 40 keeps its first 40 bytes, while set
            // to 200 it stays at 100. A negative size raises IllegalArgumentException, which is
            // swallowed like a non-writable channel, and use closes the channel either way.
            try {
                // Opened in append mode so the existing content is kept until truncated
                FileOutputStream(_File, true).channel.use { it.truncate(value.toLong()) }
            } catch (e: NonWritableChannelException) {
                // all ok!
            } catch (e: IllegalArgumentException) {
                // all ok!
            } catch (e: IOException) {
                throw ioexception(e.message ?: "")
            }
        }

    // Property
    @XojoIntrospection(OrigName = "BytePosition", OrigType = "Integer")
    open var byteposition: xojonumber
        get() {
            // DataOutputStream.size counts every byte written through this wrapper, so an output
            // stream's position is refreshed from it on each get and the write methods never touch
            // the counter.
            _Output?.let {
                _byteposition = xojonumber(it.size())
            }

            return _byteposition
        }
        set(value) {
            // Example: at position 10 in a 12-byte file, assigning 20 asks skipBytes for 10, gets
            // 2 and leaves the position at 12; assigning 4 asks for -6, skips nothing and stays at
            // 10.
            _Input?.let {
                // skipBytes moves forward from the current read point and may skip fewer bytes
                // near the end, so the position moves by what was skipped; it cannot move back.
                // Assigning has no effect on output streams.
                _byteposition = _byteposition.plus(it.skipBytes((value.toLong() - _byteposition.toLong()).toInt()))
            }
        }

    // Property
    @XojoIntrospection(OrigName = "LittleEndian", OrigType = "Boolean")
    open var littleendian = true

    // DataInputStream and DataOutputStream are big-endian; these swap a value's bytes on the way in
    // and out when LittleEndian is true.
    private fun order(v: Short) = if (littleendian) java.lang.Short.reverseBytes(v) else v
    /**
     * Example: the bytes 01 00 00 00 read by readInt give 0x01000000, which reverses to 1 when
     * littleendian is true and stays 16777216 otherwise.
     */
    private fun order(v: Int) = if (littleendian) Integer.reverseBytes(v) else v
    private fun order(v: Long) = if (littleendian) java.lang.Long.reverseBytes(v) else v

    /* + ---------------
       | Read Methods
       + --------------- */

    @XojoIntrospection(OrigName = "EndOfFile", OrigType = "Boolean")
    override fun endoffile() = _endoffile

    /**
     * EndOfFile and EOF report the same flag; only the read methods set it and nothing in this
     * class clears it, so it stays true after the first read past the end.
     */
    @XojoIntrospection(OrigName = "EOF", OrigType = "Boolean")
    override fun eof() = _endoffile

    // Reading past the end of the stream raises an EOFException, which marks the end of file
    @XojoIntrospection(OrigName = "ReadBoolean", OrigType = "Boolean")
    open fun readboolean() = try {
        // The counter moves by the value's width before the read is tried, as in each typed read
        // below.
        _byteposition = _byteposition.plus(1)
        // With no input stream the result is false and the end-of-file flag stays unset.
        _Input?.readBoolean() ?: false
    } catch (e: EOFException) {
        _endoffile = true
        false
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * Currency is kept as an int64 scaled by 10000: the raw value 123450 reads as 12.345, matching
     * the multiplication in writecurrency.
     */
    @XojoIntrospection(OrigName = "ReadCurrency", OrigType = "Currency")
    open fun readcurrency(): xojonumber {
        val int64value = readint64()
        val divValue = xojonumber(10000.0, get_currencytype())
        val currValue = int64value / divValue
        return xojonumber(currValue, get_currencytype())
    }

    /**
     * The 8 raw bytes are read as a long, put through the byte order and reinterpreted as an IEEE
     * 754 double.
     */
    @XojoIntrospection(OrigName = "ReadDouble", OrigType = "Double")
    open fun readdouble() = try {
        _byteposition = _byteposition.plus(8)
        xojonumber(java.lang.Double.longBitsToDouble(order(_Input!!.readLong())), get_doubletype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * Failures surface as a thrown ioexception, so this flag is always false.
     */
    @XojoIntrospection(OrigName = "ReadError", OrigType = "Boolean")
    override fun readerror() = false

    /**
     * Both PString methods throw unconditionally.
     */
    @XojoIntrospection(OrigName = "ReadPString", OrigType = "String")
    open fun readpstring(encoding: textencoding? = null): xojostring {
        throw platformnotsupportedexception("PString data type is not supported on Android.")
    }

    /**
     * The 4 bytes are read as an int, reordered, reinterpreted as a float and then widened into a
     * double-typed xojonumber.
     */
    @XojoIntrospection(OrigName = "ReadSingle", OrigType = "Single")
    open fun readsingle() = try {
        _byteposition = _byteposition.plus(4)
        xojonumber(java.lang.Float.intBitsToFloat(order(_Input!!.readInt())), get_doubletype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * A signed byte from -128 to 127; byte order does not apply to a single byte.
     */
    @XojoIntrospection(OrigName = "ReadInt8", OrigType = "Int8")
    open fun readint8() = try {
        _byteposition = _byteposition.plus(1)
        xojonumber(_Input!!.readByte().toFloat(), get_doubletype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * The reordered short is sign-extended, so the bytes FF FF give -1.
     */
    @XojoIntrospection(OrigName = "ReadInt16", OrigType = "Int16")
    open fun readint16() = try {
        _byteposition = _byteposition.plus(2)
        xojonumber(order(_Input!!.readShort()).toFloat(), get_doubletype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    @XojoIntrospection(OrigName = "ReadInt32", OrigType = "Int32")
    open fun readint32() = try {
        _byteposition = _byteposition.plus(4)
        xojonumber(order(_Input!!.readInt()), get_doubletype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    @XojoIntrospection(OrigName = "ReadInt64", OrigType = "Int64")
    open fun readint64() = try {
        _byteposition = _byteposition.plus(8)
        xojonumber(order(_Input!!.readLong()), get_integertype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * toUByte views the same bits as unsigned, so the byte FF gives 255 rather than -1.
     */
    @XojoIntrospection(OrigName = "ReadUInt8", OrigType = "UInt8")
    open fun readuint8() = try {
        _byteposition = _byteposition.plus(1)
        xojonumber(_Input!!.readByte().toUByte().toLong(), get_integertype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * Reordering happens on the signed short before the unsigned view, so FF FF becomes 65535.
     */
    @XojoIntrospection(OrigName = "ReadUInt16", OrigType = "UInt16")
    open fun readuint16() = try {
        _byteposition = _byteposition.plus(2)
        xojonumber(order(_Input!!.readShort()).toUShort().toLong(), get_integertype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    /**
     * The Long result holds the full unsigned range; FF FF FF FF gives 4294967295.
     */
    @XojoIntrospection(OrigName = "ReadUInt32", OrigType = "UInt32")
    open fun readuint32() = try {
        _byteposition = _byteposition.plus(4)
        xojonumber(order(_Input!!.readInt()).toUInt().toLong(), get_integertype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    // The 64-bit value is read as a signed long
    @XojoIntrospection(OrigName = "ReadUInt64", OrigType = "UInt64")
    open fun readuint64() = try {
        _byteposition = _byteposition.plus(8)
        xojonumber(order(_Input!!.readLong()), get_integertype())
    } catch (e: EOFException) {
        _endoffile = true
        xojonumber(0, get_doubletype())
    } catch (e: IOException) {
        throw ioexception(e)
    }

    // Reads up to count bytes. Without an encoding the bytes are decoded as ISO-8859-1
    // and the result gets the "None" encoding.
    @XojoIntrospection(OrigName = "Read", OrigType = "String")
    override fun read(count: xojonumber, enc: textencoding?): xojostring {
        // With no input stream nothing is read and the end-of-file flag is not touched.
        val input = _Input ?: return xojostring("", enc)
        val byteCount = count.toInt()
        // A negative count makes the ByteArray constructor throw NegativeArraySizeException.
        val b = ByteArray(byteCount)
        var bytesRead = 0
        // Bytes come one at a time so a short file still yields what is there: asking for 5 with 3
        // left fills b[0..2], sets the end-of-file flag and moves the position by 3.
        while (bytesRead < byteCount) {
            try {
                b[bytesRead] = input.readByte()
                bytesRead++
            } catch (e: EOFException) {
                _endoffile = true
                break
            } catch (e: IOException) {
                throw ioexception(e)
            }
        }

        _byteposition = _byteposition.plus(bytesRead)

        // The array has count slots, so it is empty only when count is 0; a read that got nothing
        // at EOF still goes on and decodes zero bytes.
        if (b.isEmpty()) return xojostring("", enc)

        var readCharset: Charset = Charsets.ISO_8859_1
        if (enc != null) {
            readCharset = enc.charset
        }

        val newEncoding = enc ?: encodings.none

        // Only the first bytesRead bytes are decoded; ISO-8859-1 maps each byte to one char, so
        // with no encoding the string length equals the bytes read.
        return xojostring(String(b, 0, bytesRead, readCharset), newEncoding)
    }

    /**
     * Only the output side has anything to flush; on an input stream this does nothing.
     */
    @XojoIntrospection(OrigName = "Flush")
    override fun flush() {
        try {
            _Output?.flush()
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /* + ---------------
       | Write Methods
       + --------------- */

    @XojoIntrospection(OrigName = "WriteError", OrigType = "Boolean")
    override fun writeerror() = false

    /**
     * Each char is encoded as one ISO-8859-1 byte, mirroring the default decoding in read so bytes
     * survive a round trip. Chars above 255 cannot be encoded and are replaced with '?'. On an
     * input stream _Output is null and nothing is written.
     */
    @XojoIntrospection(OrigName = "Write")
    override fun write(data: xojostring) {
        val buffer: ByteArray = data.toString().toByteArray(Charsets.ISO_8859_1)
        try {
            _Output?.write(buffer, 0, buffer.size)
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Goes through the string write, so the block's bytes take the same ISO-8859-1 path.
     */
    fun write(data: memoryblock?) {
        val s = data?.stringvalue() ?: com.privora.android.invoke("")
        write(s)
    }

    /**
     * DataOutputStream writes true as 1 and false as 0 in one byte, which readboolean reads back
     * as nonzero or zero.
     */
    @XojoIntrospection(OrigName = "WriteBoolean")
    open fun writeboolean(value: Boolean) {
        try {
            _Output?.writeBoolean(value)
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Scales to the int64 form that readcurrency divides back: 12.345 is stored as 123450.
     */
    @XojoIntrospection(OrigName = "WriteCurrency")
    open fun writecurrency(value: xojonumber) {
        val currValue = value * 10000
        writeint64(currValue)
    }

    /**
     * Mirrors readdouble: the double's bits are taken as a long and reordered before the 8 bytes
     * go out.
     */
    @XojoIntrospection(OrigName = "WriteDouble")
    open fun writedouble(value: xojonumber) {
        try {
            _Output?.writeLong(order(java.lang.Double.doubleToLongBits(value.toDouble())))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    @XojoIntrospection(OrigName = "WritePString")
    open fun writepstring(value: xojostring) {
        throw platformnotsupportedexception("PString data type is not supported on Android.")
    }

    /**
     * The value is narrowed to float before its bits are taken, so precision beyond a float is
     * lost.
     */
    @XojoIntrospection(OrigName = "WriteSingle")
    open fun writesingle(value: xojonumber) {
        try {
            _Output?.writeInt(order(java.lang.Float.floatToIntBits(value.toDouble().toFloat())))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * toShort keeps the low 16 bits, so 70000 is written as 4464.
     */
    @XojoIntrospection(OrigName = "WriteInt16")
    open fun writeint16(value: xojonumber) {
        try {
            _Output?.writeShort(order(value.toInt().toShort()).toInt())
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    @XojoIntrospection(OrigName = "WriteInt32")
    open fun writeint32(value: xojonumber) {
        try {
            _Output?.writeInt(order(value.toInt()))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    @XojoIntrospection(OrigName = "WriteInt64")
    open fun writeint64(value: xojonumber) {
        try {
            _Output?.writeLong(order(value.toLong()))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * writeByte keeps the low 8 bits of the int: 300 is written as 44 and -1 as FF.
     */
    @XojoIntrospection(OrigName = "WriteInt8")
    open fun writeint8(value: xojonumber) {
        try {
            _Output?.writeByte(value.toInt())
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Same bit pattern as writeint16: 65535 narrows to the short -1 and goes out as FF FF, which
     * readuint16 turns back into 65535.
     */
    @XojoIntrospection(OrigName = "WriteUInt16")
    open fun writeuint16(value: xojonumber) {
        try {
            _Output?.writeShort(order(value.toInt().toShort()).toInt())
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Same path as writeint32; readuint32 recovers the unsigned view of the written bits.
     */
    @XojoIntrospection(OrigName = "WriteUInt32")
    open fun writeuint32(value: xojonumber) {
        try {
            _Output?.writeInt(order(value.toInt()))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Same bytes as writeint64; readuint64 reads them back as a signed long.
     */
    @XojoIntrospection(OrigName = "WriteUInt64")
    open fun writeuint64(value: xojonumber) {
        try {
            _Output?.writeLong(order(value.toLong()))
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }

    /**
     * Same low-byte write as writeint8: 255 goes out as FF.
     */
    @XojoIntrospection(OrigName = "WriteUInt8")
    open fun writeuint8(value: xojonumber) {
        try {
            _Output?.writeByte(value.toInt())
        } catch (e: IOException) {
            throw ioexception(e)
        }
    }


    /**
     * Instance forms of the factories; they delegate to the companion and ignore this object's own
     * streams.
     */
    fun create(file: folderitem?, overwrite: Boolean = false): binarystream? {
        return binarystream.create(file, overwrite);
    }
    fun open(file: folderitem?, readwrite: Boolean = false): binarystream? {
        return binarystream.open(file, readwrite);
    }

}
