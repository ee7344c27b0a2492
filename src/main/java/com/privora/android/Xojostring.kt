package com.privora.android

import android.icu.text.BreakIterator
import android.text.TextUtils
import java.nio.charset.Charset
import java.util.Locale

/**
 * Calling a Kotlin String like a function wraps it in an xojostring.
 */
operator fun kotlin.String.invoke(): xojostring = xojostring(this)

/**
 * A Kotlin String as a string of the language, called as invoke("") like the number forms in
 * Globals.kt. The JVM name differs from the extension above, which has the same JVM signature.
 */
@JvmName("invokeString")
fun invoke(value: String?): xojostring = xojostring(value)

class xojostring {
    private var StringValue= ""
    var _SortWithIndex=-1
    var _encoding: textencoding? = encodings.utf8

        companion object {
        operator fun invoke (tocast: Any?): xojostring {
            when (tocast) {
                null -> {
                    // Null input is reported as nilobjectexception rather than
                    // NullPointerException.
                    throw nilobjectexception()
                }
                else -> {
                    try {
                        return  when (tocast) {
                            is xojovariant -> {
                                tocast.variantvalue as xojostring
                            }
                            is xojostring -> {
                                tocast
                            }
                            is memoryblock -> {
                                tocast.stringvalue()
                            }
                            else -> {
                                // Not sure if we can cast other objects
                                throw illegalcastexception();
                            }
                        }
                    }
                    catch (pe: NullPointerException) {
                        throw nilobjectexception()
                    }
                    catch (cce: ClassCastException) {
                        throw illegalcastexception()
                    }
                }
            }
        }

        fun fromarray(arr: xojoarray<*>?, delimiter: xojostring= " ".invoke()): xojostring {
            if (arr == null) {
                return "".invoke()
            }
            // Each element is joined through its toString().
            return xojostring(arr.joinToString(delimiter.StringValue))
        }

        fun chr(value: xojonumber): xojostring {
            return encodings.utf8.chr(value)
        }

        fun chrbyte(value: xojonumber): xojostring {
            // No need to use a mutable string
            // Kotlin already takes care of that detail
            return xojostring(value.toInt().toChar().toString())
        }

        val endofline: endofline
            get() {
                return endofline()
            }

        fun endofline(): endofline = com.privora.android.endofline
    }

    fun RemoveEncoding() {
        _encoding = null
    }

    fun DebugValue() : String { return toString() }
    
    // Do not change this into a property as it outlives the intended use.
    @Synchronized
    fun setString(s:String) {
        StringValue=s
    }

    override fun toString() : String { return this.StringValue }

    fun toChar() : Char { return this.StringValue[0] }

    constructor()

    constructor (value: String?) : this() {
        when (value) {
            null -> {
                // Need to convert this to UTF8 specifically
                StringValue = "".encodeToByteArray().toString(Charset.forName("UTF-8"))
            }
            else -> {
                // The UTF-8 round trip replaces unpaired surrogates with U+FFFD.
                StringValue = value.encodeToByteArray().toString(Charset.forName("UTF-8"))
            }
        }
        _encoding = encodings.utf8
    }

    constructor (value: String, enc: textencoding?) : this() {
        var newEnc: Charset = (enc?.charset ?: Charsets.UTF_8)
        StringValue = try {
            // Characters that the target charset cannot encode are replaced during this round
            // trip.
            value.toByteArray(newEnc).toString(newEnc)
        } catch (oom: OutOfMemoryError) {
            throw outofmemoryexception(oom.message)
        }

        _encoding = enc
    }

    constructor (value: Char) : this() {
        StringValue = value.toString()
        _encoding = encodings.utf8
    }

    constructor (value: CharSequence?) : this() {
        when (value) {
            null -> {
                StringValue = "".encodeToByteArray().toString(Charset.forName("UTF-8"))
            }
            else -> {
                StringValue = value.toString().encodeToByteArray().toString(Charset.forName("UTF-8"))
            }
        }

        _encoding = encodings.utf8
    }

    constructor (value:ByteArray, enc:textencoding) : this() {
        StringValue = value.toString(enc.charset)
        _encoding=enc
    }

    constructor (value:xojostring, enc:textencoding?) : this() {
        var newEnc: Charset = (enc?.charset ?: Charsets.UTF_8)
        // Each existing character is turned back into one ISO-8859-1 byte and those bytes are
        // decoded with the new charset. With UTF-8, the two characters U+00C3 U+00A9 become the
        // single "é". Characters above U+00FF cannot be encoded as ISO-8859-1 and are replaced
        // before decoding.
        StringValue = value.toString().toByteArray(Charsets.ISO_8859_1).toString(newEnc)
        _encoding=enc
    }

    constructor (value:xojovariant?) : this() {
        // A null variant throws NullPointerException here.
        var s = value!!.stringvalue()
        StringValue = s.toString()
        _encoding = s.encoding()
    }

    constructor (value:xojostring) : this() {
        StringValue=value.toString()
        _encoding=value._encoding
    }

    //
    // Operators - Make easier to use Kotlin's inline functionality

    operator fun invoke (): xojostring {
        return this // For now
    }

    operator fun invoke(lang: xojostring): xojostring {
        return this; // TODO: add locale stuff
    }

    operator fun plus (value: xojostring): xojostring { return xojostring(StringValue + value.StringValue) }

    operator fun plus (value: xojovariant?): xojostring { return xojostring(StringValue + value!!.stringvalue()) }

    operator fun plus (value: endofline): xojostring { return plus(value.native) }

    operator fun plus (value: Void?): xojostring { return this }

    operator fun plus (value: memoryblock?): xojostring {
        // A null block leaves the text unchanged and returns this same instance.
        return if (value == null) this else plus (value.stringvalue())
    }

    @Synchronized
    operator fun remAssign(value: xojostring) {
        // Only the text is replaced. The encoding this instance already had is kept.
        StringValue = value.StringValue
    }

    @Synchronized
    operator fun remAssign(value: xojovariant) {
        StringValue = value.stringvalue().toString()
    }

    operator fun compareTo(value: xojostring): Int {
        // Comparison always ignores case. When the encodings differ, both sides are first
        // converted to UTF-8 so that the text, not the byte form, is compared.
        if (this._encoding != value._encoding) {
            // Convert all other types to UTF8
            // Only perform these when needed
            val vThis = if (_encoding != encodings.utf8) {convertencoding(encodings.utf8)} else this
            val vOther = if (value._encoding != encodings.utf8) {value.convertencoding(encodings.utf8)} else value

            return vThis.StringValue.compareTo(vOther.StringValue, true)
        } else {
            // Just compare using the given encodings for now
            return StringValue.compareTo(value.StringValue, true)
        }
    }

    //
    // We override equals here so we can compare strings with different
    // text encodings.
    override fun equals(other: Any?): Boolean {
        if (other is xojostring) {

            // Equality ignores case, so "ABC" equals "abc". Strings tagged with different
            // encodings are compared after converting both to UTF-8.
            if (this._encoding != other._encoding) {
                // Convert all other types to UTF8
                // Only perform these when needed
                val vThis = if (_encoding != encodings.utf8) {convertencoding(encodings.utf8)} else this
                val vOther = if (other._encoding != encodings.utf8) {other.convertencoding(encodings.utf8)} else other

                return vThis.StringValue.equals(vOther.StringValue, true)
            } else {
                // Just compare using the given encodings for now
                return StringValue.equals(other.StringValue, true)
            }
        }
        return false
    }

    // Case-folded per character so that strings equal ignoring case share a hash.
    override fun hashCode(): Int {
        var h = 0
        for (c in StringValue) h = 31 * h + c.uppercaseChar().lowercaseChar().code
        return h
    }



    //
    // Functions

    fun asc(): xojonumber {
        if (this.length() > 0.invoke()) {
            // take(1) yields one UTF-16 unit, so a character outside the Basic Multilingual Plane
            // gives its high surrogate.
            return xojonumber(this.StringValue.take(1).toCharArray()[0], _integertype)
        } else {
            return  0.invoke()
        }
    }

    fun ascbyte(): xojonumber {
        var mb = memoryblock (this)
        if (mb.size > 0.invoke()) {
            return mb.byte(0.invoke());
        } else {
            return 0.invoke()
        }
    }

    fun beginswith(value: xojostring, comparison: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null): Boolean {
        // FIXME: Handle Locale and diacritical comparisons
        return this.StringValue.startsWith(value.StringValue, comparison == null || comparison == comparisonoptions.caseinsensitive)
    }

    fun bytes(): xojonumber {
        var bytes: ByteArray

        // With no encoding the count uses ISO-8859-1, which gives one byte per UTF-16 character.
        bytes = if (this._encoding == null) {
            StringValue.toByteArray(Charsets.ISO_8859_1)
        } else {
            StringValue.toByteArray(_encoding!!.charset)
        }
        return xojonumber(bytes.size, _integertype)
    }
    
    fun cdbl() : xojonumber { return cdbl(this) }

    private fun splitByCodePoint(str:String): Array<String> {
        val codepoints = str.codePoints().toArray()
        // Note: codepoints.size is a code point count NOT Grapheme count

        return Array(codepoints.size) {
            String(codepoints, it, 1)
        }
    }

    private fun _GraphemeLength(s:String): Int {
        // For our character functions, "Extended Grapheme Clusters" need to be
        // treated as a single character.

        val it = BreakIterator.getCharacterInstance()
        it.setText(s)
        var count = 0

        // The boundary at 0 is not returned by next(), so each non-DONE boundary closes exactly
        // one extended grapheme cluster. "e" plus a combining acute counts as 1, and an empty
        // string counts as 0.
        while (it.next() != BreakIterator.DONE){
              count++
        }

        return count
    }

    fun characters(): xojoarray<xojostring>? {
        val chars = _GraphemeCharacters(this.StringValue)

        return chars
    }


    private fun _GraphemeCharacters(s:String): xojoarray<xojostring> {
        val chars = xojoarray<xojostring>()

        val it = BreakIterator.getCharacterInstance()
        it.setText(s)
        var start = it.first()
        var end = it.next()
        // Each consecutive pair of boundaries delimits one grapheme cluster, so multi-unit
        // characters stay whole.
        while (end != BreakIterator.DONE) {
            val ch = s.substring(start, end)
            chars.add(xojostring(ch))
            start = end
            end = it.next()
        }

        return chars
    }

    fun charactercount():xojonumber { return xojonumber(_GraphemeLength(this.StringValue), _integertype)}

    fun codepoints(): xojoarray<xojonumber> {
        // Unicode code points, not UTF-16 units or graphemes
        val codepts = this.StringValue.codePoints().toArray()
        val cps = xojoarray<xojonumber>()
        codepts.forEach {
            val cpNum = xojonumber(it, _integertype)
            cps.add(cpNum)
        }
        return cps
    }

    fun compare(other:xojostring, comparison: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null) : xojonumber {
        // Binary mode compares the raw bytes of both strings rather than their characters.
        if (comparison == comparisonoptions.binary) {
            val m1 = memoryblock(this)
            val m2 = memoryblock(other)

            return xojonumber(m1.compareTo(m2),_integertype)
        } else {
            var f = this.StringValue
                .compareTo(
                    other.toString(),
                    ignoreCase = (comparison == null || comparison == comparisonoptions.caseinsensitive)
                )
            // The result is normalized to -1, 0 or 1 regardless of the size of the raw difference.
            when {
                f < 0 -> f = -1
                f > 0 -> f = 1
                else -> {
                    f = 0
                }
            }

            return xojonumber(f,_integertype)
        }
    }

    fun contains(searchString: xojostring, options: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null): Boolean {
        return (this.indexof(0.invoke(), searchString, options) >= 0.invoke())
    }

    fun countfields(delimeter: xojostring): xojonumber {
        // split always returns at least one element. "" gives 1 field, and "a,b,,c" split on ","
        // gives 4. The match is case-sensitive.
        return xojonumber(this.StringValue.split(delimeter.StringValue).size, _integertype)
    }

    fun convertencoding(enc: textencoding?): xojostring {
        // Ignore if this is an unassigned string
        if (this._encoding == null) {
            // The same instance is returned, not a copy.
            return this
        }

        // A null target falls back to ISO-8859-1 bytes, and the result is tagged encodings.none,
        // which encoding() reports as null.
        var newEnc: Charset = enc?.charset ?: Charsets.ISO_8859_1

        val bytes = this.StringValue.toByteArray(newEnc)
        return xojostring(bytes, enc ?: encodings.none)
    }

    fun defineencoding(enc: textencoding?): xojostring {
        // This mutates this instance and returns it, so every holder of the reference sees the new
        // encoding. Bytes tagged encodings.none (one ISO-8859-1 char per byte) are read in it.
        if (_encoding?._IsNone == true && enc != null) StringValue = StringValue.toByteArray(Charsets.ISO_8859_1).toString(enc.charset)
        _encoding=enc
        return this
    }

    fun encoding(): textencoding? {
        // An encoding flagged as none is reported as null, just like an unassigned one.
        return if (_encoding == null || _encoding!!._IsNone == true) null else _encoding
    }

    fun endswith(value: xojostring, comparison: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null): Boolean {
        return this.StringValue.endsWith(value.StringValue, (comparison == null || comparison == comparisonoptions.caseinsensitive))
    }

    fun indexof(value: xojostring, comparison: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null): xojonumber {
        return this.StringValue.indexOf(value.StringValue, 0, (comparison == null || comparison == comparisonoptions.caseinsensitive)).invoke()
    }

    fun indexof(start: xojonumber, value: xojostring, comparison: comparisonoptions? = comparisonoptions.caseinsensitive, loc: locale? = null): xojonumber {
        return this.StringValue.indexOf(value.StringValue, start.toInt(), (comparison == null || comparison == comparisonoptions.caseinsensitive)).invoke()
    }

    fun indexofbytes (value: xojostring): xojonumber {
        // Determine the byte index of the search string
        val mb = memoryblock(this)
        // The search runs on the string rebuilt from the bytes and is case-sensitive.
        val s = mb.stringvalue().toString()
        return s.indexOf(value.StringValue, 0, false).invoke()
    }

    fun indexofbytes (start: xojonumber, value: xojostring): xojonumber {
        // Determine the byte index of the search string
        val mb = memoryblock(this)
        val s = mb.stringvalue().toString()
        return s.indexOf(value.StringValue, start.toInt(), false).invoke()
    }

    fun isempty(): Boolean {
        return this.StringValue == ""
    }

    fun isnumeric(): Boolean {

        var v = xojovariant(this)

        return v.isnumeric.invoke()
    }

    fun lastfield(delimeter: xojostring) : xojostring {
        val split = this.StringValue.split(delimeter.StringValue)
        // split never returns an empty list, so the last index is valid. Without the delimiter,
        // the whole string is returned.
        return xojostring(split[split.size - 1])
    }

    fun left(count: xojonumber): xojostring {
        try {
            // take rejects a negative count with IllegalArgumentException, which maps to "". A
            // count past the end returns the whole string.
            return xojostring(this.StringValue.take(count.toInt()))
        } catch (err: java.lang.IllegalArgumentException) {
            return "".invoke()
        }
    }

    fun leftbytes(count: xojonumber): xojostring {
        if (count < 0.invoke()) {
            return "".invoke()
        }

        val mb = memoryblock(this)
        // The count is clamped to the byte size, so asking for more than exists returns every
        // byte.
        val mbleft = mb.leftb(min(count, mb.size))

        return mbleft.stringvalue(0.invoke(), mbleft.size, this._encoding)
    }

    /**
     * Counts code points, so "😀" has length 1 even though left, middle and right index its two
     * UTF-16 units.
     */
    fun length() : xojonumber { return xojonumber(this.StringValue.codePointCount(0, this.StringValue.length), _integertype) }

    val length: xojonumber
        get() = length()


    fun lowercase(locale: locale?=null): xojostring {
        return when {
            // Locale.ROOT keeps case mapping independent of the device locale, for example Turkish
            // dotted and dotless i.
            locale == null -> xojostring(this.StringValue.lowercase(Locale.ROOT))
            else -> xojostring(this.StringValue.lowercase(locale.GetLocale()))
        }
    }

    fun middle(index: xojonumber): xojostring {
        try {
            return xojostring(this.StringValue.substring(index.toInt()))
        } catch (err: java.lang.StringIndexOutOfBoundsException) {
            return "".invoke()
        }
    }

    fun middle(index: xojonumber, length: xojonumber): xojostring {
        try {
            // The index is 0-based. The length is clipped to what remains, so "hello" with index 1
            // and length 10 gives "ello". A negative index or length makes substring throw, which
            // yields "".
            val len = Math.min(length.toInt(), this.StringValue.length - index.toInt())
            val idx = index.toInt()
            return xojostring(this.StringValue.substring(idx, idx + len))
        } catch (err: java.lang.StringIndexOutOfBoundsException) {
            return "".invoke()
        }
    }


    fun middlebytes(index: xojonumber): xojostring {
        try {
            val mb = memoryblock(this)
            val mbMiddle = mb.midb(index)

            return mbMiddle.stringvalue(0.invoke(), mbMiddle.size, this._encoding)
        } catch (err: java.lang.StringIndexOutOfBoundsException) {
            return "".invoke()
        } catch (err: outofboundsexception) {
            return "".invoke()
        }
    }

    fun middlebytes(index: xojonumber, length: xojonumber): xojostring {
        if (length == 0.invoke()) {
            return "".invoke()
        }

        if (index > this.bytes()) {
            return "".invoke()
        }

        try {
            val mb = memoryblock(this)
            // The length is clamped to the bytes remaining after index.
            val len = min(length, mb.size - index)
            val mbMiddle = mb.midb(index, len)

            return mbMiddle.stringvalue(0.invoke(), mbMiddle.size, this._encoding)
        } catch (err: outofboundsexception) {
            return "".invoke()
        }
    }

    fun nthfield(delimiter: xojostring,fieldNumber:xojonumber): xojostring {
        val fields = this.toarray(delimiter)

        // Field numbers are 1-based, and anything outside 1..count yields "".
        if (fieldNumber >= 1L && fieldNumber <= fields.count) {
            return fields.invoke(fieldNumber - 1.invoke())
        } else {
            return "".invoke()
        }
    }

    fun replace(old: xojostring, new: xojostring): xojostring {
        return xojostring(this.StringValue.replaceFirst(old.toString(), new.toString(),true))
    }

    fun replacebytes(old: xojostring, new: xojostring): xojostring {

        // FIXME: Estimate the character index of this mb string
        val mb = memoryblock(this)
        val s = mb.stringvalue().toString()
        return xojostring(s.replaceFirst(old.toString(), new.toString(),false)).defineencoding(this._encoding)
    }

    fun replaceall(old: xojostring, new: xojostring): xojostring {
        return xojostring(this.StringValue.replace(old.toString(), new.toString(),true))
    }

    fun replaceallbytes(old: xojostring, new: xojostring): xojostring {
        val mb = memoryblock(this)
        val s = mb.stringvalue().toString()
        return xojostring(s.replace(old.toString(), new.toString(),false)).defineencoding(this._encoding)
    }

    fun replacelineendings(replacement: xojostring): xojostring {
        // Do the conversions

        val enc = encoding()

        val rn = "\r\n".invoke().convertencoding(enc)
        val r = "\r".invoke().convertencoding(enc)
        val n = "\n".invoke().convertencoding(enc)

        // "\r\n" must be collapsed before lone "\r" is replaced. "a\r\nb" becomes "a\nb", whereas
        // the reverse order would give "a\n\nb".
        var ret = this.replaceall(rn, n)
        ret = ret.replaceall(r, n)

        // When the target is already "\n", the normalized text is returned as is.
        if (replacement != n) {
            ret = ret.replaceall(n, replacement)
        }

        return ret
    }

    fun right(count: xojonumber): xojostring {
        try {
            return xojostring(this.StringValue.takeLast(count.toInt()))
        } catch (err: java.lang.IllegalArgumentException) {
            return "".invoke()
        }
    }

    fun rightbytes(count: xojonumber): xojostring {
        if (count < 0.invoke()) {
            return "".invoke()
        }

        val mb = memoryblock(this)

        val mbright = mb.rightb(min(count, mb.size))
        return mbright.stringvalue(0.invoke(), mbright.size, this._encoding)
    }

    fun split(delimiter: xojostring = " ".invoke()): xojoarray<xojostring> {
        return this.toarray(delimiter)
    }

    fun splitbytes(delimiter: xojostring = " ".invoke()): xojoarray<xojostring> {
        val mb = memoryblock(this)
        return mb.stringvalue().defineencoding(_encoding).toarray(delimiter,true)
    }

    fun toarray(delimiter: xojostring = " ".invoke(), caseSensitive: Boolean = false): xojoarray<xojostring> {
        // Return an array temporary array if our string is empty
        val strArray = xojoarray <xojostring>( "".invoke())
        if (this.StringValue == "") {
            return strArray
        }

        // Check if we are looking for individual characters
        if (delimiter == "".invoke()) {
            var chars = this.StringValue.split(delimiter.toString())

            // This split return leading and trailing empty strings, so
            // we need to take them off
            chars = chars.drop(1).dropLast(1)
            chars.forEach {
                strArray.add(xojostring(it))
            }
           return strArray
        }

        // Check if we are case sensitive
        if (caseSensitive) {
            this.StringValue.split(delimiter.toString()).forEach {
                strArray.add(xojostring(it))
            }
        } else {
            // The delimiter is escaped so that it is matched literally, and (?i) makes the match
            // case-insensitive. A limit of 0 keeps empty fields, so "aXbxc" split on "x" gives
            // "a", "b", "c", and "a,,b" gives three fields.
            val newDelim = Regex.escape(delimiter.toString())
            val regExPattern = Regex("(?i)$newDelim")

            regExPattern.split(this.StringValue, 0).forEach {
                strArray.add(xojostring(it))
            }
        }

        return strArray
    }

    fun titlecase(locale: locale? =null): xojostring {
        val lc = if (locale ==null) {
            // The text is lowercased first, then the first character of each space-separated word
            // is title-cased. "hELLO wORLD" becomes "Hello World". Runs of spaces survive as empty
            // words.
            this.StringValue.lowercase(Locale.ROOT)
        } else {
            this.StringValue.lowercase(locale.GetLocale())
        }

        return when {
            locale == null -> xojostring(lc.split(" ")
                .joinToString(" ") { s ->
                    if (s.length > 0) s[0]
                        .let {
                            if (Character.isLowerCase(
                                    it
                                )
                            ) it.titlecase(Locale.getDefault()) else it.toString()
                        } + s.substring(1) else s
                })

            else -> xojostring(lc.split(" ")
                .joinToString(" ") { s ->
                    if (s.length > 0) s[0]
                        .titlecase(locale.GetLocale()) + s.substring(1) else s
                })
        }
    }

    fun trim(vararg chars: xojostring): xojostring {
        when {
            // Only the first character of each argument is used, and an empty argument makes
            // first() throw NoSuchElementException.
            chars.isNotEmpty() ->  return xojostring(this.StringValue.trim(*(chars.map { it.StringValue.first() }.toCharArray())))
            else -> return xojostring(this.StringValue.trim().toString())
        }
    }

    fun trimleft(vararg chars: xojostring): xojostring {
        when {
            chars.isNotEmpty() ->  return xojostring(this.StringValue.trimStart(*(chars.map { it.StringValue.first() }.toCharArray())))
            else -> return xojostring(this.StringValue.trimStart().toString())
        }
    }

    fun trimright(vararg chars: xojostring): xojostring {
        when {
            chars.isNotEmpty() ->  return xojostring(this.StringValue.trimEnd(*(chars.map { it.StringValue.first() }.toCharArray())))
            else -> return xojostring(this.StringValue.trimEnd().toString())
        }
    }

    fun uppercase(locale: locale?=null): xojostring {
        return when {
            locale == null -> xojostring(this.StringValue.uppercase(Locale.ROOT))
            else -> xojostring(this.StringValue.uppercase(locale.GetLocale()))
        }
    }

    fun _val():xojonumber {
        return todouble(true)
    }

    fun toboolean(): Boolean {
        return (this.lowercase() == "true".invoke() || this == "1".invoke())
    }

    fun todouble(isVal:Boolean = false,): xojonumber {
        try {
            return xojonumber(this.StringValue.toDouble(), _doubletype)
        } catch (e: NumberFormatException) {
        }

        // Check for manually typed hex, binary or octal
        if ((this.StringValue.take(2) == "&h") || (this.StringValue.take(2) == "&b") || (this.StringValue.take(2) == "&o")) {
            // Pass to Variant to parse for us
            val v = xojovariant(this)
            return xojonumber(v.integervalue(), _doubletype)
        }

        // The value is parsed as a string, character by character according to the following rules:
        //
        // - The entire string is allowed to be blank
        // - Characters 0 through 9
        // - A single instance of the decimal character defined by the locale
        // - The - character must be the beginning of the string
        // - Parsing stops at the first character not allowed above

        var newString:String?
        // If the user does not explicitly call "val" on the string, we remove
        // any digit grouping characters from the string
        if (!isVal) {
            // Grouping separators are removed case-insensitively before scanning.
            val groupSeparator = locale.current().groupingseparator.StringValue
            newString = this.StringValue.replace(groupSeparator, "", true)
        } else {
            newString = this.StringValue
        }

        // If the user calls "val" on the string, we assume it's a US-English formatted
        // double

        // If the user does not call "val" on the string, we always
        // assume the current locale is used
        val decimalSeparator = if (isVal) "." else locale.current().decimalseparator.StringValue

        // The number of the position we are at in the string
        var pos = 1

        // Did we see a decimal character in the string?
        var decimalFound = false
        // The value to return
        var cleanString = ""

        // Get the first character. This helps us know if we are starting with a negative number, zero, or any other positive number.
        var firstChar = newString.take(1)

        // Based on our rules, if firstChar is a number or "-", then ignore
        // it and start processing at one character later. If we have a numeric
        // character or a negative sign, then use it to start the string
        // we might return.
        if (TextUtils.isDigitsOnly(firstChar) || (firstChar == "-")) {
            cleanString = firstChar
        }
        // If this is a decimal point use it to start the string
        if (firstChar == decimalSeparator) {
            cleanString = decimalSeparator
            decimalFound = true
        }

        // Start iterating our string
        var stopProcessing = false;
        // Scanning starts at index 1 because the first character was judged above. When the loop
        // stops, pos is the index of the first rejected character, so take(pos) keeps everything
        // before it. "12.5abc" stops at 4 and yields "12.5". An empty string, or a lone "-",
        // leaves nothing parseable and yields 0.
        while (!stopProcessing && (pos <= newString.length - 1)) {

            // Go over every character starting at position 1 from our string.
            // If it is a number, ignore and continue
            // If it is a decimal, ignore and continue

            val currentString: String = newString.substring(pos, pos+1)
            if (TextUtils.isDigitsOnly(currentString)) {
                // Digits are accepted
            } else if ((currentString == decimalSeparator) && !decimalFound) {
                decimalFound = true
            } else if ((currentString == decimalSeparator) && decimalFound) {
                stopProcessing = true
            } else {
                stopProcessing = true
            }

            if (!stopProcessing) {
                pos++
            }
        }

        cleanString = newString.take(pos).replace(decimalSeparator, ".")

        try {
            return xojonumber(cleanString.toDouble(), _doubletype)
        } catch (e: NumberFormatException) {
            return xojonumber(0.0, _doubletype)
        }
    }

    fun toint64():xojonumber {
        // TODO - Need to handle properly
        return  xojonumber._parseclong(xojostring(this).trimleft())
    }

    fun tointeger() : xojonumber {

        try {
            // toLong accepts a leading sign but no surrounding whitespace. Anything else falls
            // through to the prefix and manual scans.
            val lng = this.StringValue.toLong()
            return xojonumber(lng, _integertype)
        } catch (e: NumberFormatException) {
        }

        // Check for manually typed hex, binary or octal
        if ((this.StringValue.take(2) == "&h") || (this.StringValue.take(2) == "&b") || (this.StringValue.take(2) == "&o")) {
            // Pass to Variant to parse for us
            val v = xojovariant(this)
            return v.integervalue()
        }

        // The value is parsed as a string, character by character according to the following rules:
        // The leading character is allowed to be blank or -.
        // Characters 0 through 9 are processed.
        // An empty string is parsed as 0.

        // So we first try the basic "toLong" call on the string. If that fails, then
        // we run through each character and only remove the ones until we run into
        // a non-numerical character.
        if ((this.StringValue.take(1) == "-") || (TextUtils.isDigitsOnly(this.StringValue.take(1)))) {
            var cleanString = this.StringValue.take(1)
            var pos = 2

            // Process only upto the first invalid character
            while (TextUtils.isDigitsOnly(this.StringValue.take(pos).drop(1)) && (pos <= this.StringValue.length)) {
                pos++
            }

            cleanString = this.StringValue.take(pos - 1)
            try {
                val ret = cleanString.toLong()
                return xojonumber(ret, _integertype)
            } catch (e: NumberFormatException) {
                return  xojonumber(0, _integertype)
            }
        }

        // Return zero if we cannot handle the value
        return  xojonumber(0, _integertype)
    }

    fun toByteArray(): ByteArray {
        // A null or none encoding falls back to ISO-8859-1, one byte per character.
        var cs = if (this.encoding() != null) this.encoding()!!.charset else Charsets.ISO_8859_1
        return this.StringValue.toByteArray(cs)
    }
}
