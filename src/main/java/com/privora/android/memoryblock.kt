/*
 * Wraps a ByteBuffer as a byte block with offset-based typed reads and writes, slicing, string and
 * C-string conversion, gzip compression and byte-wise comparison. Blocks built from a size, a byte
 * array or a string start in little-endian order, and the littleendian property switches how all
 * later multi-byte values are read and written. Typed accessors use absolute ByteBuffer indexes
 * and turn the JDK's bounds exceptions into outofboundsexception. Slicing, C-string, string-write
 * and copy helpers move the shared buffer position, so each one sets the position itself before
 * reading or writing. The typed setters, the size and order setters and the copies are
 * @Synchronized on the instance, and resizing replaces the buffer object but keeps its byte order.
 */
package com.privora.android

import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

open class memoryblock {
    
    /**
     * Starts as a one-byte buffer in ByteBuffer's default big-endian order, so every delegating
     * constructor replaces it after this() has run.
     */
    private var buffer: ByteBuffer = ByteBuffer.allocate(1)
    
    // Keeps the default one-byte buffer and skips constructor()
    constructor(c: Char)
    
    /**
     * Calls the overridable member function constructor(), which is empty here; the other
     * constructors delegate to this() first, so a subclass override of that function runs before
     * their own setup.
     */
    constructor() {
        constructor()
    }
    
    @XojoIntrospection(OrigName = "Constructor")
    constructor(size : xojonumber) : this() {
        constructor(size)
    }
    
    @XojoIntrospection(OrigName = "Constructor")
    constructor(data : xojostring) : this() {
        constructor(data)
    }
    
    /**
     * A variant holding a memoryblock takes the ByteBuffer object that Clone returns, which is the
     * other block's own buffer, so writes through either block reach the same bytes. Any other
     * variant is converted to a string and encoded.
     */
    constructor(data : xojovariant) : this() {
        if (data.variantvalue is memoryblock) {
            buffer = (data.variantvalue as memoryblock).Clone()
        } else {
            val s = data.stringvalue
            
            constructor(s)
        }
    }
    
    /**
     * Wraps the array without copying it, so the block's size is data.size and later writes change
     * the caller's array.
     */
    constructor(data: ByteArray) : this() {
        buffer = ByteBuffer.wrap(data)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
    }
    
    /**
     * Uses the given buffer as it is, keeping its current byte order, position and limit.
     */
    constructor(data: ByteBuffer) : this() {
        buffer = data
    }
    
    open fun constructor() {
    }
    
    /**
     * Allocates a zero-filled buffer of size bytes in little-endian order. A JVM OutOfMemoryError
     * is turned into outofmemoryexception.
     */
    open fun constructor(size : xojonumber) {
        try {
            buffer = ByteBuffer.allocate(size.toInt())
            buffer.order(ByteOrder.LITTLE_ENDIAN)
        } catch(e : OutOfMemoryError) {
            throw outofmemoryexception(e.message)
        }
    }
    
    /**
     * Encodes the text with the string's own charset, or with ISO-8859-1 when it has no encoding;
     * the block's size is the encoded byte count.
     */
    open fun constructor(data : xojostring) {
        val cset = data.encoding()?.charset ?: Charsets.ISO_8859_1
        val ba = data.toString().toByteArray(cset)
        buffer = ByteBuffer.wrap(ba)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
    }
    
    /**
     * Decodes the whole block as one string through stringvalue(), which uses ISO-8859-1 when no
     * encoding is given.
     */
    override fun toString() : String {
        return stringvalue().toString()
    }
    
    /**
     * Returns the same ByteBuffer object, not a copy.
     */
    private fun Clone(): ByteBuffer {
        return buffer
    }
    
    // Base64 of the whole buffer, without line breaks
    fun DebugValue() : String {
        // For a capacity of 0 the range 0..-1 is empty, so the result is an empty string.
        val start = 0
        val end = buffer.capacity() - 1
        val byteArray = Bytes().sliceArray(start..end)
        val encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        return encoded
    }
    
    /**
     * Returns the buffer's backing array itself, so changes to it show up in the block; a buffer
     * with no accessible array yields a single zero byte.
     */
    fun Bytes () : ByteArray {
        return if (buffer.hasArray()) buffer.array() else byteArrayOf(0)
    }
    
    @XojoIntrospection(OrigName = "LittleEndian", OrigType = "Boolean")
    open var littleendian : Boolean
        get() {
            // Example: the bytes 01 00 00 00 read as int32 give 1 when this is true and 16777216
            // when it is false.
            return buffer.order() == ByteOrder.LITTLE_ENDIAN
        }
        @Synchronized set(value) {
            if (value) buffer.order(ByteOrder.LITTLE_ENDIAN)
            else buffer.order(ByteOrder.BIG_ENDIAN)
        }
    
    @XojoIntrospection(OrigName = "Size", OrigType = "Integer")
    open var size: xojonumber
        get() {
            // The size is the buffer capacity, not its limit or position.
            return xojonumber(buffer.capacity(), _integertype)
        }
        @Synchronized set(value) {
            // keep the byte order across the reallocation
            val order = buffer.order()
            // Shrinking keeps the leading bytes, so resizing 10 bytes to 4 keeps bytes 0..3, and a
            // size of 0 gives the empty range 0..-1. The sliced copy is wrapped in a new buffer.
            if (value <= size) {
                val ba = Bytes().sliceArray(0..(value.toInt()-1))
                buffer = ByteBuffer.wrap(ba);
            } else {
                try {
                    val buff = ByteBuffer.allocate(value.toInt())
                    // put copies from the current position up to the limit, so the position is
                    // reset to copy every old byte. Growing from 4 to 10 bytes copies 4 bytes and
                    // leaves bytes 4..9 zero.
                    buffer.position(0)
                    buff.put(buffer)
                    buffer = buff
                } catch(e : OutOfMemoryError) {
                    throw outofmemoryexception(e.message)
                }
            }
            // wrap and allocate both return big-endian buffers, so the saved order is put back on
            // the new buffer.
            buffer.order(order)
        }
    
    @XojoIntrospection(OrigName = "LeftB", OrigType = "MemoryBlock")
    open fun leftb(cnt: xojonumber): memoryblock {
        return try {
            val ba = ByteArray(cnt.toInt())
            // The relative get reads from the current position, which other methods may have
            // moved, so it is reset to 0. A cnt of 3 on 5 bytes returns bytes 0..2, and a cnt
            // larger than the block underflows.
            buffer.position(0)
            buffer.get(ba, 0, cnt.toInt())
            memoryblock(ba)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        } catch (e: BufferUnderflowException) {
            throw outofboundsexception(e.message ?: "")
        }
    }
    
    @XojoIntrospection(OrigName = "MidB", OrigType = "MemoryBlock")
    open fun midb(offset: xojonumber, cnt : xojonumber = xojonumber(0)): memoryblock {
        return try {
            val len : Int
            // A cnt of 0 means "to the end", so offset 2 on a 10-byte block gives len 8, covering
            // bytes 2..9. A negative len makes the ByteArray constructor throw, which is not among
            // the caught exceptions.
            if (cnt == xojonumber(0)) len = Bytes().size - cnt.toInt() - offset.toInt()
            else len = cnt.toInt()
            buffer.position(offset.toInt())
            val ba = ByteArray(len)
            buffer.get(ba, 0, len)
            memoryblock(ba)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message ?: "")
        } catch( e: BufferUnderflowException) {
            throw outofboundsexception(e.message ?: "")
        } catch( e: IllegalArgumentException) {
            throw outofboundsexception(e.message ?: "")
        }
    }
    
    @XojoIntrospection(OrigName = "RightB", OrigType = "MemoryBlock")
    open fun rightb(cnt: xojonumber): memoryblock {
        val len = cnt.toInt()
        return try {
            // The slice starts len bytes before the end: a cnt of 3 on 10 bytes gives offset 7 and
            // returns bytes 7..9. A cnt larger than the size gives a negative offset, so
            // position() throws IllegalArgumentException, which is reported as
            // outofboundsexception.
            val offset = Bytes().size - len
            buffer.position(offset)
            val ba = ByteArray(len)
            buffer.get(ba, 0, len)
            memoryblock(ba)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        } catch (e: IllegalArgumentException) {
            throw outofboundsexception(e.message ?: "")
        }
    }
    
    @XojoIntrospection(OrigName = "Byte", OrigType = "Integer")
    open fun byte(offset: xojonumber): xojonumber {
        return uint8value(offset)
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Byte")
    open fun byte(offset: xojonumber, data : xojonumber) {
        uint8value(offset, data)
    }
    
    @XojoIntrospection(OrigName = "BooleanValue", OrigType = "Boolean")
    open fun booleanvalue(offset: xojonumber): Boolean {
        try {
            // Any non-zero byte reads as true.
            return buffer.get(offset.toInt()) != 0.toByte()
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "BooleanValue")
    open fun booleanvalue(offset: xojonumber, value : Boolean) {
        try {
            // Writes exactly 1 or 0, so a later booleanvalue read gives back the same value.
            val i = if (value) 1 else 0
            val b = i.toByte()
            buffer.put(offset.toInt(), b)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "CString", OrigType = "String")
    open fun cstring(offset: xojonumber): xojostring {
        try {
            // Reads forward from offset until a zero byte and moves the shared position; if no
            // terminator comes before the limit, the underflow becomes outofboundsexception.
            buffer.position(offset.toInt());
            var b: Byte = 0
            val sb = StringBuilder();
            while (buffer.get().also { b = it } != 0.toByte()) {
                // A Byte is signed, so bytes 0x80..0xFF are negative and throw
                // IllegalArgumentException, which is not caught here. The other bytes map one to
                // one to chars 1..127.
                if (b < 0 || b > 0xFFFF) throw IllegalArgumentException("Invalid Char code: $b")
                sb.append(b.toInt().toChar())
            }
            return xojostring(sb.toString())
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
        catch (e: BufferUnderflowException) {
            throw outofboundsexception(e.message ?: "")
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "CString")
    open fun cstring(offset: xojonumber, value: xojostring) {
        try {
            // Appends a zero char so the terminator is written too. The length passed is the
            // byte count of the string plus one.
            val nullString = value.plus(  chr(xojonumber(0))  )
            stringvalue(offset, nullString.bytes(), nullString)
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "ColorValue", OrigType = "Color")
    open fun colorvalue(offset: xojonumber, bits : xojonumber) : Int {
        if (bits != xojonumber(32)) throw invalidargumentexception("Bits must be 32 on Android.")
        return try {
            // Reads 4 bytes in the block's current byte order and hands the signed int to color().
            val ival = buffer.getInt(offset.toInt());
            val argb = color(xojonumber(ival, _int32type))
            argb
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "ColorValue")
    open fun colorvalue(offset: xojonumber, bits: xojonumber, value : Int) {
        if (bits != xojonumber(32)) throw invalidargumentexception("Bits must be 32 on Android.")
        try {
            // Writes the 4-byte integer form of the color at offset in the current byte order.
            val ival = value.tointeger().toInt()
            buffer.putInt(offset.toInt(), ival)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "CurrencyValue", OrigType = "Currency")
    open fun currencyvalue(offset: xojonumber): xojonumber {
        try {
            val ival = buffer.getLong(offset.toInt())
            // The value is stored as a 64-bit integer scaled by 10000, so 125000 reads as 12.5.
            // Dividing by a power of ten always terminates, so BigDecimal.divide cannot fail here.
            val returnValue = BigDecimal(ival).divide(BigDecimal(10000))
            return xojonumber(returnValue)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "CurrencyValue")
    open fun currencyvalue(offset: xojonumber, value : xojonumber) {
        try {
            // Scales by 10000 before storing as a long, so 12.5 is written as 125000.
            val ival = (value * xojonumber(10000)).toLong()
            buffer.putLong(offset.toInt(), ival)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "DoubleValue", OrigType = "Double")
    open fun doublevalue(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // Reads 8 bytes as an IEEE double in the current byte order; absolute gets leave the
            // position unchanged.
            returnValue = xojonumber(buffer.getDouble(offset.toInt()), _doubletype)
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "DoubleValue")
    open fun doublevalue(offset: xojonumber, value : xojonumber) {
        try {
            buffer.putDouble(offset.toInt(), value.toDouble())
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "Int16Value", OrigType = "Integer")
    open fun int16value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // Reads 2 bytes as a signed value, so FF FF gives -1.
            returnValue = xojonumber(buffer.getShort(offset.toInt()), _int16type)
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Int16Value")
    open fun int16value(offset: xojonumber, value : xojonumber) {
        try {
            // Keeps only the low 16 bits of the integer, so 70000 is written as 4464.
            buffer.putShort(offset.toInt(), value.toInt().toShort() )
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "Short", OrigType = "Integer")
    open fun short(offset: xojonumber): xojonumber {
        return int16value(offset)
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Short")
    open fun short(offset: xojonumber, value : xojonumber) {
        int16value(offset, value)
    }
    
    @XojoIntrospection(OrigName = "Int32Value", OrigType = "Integer")
    open fun int32value(offset: xojonumber): xojonumber {
        return try {
            // Reads 4 bytes as a signed int; for the unsigned reading see uint32value.
            xojonumber(buffer.getInt(offset.toInt()), _int32type)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Int32Value")
    open fun int32value(offset: xojonumber, value : xojonumber) {
        try {
            buffer.putInt(offset.toInt(), value.toInt())
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "Long", OrigType = "Integer")
    open fun long(offset: xojonumber) : xojonumber {
        return int32value(offset)
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Long")
    open fun long(offset: xojonumber, value : xojonumber) {
        int32value(offset, value)
    }
    
    @XojoIntrospection(OrigName = "Int64Value", OrigType = "Integer")
    open fun int64value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // Reads 8 bytes as a signed long in the current byte order.
            returnValue = xojonumber(buffer.getLong(offset.toInt()), _int64type)
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Int64Value")
    open fun int64value(offset: xojonumber, value : xojonumber) {
        try {
            buffer.putLong(offset.toInt(), value.toLong())
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "Int8Value", OrigType = "Integer")
    open fun int8value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // Reads one byte as a signed value in -128..127.
            returnValue = xojonumber(buffer.get(offset.toInt()), _int8type)
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "Int8Value")
    open fun int8value(offset: xojonumber, value : xojonumber) {
        try {
            // Only the low 8 bits are written, so 200 is stored as the byte that int8value reads
            // back as -56.
            buffer.put(offset.toInt(), value.toInt().toByte() )
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "SingleValue", OrigType = "Single")
    open fun singlevalue(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // Reads 4 bytes as an IEEE float.
            returnValue = xojonumber(buffer.getFloat(offset.toInt())  , _singletype)
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "SingleValue")
    open fun singlevalue(offset: xojonumber, value : xojonumber){
        try {
            // The value is converted to double and then to float, so precision beyond a float is
            // lost.
            buffer.putFloat(offset.toInt(), value.toDouble().toFloat())
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "StringValue", OrigType = "String")
    fun stringvalue (): xojostring {
        // Reads the whole block, from offset 0 over size bytes, with no encoding.
        return stringvalue(xojonumber(0), size)
    }
    
    @XojoIntrospection(OrigName = "StringValue", OrigType = "String")
    open fun stringvalue (offset: xojonumber, length: xojonumber, encoding: textencoding? = null): xojostring {
        try {
            // A negative length is rejected first; a length of 0 gives the empty range and an
            // empty string.
            if (length < 0L) throw outofboundsexception()
            
            var newEnc : textencoding? = encoding
            // With no encoding the bytes are decoded as ISO-8859-1, which maps each byte to one
            // char, and the result is tagged encodings.none.
            val cs = if (encoding != null) encoding.charset else {
                newEnc = encodings.none
                Charsets.ISO_8859_1
            }
            // offset 2 with length 3 decodes bytes 2..4 of the backing array; a range past the end
            // makes sliceArray throw IndexOutOfBoundsException.
            val s = String(bytes = Bytes().sliceArray(offset.toInt()..offset.toInt() + length.toInt() - 1),
                           charset = cs)
            return xojostring(s, newEnc)
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "StringValue")
    open fun stringvalue (offset: xojonumber, length: xojonumber, value: xojostring) {
        try {
            val cs = if (value.encoding() != null) value.encoding()!!.charset else Charsets.ISO_8859_1
            // Encodes the string with its own charset, or with ISO-8859-1 when it has no encoding.
            val ba = value.toString().toByteArray(cs)
            buffer.position(offset.toInt())
            // Writes only the first length bytes of the encoding. A length larger than the
            // encoding throws IndexOutOfBoundsException, and writing past the capacity throws
            // BufferOverflowException, both reported as outofboundsexception.
            buffer.put(ba, 0, length.toInt())
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
        catch (e: BufferOverflowException) {
            throw outofboundsexception(e.message ?: "")
        }
        catch (e: IllegalArgumentException) {
            throw outofboundsexception(e.message ?: "")
        }
    }
    
    @XojoIntrospection(OrigName = "UInt8Value", OrigType = "Integer")
    open fun uint8value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            val value = buffer.get(offset.toInt());
            // The mask turns the signed byte into 0..255, so the byte -1 reads as 255.
            val ubyte = 0xFF and value.toInt();
            returnValue = xojonumber(ubyte, _uint8type);
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "UInt8Value")
    open fun uint8value(offset: xojonumber, value: xojonumber) {
        // Keeps the low 8 bits, so 300 is written as 44.
        val uint8val = (0xFF and value.toInt()).toByte()
        try {
            buffer.put(offset.toInt(), uint8val)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "UInt16Value", OrigType = "Integer")
    open fun uint16value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            val value = buffer.getShort(offset.toInt())
            // The mask turns the signed short into 0..65535, so FF FF reads as 65535.
            val uShort = 0xFFFF and value.toInt()
            returnValue = xojonumber(uShort, _uint16type);
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "UInt16Value")
    open fun uint16value(offset: xojonumber, value: xojonumber) {
        // Keeps the low 16 bits, so 70000 is written as 4464.
        val uint16val = (0xFFFF and value.toInt()).toShort()
        try {
            buffer.putShort(offset.toInt(), uint16val)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "UShort", OrigType = "Integer")
    open fun ushort(offset: xojonumber): xojonumber {
        return uint16value(offset)
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "UShort")
    open fun ushort(offset: xojonumber, value: xojonumber) {
        uint16value(offset, value)
    }
    
    @XojoIntrospection(OrigName = "UInt32Value", OrigType = "Integer")
    open fun uint32value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // The mask turns the signed int into 0..4294967295, so -1 reads as 4294967295.
            val value = 0xFFFFFFFFL and buffer.getInt(offset.toInt()).toLong()
            returnValue = xojonumber(value, _uint32type);
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "UInt32Value")
    open fun uint32value(offset: xojonumber, value: xojonumber) {
        // The 32-bit pattern from toInt() is stored, and uint32value reads it back through its
        // mask.
        val uint32val = value.toInt()
        try {
            buffer.putInt(offset.toInt(), uint32val)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @XojoIntrospection(OrigName = "UInt64Value", OrigType = "Integer")
    open fun uint64value(offset: xojonumber): xojonumber {
        val returnValue : xojonumber
        try {
            // The 8 bytes are read as a signed long and tagged _integertype.
            val value = buffer.getLong(offset.toInt())
            returnValue = xojonumber(value, _integertype);
            return returnValue
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "UInt64Value")
    open fun uint64value(offset: xojonumber, value: xojonumber) {
        val uint64val = value.toLong()
        try {
            buffer.putLong(offset.toInt(), uint64val)
        }
        catch (e : IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
    }
    
    @Synchronized
    @XojoIntrospection(OrigName = "CopyBytes")
    open fun copybytes(
        source: memoryblock,
        offset: xojonumber,
        length: xojonumber,
        targetoffset: xojonumber = xojonumber(0)
    ) {
        // Passes the arguments on in CopyFrom's order: target offset first, then the source, its
        // start and the length.
        CopyFrom(targetoffset, source, offset, length)
    }
    
    /**
     * Each constant carries the integer form that IntegerValue returns.
     */
    enum class compressionlevels(val value: xojonumber) : _EnumInteger {
        normal(xojonumber(0)),
        none(xojonumber(1)),
        fast(xojonumber(2)),
        best(xojonumber(3));
        
        override fun IntegerValue(): xojonumber = value
        
        companion object {
            operator fun invoke(value: xojonumber ): compressionlevels {
                // first throws NoSuchElementException when no constant has that value.
                return entries.first{ it.value == value}
            }
        }
    }
    
    @XojoIntrospection(OrigName = "Compress", OrigType = "MemoryBlock")
    fun compress(level : compressionlevels? = compressionlevels.normal): memoryblock {
        // Maps the levels to Deflater levels: -1 is the default, 0 stores without compression, 1
        // is fastest and 9 is smallest. A null level throws nilobjectexception.
        val l = when(level) {
            compressionlevels.best -> 9
            compressionlevels.normal -> -1
            compressionlevels.none -> 0
            compressionlevels.fast -> 1
            else -> throw nilobjectexception()
        }
        val data = Bytes()
        val bos = ByteArrayOutputStream()
        
        val gzip = MBGZIPOutputStream(bos, l)
        // The whole backing array is compressed, so the output is in gzip format with a header and
        // trailer.
        gzip.write(data)
        gzip.close()
        val ba = bos.toByteArray()
        return memoryblock(ba)
    }
    
    @XojoIntrospection(OrigName = "Decompress", OrigType = "MemoryBlock")
    fun decompress(): memoryblock {
        val data = Bytes();
        val bis = ByteArrayInputStream(data)
        val bos = ByteArrayOutputStream()
        // The block must hold gzip data; anything else makes GZIPInputStream throw an IOException.
        // use closes the stream even when that happens.
        GZIPInputStream(bis).use { it.copyTo(bos) }
        val ba = bos.toByteArray()
        return memoryblock(ba)
    }
    
    inner class MBGZIPOutputStream(out: OutputStream, level : Int) : GZIPOutputStream(out) {
        init {
            // def is the deflater that GZIPOutputStream inherits, and its level is set in init,
            // before any data is written.
            def.setLevel(level)
        }
    }
    
    operator fun plus(other: memoryblock?): memoryblock {
        other?.let {
            // With a null other the method skips this block and returns this same instance.
            val newSize = buffer.capacity() + other.buffer.capacity()
            // The new block keeps this block's byte order.
            val newBB = ByteBuffer.allocate(newSize).order(buffer.order())
            // All bytes of both blocks are copied, whatever their current positions.
            newBB.put(Bytes()).put(other.Bytes()).position(0)
            return memoryblock(newBB)
        }
        return this
    }
    
    /**
     * Decodes this block as a string and concatenates the text, so the result is a string, not a
     * memoryblock.
     */
    operator fun plus(other: xojostring) = stringvalue().plus(other)
    
    override fun equals(other: Any?): Boolean {
        if (other is memoryblock) {
            // Blocks of different size are unequal without a byte comparison. An argument that is
            // not a memoryblock returns false.
            if (size != other.size ) return false
            return compareTo(other) == 0
        }
        return false
    }
    
    fun compareTo(value: memoryblock?): Int {
        // A null argument counts as smaller, so the result is 1.
        if (value == null) return 1
        var rv = 0;
        val b = value.buffer
        
        // position the pointers at the beginning of the data for comparing.
        // store the cursor position in orig1 so we can restore it on exiting the method
        val orig1 = buffer.position()
        val orig2 = b.position()
        buffer.position(0)
        b.position(0)
        // ByteBuffer comparison runs byte by byte over position..limit, so a shorter block that
        // matches the start of a longer one sorts first; the result is only -1, 0 or 1.
        if (buffer < b) rv = -1
        if (buffer > b) rv = 1
        
        // restore the cursor position
        buffer.position(orig1)
        b.position(orig2)
        return rv
    }
    
    @Synchronized
    private fun CopyFrom (sourceData : memoryblock?, sourceStart: xojonumber = xojonumber(0), length: xojonumber = xojonumber(0)) {
        // Copies into this block from offset 0.
        CopyFrom(xojonumber(0), sourceData, sourceStart, length)
    }
    
    @Synchronized
    private
    fun CopyFrom(start : xojonumber, sourceData: memoryblock?, sourceStart: xojonumber = xojonumber(0), length: xojonumber = xojonumber(0)) {
        sourceData ?: throw nilobjectexception()
        var cnt: Int
        try {
            cnt = length.toInt()
            // A length of 0 means the whole source capacity; with a non-zero sourceStart the limit
            // then passes the capacity, and limit() throws IllegalArgumentException, reported as
            // invalidargumentexception.
            if (cnt == 0) cnt = sourceData.buffer.capacity()
            buffer.position(start.toInt())
            sourceData.buffer.position(sourceStart.toInt())
            // The limit bounds what put copies. With start 2, sourceStart 0 and length 3, source
            // bytes 0..2 go to target bytes 2..4; a target without room throws
            // BufferOverflowException.
            sourceData.buffer.limit(sourceStart.toInt() + cnt)
            buffer.put(sourceData.buffer)
        }
        catch (e : IllegalArgumentException) {
            throw invalidargumentexception(e.message!!)
        }
        catch (e : BufferOverflowException) {
            throw outofboundsexception(e.message ?: "")
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message!!)
        }
        finally {
            // restore the source limit so later reads of the source see all of its bytes
            sourceData.buffer.limit(sourceData.buffer.capacity())
        }
    }
    
    companion object {
        /**
         * Set to -1 in the init block.
         */
        val sizeunknown : xojonumber
        init {
            sizeunknown = -xojonumber(1)
        }
        
        operator fun invoke (tocast: Any?): memoryblock {
            tocast ?: throw nilobjectexception()
            
            return try {
                when(tocast) {
                    is xojovariant -> {
                        // A memoryblock inside a variant is returned as the same instance; any
                        // other variant is turned into a block from its string value.
                        if (tocast.variantvalue is memoryblock) tocast.variantvalue as memoryblock
                        else memoryblock(tocast.stringvalue())
                    }
                    is memoryblock -> tocast
                    
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                // Null or wrong-type values met during the cast are reported as nilobjectexception
                // or illegalcastexception.
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
        
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
