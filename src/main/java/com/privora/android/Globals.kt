/*
 * Top-level helpers and build target flags that give calling code a flat set of functions over the
 * library's own types. Most helpers unwrap an xojonumber or xojostring to a Kotlin or Android
 * value, call kotlin.math, android.util.Base64, android.net.Uri or a library object, and wrap the
 * result again. The helpers share no state between calls. The hex and Base64 helpers move text
 * through byte arrays, and use ISO-8859-1 wherever each character must map to exactly one byte.
 * Null object arguments are rejected with nilobjectexception before any work is done.
 */
package com.privora.android

import com.privora.android.introspection.typeinfo

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.reflect.KClass

/**
 * Indexed by a 4-bit nibble value (0 to 15) in encodehex to produce uppercase hex digits.
 */
private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

/**
 * Fixed build target flags read as constants: a 64-bit, little-endian ARM Android mobile target
 * with HiDPI support and no dark mode support. Every other platform flag is false.
 */
val targetbigendian = false
val targetlittleendian = true
val targetdesktop = false
val targetconsole = false
val targetarm = true
val targetandroid = true
val targetmobile = true
val targetios = false
val targetlinux = false
val targetmacos = false
val targetmacho = false
val targetwindows = false
val targetwinui = false
val targetx86 = false
val targetweb = false
val target32bit = false
val target64bit = true
val targetxojocloud = false
val targetremotedebugger = false
val appsupportshidpi = true
val appsupportsdarkmode = false





/**
 * A Kotlin number as a number of the language, called as invoke(1) or invoke(0.0). Inside a class
 * whose companion has invoke(tocast), call it as com.privora.android.invoke(...), since the
 * companion's member is found first. These live here, not beside Int.invoke(), because both would
 * get the same JVM signature in one file.
 */
fun invoke(value: Int): xojonumber = value.invoke()
fun invoke(value: Long): xojonumber = value.invoke()
fun invoke(value: Double): xojonumber = value.invoke()
fun invoke(value: Float): xojonumber = value.invoke()

fun _androidlibraryversion(): xojonumber
{
    return 1.tonumber
}

/**
 * Returns at once unless mobileapplication._IsDebugBuild is true, so release builds only pay for
 * the flag check.
 */
fun _debugbreak()
{
    if (!mobileapplication._IsDebugBuild) { return }

    // Thrown and caught right away so a debugger stopping on exceptions can break here
    @Suppress("ControlFlowWithEmptyBody")
    try {
         throw DebugBreakException()
    }
    catch (brk:DebugBreakException)
    {
    }
}

fun _nop()
{
    val nop = 0
}

/**
 * A null colorgroup raises nilobjectexception rather than yielding a Color; otherwise the group's
 * tocolor result is returned.
 */
@Throws(nilobjectexception::class)
fun _ToColor(cg: colorgroup?): Color {
    return cg?.tocolor() ?: throw nilobjectexception()
}

/**
 * Identity overload, so calls made with either a Color or a colorgroup argument resolve to a
 * _ToColor.
 */
fun _ToColor(c: Color): Color {
    return c
}

fun asc(value: xojostring):xojonumber { return value.asc() }
fun chr(value: xojonumber): xojostring { return xojostring.chrbyte(value) }


/**
 * Without enc, android.net.Uri.decode handles the text and reads escaped octets as UTF-8. With
 * enc, each escape run is decoded by the code below. For example, with an ASCII-compatible enc,
 * "a%41%42b" contains the run "%41%42", six characters long, so 6 / 3 = 2 bytes (0x41 and 0x42)
 * are read and the result is "aABb".
 */
fun decodeurlcomponent(value: xojostring, enc: textencoding? = null): xojostring {
    val urlValue : xojostring
    if (enc != null) {
        // The given encoding is applied to the text and is used to decode its escapes.
        urlValue = value.defineencoding(enc)
    } else {
        urlValue = value
    }
    val decoded = if (enc != null) {
        // Each run of %XX escapes is read as bytes in that encoding; other text, a lone % included, is kept.
        Regex("(%[0-9A-Fa-f]{2})+").replace(urlValue.toString()) { run ->
            String(ByteArray(run.value.length / 3) { run.value.substring(it * 3 + 1, it * 3 + 3).toInt(16).toByte() }, enc.charset)
        }
    } else {
        android.net.Uri.decode(urlValue.toString())
    }
    return xojostring(decoded)
}

/**
 * android.net.Uri.encode percent-encodes the text's UTF-8 bytes and leaves letters, digits and a
 * few unreserved marks as they are; there is no encoding parameter.
 */
fun encodeurlcomponent(urlValue: xojostring): xojostring {
    val encodedUri = android.net.Uri.encode(urlValue.toString())
    return xojostring(encodedUri.toString())
}


/**
 * Each character becomes one byte through ISO-8859-1, so the Base64 text itself must be plain
 * ASCII; enc only controls how the decoded bytes are read.
 */
fun decodebase64(value: xojostring, enc: textencoding? = null): xojostring
{
    val buff = value.toString().toByteArray(Charsets.ISO_8859_1)
    return decodebase64(buff, enc)
}

@Throws(nilobjectexception::class)
fun decodebase64(value: memoryblock?, enc: textencoding? = null): xojostring
{
    if (value == null) { throw nilobjectexception() }
    return decodebase64(value.Bytes(), enc)
}

/**
 * Without enc, the decoded bytes are read one per character as ISO-8859-1 and tagged
 * encodings.none; with enc, they are decoded through enc.charset and keep that encoding. Malformed
 * Base64 makes Base64.decode throw IllegalArgumentException, which is rethrown as
 * illegalcastexception with the same message.
 */
private fun decodebase64(origBytes: ByteArray, enc: textencoding?): xojostring
{
    try {
        val arr  = android.util.Base64.decode(origBytes, android.util.Base64.DEFAULT)
        val txt = if (enc == null) { String(arr, Charsets.ISO_8859_1) } else { String(arr, enc.charset) }
        return if (enc != null) {xojostring(txt, enc)} else {xojostring(txt, encodings.none)}
    }
    catch (ae: IllegalArgumentException)
    {
       throw (illegalcastexception(ae.message))
    }
}


fun encoding(value: xojostring):textencoding? { return value.encoding() }

/**
 * The text is turned into bytes in its own encoding before it is encoded; value._encoding must not
 * be null, or the !! throws.
 */
fun encodebase64(value: xojostring, lineWrap: xojonumber = 76.tonumber): xojostring
{
    val s = value.toString()
    val buff = s.toByteArray(value._encoding!!.charset)
    return encodebase64(buff, lineWrap)
}

fun encodebase64(value: memoryblock?, lineWrap: xojonumber = 76.tonumber): xojostring
{
    if (value == null) { throw nilobjectexception() }
    return encodebase64(value.Bytes(), lineWrap)
}

private fun encodebase64(bytes: ByteArray, lineWrap:xojonumber): xojostring
{
    // Base64.DEFAULT breaks lines every 76 characters. Any other lineWrap value
    // turns wrapping off entirely; it does not wrap at that width.
    val b64Array = if (lineWrap.toInt() == 76) { android.util.Base64.encode(bytes, android.util.Base64.DEFAULT)} else { android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP)}
    // trimEnd drops the line break that DEFAULT mode appends after the last line, so the result
    // ends in a Base64 character. The output is ASCII and is tagged UTF-8.
    val b64String = String(b64Array, Charsets.ISO_8859_1).trimEnd()
    return xojostring(b64String, encodings.utf8)
}

/**
 * Combines two hex digits into one byte, high nibble first: "A3" gives (10 shl 4) + 3 = 163, which
 * toByte stores as -93.
 */
private fun hexToByte(hexString: String): Byte {
    val firstDigit = toDigit(hexString.get(0))
    val secondDigit = toDigit(hexString.get(1))
    return ((firstDigit shl 4) + secondDigit).toByte()
}

/**
 * Character.digit accepts 0-9, a-f and A-F and returns -1 for anything else; that -1 is turned
 * into invalidargumentexception.
 */
private fun toDigit(hexChar: Char): Int {
    val digit = Character.digit(hexChar, 16)
    if (digit == -1)
    {
        throw invalidargumentexception("Invalid hex string.")
    }
    return digit
}

/// <summary>
/// Decodes the hex string into a memoryblock object.
/// </summary>
/// <param name="hex">The hex text.</param>
/// <returns>The memoryblock with the text.</returns>
fun decodehex(hex: xojostring):memoryblock {
    // An odd length can't form whole bytes, so it is rejected before any byte is read. An empty
    // string passes and yields an empty memoryblock.
    if (hex.toString().length % 2 != 0)
    {
        throw invalidargumentexception("Invalid hex string.")
    }

    val hexString = hex.toString()
    var bytes = ByteArray(hexString.length / 2)
    // Walks the text two characters at a time; the byte for characters i and i+1 is stored at
    // index i/2.
    for(i in 0 until hexString.length step 2)
    {
        bytes[i/2]= hexToByte(hexString.substring(i, i+2))
    }
    return memoryblock(bytes)
}

/// <summary>
/// Encodes the memoryblock into a hex string.
/// </summary>
/// <param name="bytes">The bytes to encode.</param>
/// <param name="insertSpaces">If true, insert a space between each byte.</param>
/// <returns>The string with the encoded hex values.</returns>
fun encodehex(bytes: memoryblock?, insertSpaces: Boolean = false):xojostring {
    if (bytes == null){throw nilobjectexception()}
    val data = bytes.Bytes()
    // The capacity allows two characters per byte. With insertSpaces, a space is also appended
    // after every byte, the last one included, so the builder grows past this size.
    val r = StringBuilder(data.count() * 2)
    for (element in data) {
        // element.toInt() sign-extends, so masking with 0xF keeps each nibble in range. For
        // example, byte -93 is 0xFFFFFFA3: shr 4 and 0xF gives 0xA, and and 0xF alone gives 3,
        // producing "A3".
        val i  = element.toInt()
        r.append(HEX_CHARS[i shr 4 and 0xF])
        r.append(HEX_CHARS[i and 0xF])
        if (insertSpaces)
        {
            r.append(" ")
        }
    }
    return (xojostring(r.toString()))
}

/// <summary>
/// Encodes a string in a hex string.
/// </summary>
/// <param name="value">The string to encode.</param>
/// <param name="insertSpaces">If true, insert a space between each byte.</param>
/// <returns>The string with the encoded hex values.</returns>
fun encodehex(value: xojostring, insertSpaces: Boolean = false): xojostring {return encodehex(memoryblock(value), insertSpaces)}

/**
 * A null variant throws nilobjectexception instead of reporting a type; otherwise the variant's
 * type is returned as a number.
 */
fun vartype(value: xojovariant?): xojonumber {
    if (value == null) { throw nilobjectexception() }
    return value.type.invoke()
}

fun gettypeinfo(cls: KClass<*>): typeinfo? {
    return typeinfo(cls)
}

fun format(num: xojonumber, spec: xojostring): xojostring { return num.tostring(spec) }

/**
 * Hashes the bytes that memoryblock(data) holds and returns the digest memoryblock's stringvalue;
 * the !! throws if crypto.md5 returns null.
 */
fun md5(data: xojostring): xojostring
{
    val mbData = memoryblock(data)
    val mbResult = crypto.md5(mbData)!!

    return mbResult.stringvalue()
}

fun messagebox(message: xojostring) { return mobilemessagebox.show(message) }

/**
 * expanded is the inverse of jsonoptions.compact, so the default of false produces compact output.
 */
fun generatejson(value : Any?, expanded: Boolean = false):xojostring
{
    val options = jsonoptions()
    options.compact = !expanded
    return jsonitem.generatejson(value, options)
}

/**
 * A null options falls back to a fresh jsonoptions with its default settings.
 */
fun generatejson(value : Any?, options: jsonoptions?) : xojostring
{
    val newOptions = options ?: jsonoptions()
    return jsonitem.generatejson(value, newOptions)
}

fun parsejson(jsonText: xojostring):xojovariant
{
    return jsonitem.parsejson(jsonText)
}

fun abs(value: xojonumber):xojonumber{ return abs(value.toDouble()).tonumber}
fun acos(value: xojonumber):xojonumber{ return acos(value.toDouble()).tonumber}
fun asin(value: xojonumber):xojonumber{ return asin(value.toDouble()).tonumber}
fun atan(value: xojonumber):xojonumber{ return atan(value.toDouble()).tonumber}
fun atan2(y:xojonumber, x:xojonumber):xojonumber{return atan2(y.toDouble(), x.toDouble()).tonumber}
fun bin(value: xojonumber):xojostring{ return value.tobinary(4.tonumber)}
fun cdbl(value: xojostring):xojonumber{ return _doubleparse(value, locale.current()) }
fun ceiling(value: xojonumber):xojonumber{ return ceil(value.toDouble()).tonumber}
fun clong(value: xojostring):xojonumber{ return xojonumber._parseclong(value) }
fun cos(value: xojonumber):xojonumber{return cos(value.toDouble()).tonumber}
fun exp(value:xojonumber):xojonumber{ return exp(value.toDouble()).tonumber}
fun exp(value:Int):xojonumber{ return exp(value.toDouble()).tonumber}
fun floor(value: xojonumber):xojonumber{ return floor(value.toDouble()).tonumber}
fun hex(value: xojonumber):xojostring{ return value.tohex()}
/**
 * A null reference counts as null, so this never throws.
 */
fun isnull(value: xojovariant?) : Boolean { return value?.isnull ?: true }
fun isnumeric(value: xojovariant) : Boolean { return value.isnumeric.invoke()}
fun log(value: xojonumber):xojonumber{ return ln(value.toDouble()).tonumber}

/**
 * Starts from -Double.MAX_VALUE, so a call with no arguments returns that value. max(3, 7, 5)
 * keeps 3, then 7, and returns 7. The result is always rebuilt from a Double, whatever the type of
 * the winning argument.
 */
fun max(vararg nums: xojonumber):xojonumber
{
    var maxNum: Double = -Double.MAX_VALUE
    for(num in nums)
    {
        if (num > maxNum)
        {
            maxNum = num.toDouble()
        }
    }
    return maxNum.tonumber
}

/**
 * Mirrors max but starts from Double.MAX_VALUE, which is also the result of an empty call.
 */
fun min(vararg nums: xojonumber):xojonumber
{
    var minNum: Double = Double.MAX_VALUE
    for(num in nums)
    {
        if (num < minNum)
        {
            minNum = num.toDouble()
        }
    }
    return minNum.tonumber
}

fun oct(value: xojonumber):xojostring{ return value.tooctal()}
fun pow(value: xojonumber, power:xojonumber):xojonumber{ return value.toDouble().pow(power.toDouble()).tonumber}
fun rnd(): xojonumber{return system.random().number()}
fun round(value: xojonumber):xojonumber{ return round(value.toDouble()).tonumber}

/**
 * Returns -1, 0 or 1 as an integer-typed number; for example, the sign of -2.5 is -1.0, stored
 * with _integertype.
 */
fun sign(value: xojonumber):xojonumber{ return xojonumber(value.toDouble().sign, _integertype)}
fun sin(value: xojonumber):xojonumber{return sin(value.toDouble()).tonumber}
fun sqrt(value: xojonumber):xojonumber{ return sqrt(value.toDouble()).tonumber}
fun tan(value: xojonumber):xojonumber{return tan(value.toDouble()).tonumber}

/**
 * An empty format uses the number's plain tostring(); any other format goes to tostring with a
 * null first argument.
 */
fun str(value: xojonumber, format: xojostring = "".invoke()): xojostring
{
    if (format == "".invoke()) {return value.tostring()}
    return value.tostring(null, format)
}

/**
 * Dispatches on the runtime type. Null prints as the number 0 with the given format, enum
 * constants print their IntegerValue, and an xojonumber goes to the overload above. Boolean and
 * Int ignore format, a datetime prints its sqldatetime, and any other type throws
 * invalidargumentexception.
 */
fun str(value: Any?, format: xojostring = "".invoke()): xojostring
{
    if (value == null) { return str(0.tonumber, format) }
    if (value is _EnumInteger) { return str(value.IntegerValue(), format) }
    if (value is xojonumber)
    {
        return str(value, format)
    }
    else if (value is Boolean)
    {
        return value.tostring()
    }
    else if (value is Int)
    {
        return value.tostring()
    }
    else if (value is datetime)
    {
        return value.sqldatetime
    }

    throw invalidargumentexception("Not a valid value.")
}

fun _val(value: xojostring): xojonumber {return value._val()}

fun endofline(): xojostring{return endofline.android}

/**
 * Needs at least one value. The first element seeds the xojoarray constructor and 1..(size - 1)
 * adds the rest, so three values give the first one plus indexes 1 and 2.
 */
fun <T>xojoarrayListOf(vararg value: T): xojoarray<T>
{
    val newList = xojoarray<T>(value[0])
    for (i in 1..(value.size -1))
    {
        newList.add(value[i])
    }
    return newList
}

/**
 * Returns the receiver, so an invoke-style call on a comparisonoptions value yields the value
 * itself.
 */
operator fun comparisonoptions.invoke(): comparisonoptions { return this }
