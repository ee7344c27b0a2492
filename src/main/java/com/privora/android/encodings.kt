/*
 * Holds a single, shared catalog of text encodings, each of which wraps a java.nio Charset in a
 * textencoding. Most entries are built eagerly, through Charset.forName, when the object is first
 * touched, and two are built lazily. Many entries are nullable vars with private setters, so
 * callers must check them for null. count and item work on a separate list that is filled from
 * Charset.availableCharsets on first use, getfromcode maps numeric codes onto the named entries,
 * and fromname looks a charset up by its name.
 */
package com.privora.android

import java.nio.charset.Charset

object encodings {
    /**
     * The runtime's default charset is read once, when the object initializes, so this entry does
     * not follow any later change in the default.
     */
    val systemdefault =  textencoding(Charset.defaultCharset())
    /**
     * This uses the same ISO-8859-1 charset as isolatin1 and differs from it only by the true
     * second argument to the constructor.
     */
    val none =  textencoding(Charsets.ISO_8859_1, true)
    val ascii  = textencoding(Charsets.US_ASCII)
    val isolatin1 =  textencoding(Charsets.ISO_8859_1)
    /**
     * Charset.forName throws if the runtime lacks a charset, and any such failure here stops the
     * whole object from initializing. ISO-8859-10 and ISO-8859-14 come from ICU on Android but are
     * missing from the JVM's own set, so those two are only made on first use.
     */
    val isolatin2 =  textencoding(Charset.forName("ISO-8859-2"))
    val isolatin3 =  textencoding(Charset.forName("ISO-8859-3"))
    val isolatin4 =  textencoding(Charset.forName("ISO-8859-4"))
    /**
     * In the Latin-N numbering, Latin-5 is ISO-8859-9, Latin-7 is ISO-8859-13 and Latin-9 is
     * ISO-8859-15, so the property name and the charset part number do not match.
     */
    val isolatin5 =  textencoding(Charset.forName("ISO-8859-9"))
    val isolatin6 by lazy { textencoding(Charset.forName("ISO-8859-10")) }
    val isolatin7 =  textencoding(Charset.forName("ISO-8859-13"))
    val isolatin8 by lazy { textencoding(Charset.forName("ISO-8859-14")) }
    val isolatin9 =  textencoding(Charset.forName("ISO-8859-15"))
    val isolatinarabic =  textencoding(Charset.forName("ISO-8859-6"))
    val isolatincyrillic =  textencoding(Charset.forName("ISO-8859-5"))
    val isolatingreek =  textencoding(Charset.forName("ISO-8859-7"))
    val isolatinhebrew =  textencoding(Charset.forName("ISO-8859-8"))
    val utf8 =  textencoding(Charsets.UTF_8)
    val utf16 =  textencoding(Charsets.UTF_16)
    val utf16be =  textencoding(Charsets.UTF_16BE)
    val utf16le =  textencoding(Charsets.UTF_16LE)
    val utf32 =  textencoding(Charsets.UTF_32)
    val utf32be =  textencoding(Charsets.UTF_32BE)
    val utf32le =  textencoding(Charsets.UTF_32LE)
    /**
     * windowsansi and windowslatin1 both wrap windows-1252, but each one is its own textencoding
     * instance.
     */
    val windowsansi =  textencoding(Charset.forName("windows-1252"))
    val windowsarabic =  textencoding(Charset.forName("windows-1256"))
    val windowsbalticrim =  textencoding(Charset.forName("windows-1257"))
    val windowscyrillic =  textencoding(Charset.forName("windows-1251"))
    val windowsgreek =  textencoding(Charset.forName("windows-1253"))
    val windowshebrew =  textencoding(Charset.forName("windows-1255"))
    /**
     * The private setter means only code inside this object can assign this entry, so readers
     * outside it must handle null.
     */
    var windowskoreanjohab: textencoding? = null
        private set
    val windowslatin1 =  textencoding(Charset.forName("windows-1252"))
    val windowslatin2 =  textencoding(Charset.forName("windows-1250"))
    val windowslatin5 =  textencoding(Charset.forName("windows-1254"))
    val windowsvietnamese =  textencoding(Charset.forName("windows-1258"))
    val dosarabic =  textencoding(Charset.forName("cp864"))
    val dosbalticrim =  textencoding(Charset.forName("cp775"))
    val doscanadianfrench =  textencoding(Charset.forName("cp863"))
    val doschinesesimplif =  textencoding(Charset.forName("GBK"))
    val doschinesetrad =  textencoding(Charset.forName("Big5"))
    val doscyrillic =  textencoding(Charset.forName("cp855"))
    val dosgreek =  textencoding(Charset.forName("cp737"))
    var dosgreek1: textencoding? = null
        private set
    var dosgreek2: textencoding? = null
        private set
    var doshebrew: textencoding? = null
        private set
    val dosicelandic =  textencoding(Charset.forName("cp861"))
    /**
     * dosjapanese and shiftjis both wrap Shift_JIS, as separate instances.
     */
    val dosjapanese =  textencoding(Charset.forName("Shift_JIS"))
    val doskorean =  textencoding(Charset.forName("EUC-KR"))
    val doslatin1 =  textencoding(Charset.forName("cp850"))
    val doslatin2 =  textencoding(Charset.forName("cp852"))
    val doslatinus =  textencoding(Charset.forName("cp437"))
    val dosnordic =  textencoding(Charset.forName("cp865"))
    val dosportuguese =  textencoding(Charset.forName("cp860"))
    val dosrussian =  textencoding(Charset.forName("cp866"))
    val dosthai =  textencoding(Charset.forName("TIS-620"))
    val dosturkish =  textencoding(Charset.forName("cp857"))
    val koi8_r =  textencoding(Charset.forName("KOI8-R"))
    val shiftjis =  textencoding(Charset.forName("Shift_JIS"))
    var macarabic: textencoding? = null
        private set
    var macarmenian: textencoding? = null
        private set
    var macbengali: textencoding? = null
        private set
    var macburmese: textencoding? = null
        private set
    var macceltic: textencoding? = null
        private set
    val maccentraleurroman =  textencoding(Charset.forName("MacCentralEurope"))
    var macchinesesimp: textencoding? = null
        private set
    var macchinesetrad: textencoding? = null
        private set
    var maccroatian: textencoding? = null
        private set
    val maccyrillic =  textencoding(Charset.forName("MacCyrillic"))
    var macdevanagari: textencoding? = null
        private set
    var macdingbats: textencoding? = null
        private set
    var macextarabic: textencoding? = null
        private set
    var macethiopic: textencoding? = null
        private set
    var macgaelic: textencoding? = null
        private set
    var macgeorgian: textencoding? = null
        private set
    var macgreek: textencoding? = null
        private set
    var macgujarati: textencoding? = null
        private set
    var macgurmukhi: textencoding? = null
        private set
    var machebrew: textencoding? = null
        private set
    var macicelandic: textencoding? = null
        private set
    var macjapanese: textencoding? = null
        private set
    var mackannada: textencoding? = null
        private set
    var mackhmer: textencoding? = null
        private set
    var mackorean: textencoding? = null
        private set
    var maclaotian: textencoding? = null
        private set
    var macmalayalam: textencoding? = null
        private set
    var macmongolian: textencoding? = null
        private set
    var macoriya: textencoding? = null
        private set
    val macroman =  textencoding(Charset.forName("MacRoman"))
    var macromanlatin1: textencoding? = null
        private set
    var macromanian: textencoding? = null
        private set
    var macsinhalese: textencoding? = null
        private set
    var macsymbol: textencoding? = null
        private set
    var mactamil: textencoding? = null
        private set
    var mactelugu: textencoding? = null
        private set
    var macthai: textencoding? = null
        private set
    var mactibetan: textencoding? = null
        private set
    var macturkish: textencoding? = null
        private set
    var macvietnamese: textencoding? = null
        private set
    var macukraine: textencoding? = null
        private set


    /**
     * initArray runs first, so the result is the number of charsets the runtime reports, not the
     * number of named properties above.
     */
    fun count(): xojonumber {
        initArray()
        return xojonumber(items.size(), _integertype)
    }

    /**
     * An unknown or malformed name makes Charset.forName throw instead of returning null, and each
     * successful call builds a new textencoding.
     */
    fun fromname(name: xojostring): textencoding? {
        return textencoding(Charset.forName(name.toString()))
    }

    fun getfromcode(code: xojonumber): textencoding? {
        var enc: textencoding? = null
        // For example, code 0x08000100 selects utf8, and any code not listed, such as 0x500, also
        // falls through to utf8.
        when(code.toInt()) {
            0x100 -> enc = encodings.utf16
            0x00000201 -> enc = isolatin1
            0x600 -> enc = ascii
            0x08000100 -> enc = utf8
            0x0C000100 -> enc = utf32
            0x10000100 -> enc = utf16be
            0x14000100 -> enc = utf16le
            0x18000100 -> enc = utf32be
            0x1C000100 -> enc = utf32le
            else -> enc = utf8
        }
        return enc
    }

    /**
     * The index is zero-based and counts into the list built by initArray. An
     * ArrayIndexOutOfBoundsException from the lookup is rethrown as outofboundsexception.
     */
    public fun item(index: xojonumber): textencoding?
    {
        initArray()
        try {
            return items.get(index.toInt())
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * The list is filled only while it is empty, so the first call to count or item pays the cost
     * of walking every charset, and later calls reuse the same list.
     */
    private fun initArray() {
        if (items.size() <= 0) {
            // availableCharsets returns a map sorted by canonical charset name, so item indexes
            // follow that alphabetical order.
            val availableCharsets = Charset.availableCharsets().entries
            for (mutableEntry in availableCharsets) {
                val charSet = mutableEntry.value
                items.add(textencoding(charSet))
            }
        }
    }
    /**
     * Object property initializers run in the order they are declared, so this list is created
     * after all the Charset.forName entries. It stays empty until initArray fills it.
     */
    private val items = xojoarray<textencoding>()
}
