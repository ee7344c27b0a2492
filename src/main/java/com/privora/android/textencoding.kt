/*
 * Describes a character set as an object that reports numeric identifiers, a web-style name and a
 * format number derived from its Java Charset, and can encode single code points and check whether
 * text fits. Equality and hashing follow the wrapped charset alone, and the numeric getters find a
 * match by comparing against members of encodings. Because of that, any two instances with the
 * same charset give the same base, code and format. The companion converts loosely typed values
 * into instances.
 */
package com.privora.android

import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.Arrays

@Suppress("PrivatePropertyName", "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "NestedLambdaShadowedImplicitParameter", "FunctionName", "UNCHECKED_CAST", "ClassName", "UnusedImport", "unused")
public open class textencoding(
public var charset: Charset = Charsets.UTF_8
, public val _IsNone: Boolean = false
) {
@XojoIntrospection(OrigName="Variant", OrigType="Integer", CanWrite=false)
public open val variant: xojonumber = com.privora.android.invoke(0)

/**
 * The char argument is not used: the result carries UTF-8 and _IsNone false.
 */
public constructor(c: Char) : this()


public companion object {
    
    @JvmStatic
    public fun _DebugInit() {
        val keep = 42
    }

    
    // Casts a value to this type: null raises nilobjectexception, a wrapper is unwrapped through
    // variantvalue, and any other type raises illegalcastexception.
    public operator fun invoke(tocast: Any?): textencoding {
        return if (tocast == null) throw nilobjectexception() else try {
            if (tocast is xojovariant) {
                tocast.variantvalue as textencoding
            } else {
                tocast as? textencoding ?: throw illegalcastexception()
            }
        } catch(it:NullPointerException) { throw nilobjectexception()
        } catch(it:ClassCastException) { throw illegalcastexception() }
    }


}


    
    @XojoIntrospection(OrigName="Base", OrigType="Integer", CanWrite=false)
    public open val base: xojonumber
        get() {
            // The when checks branches in order using equals, so it matches on charset. The first
            // matching branch decides the result, for example utf16be gives 0x100, and a charset
            // matched by no branch gives -1.
            return  xojonumber(when (this) {
                encodings.macroman -> 0
                encodings.machebrew -> 0x05
                encodings.macgreek -> 0x06
                encodings.maccyrillic -> 0x07
                encodings.macthai -> 0x15
                encodings.maccentraleurroman -> 0x1D
                encodings.macsymbol -> 0x21
                encodings.macdingbats -> 0x22
                encodings.macturkish -> 0x23
                encodings.maccroatian -> 0x24
                encodings.macicelandic -> 0x25
                encodings.macromanian -> 0x26
                encodings.macukraine -> 0x98
                encodings.utf8, encodings.utf16, encodings.utf32, encodings.utf16be, encodings.utf16le, encodings.utf32be, encodings.utf32le -> 0x100
                encodings.isolatin1 -> 0x201
                encodings.isolatin2 -> 0x202
                encodings.isolatin3 -> 0x203
                encodings.isolatin4 -> 0x204
                encodings.isolatincyrillic -> 0x205
                encodings.isolatinarabic -> 0x206
                encodings.isolatingreek -> 0x207
                encodings.isolatinhebrew -> 0x208
                encodings.isolatin5 -> 0x209
                encodings.isolatin6 -> 0x20a
                encodings.isolatin7 -> 0x20d
                encodings.isolatin8 -> 0x20e
                encodings.isolatin9 -> 0x20f
                encodings.doslatinus -> 0x400
                encodings.dosgreek -> 0x405
                encodings.dosbalticrim -> 0x406
                encodings.doslatin1 -> 0x410
                encodings.doslatin2 -> 0x412
                encodings.doscyrillic -> 0x413
                encodings.dosturkish -> 0x414
                encodings.dosportuguese -> 0x415
                encodings.dosicelandic -> 0x416
                encodings.doscanadianfrench -> 0x418
                encodings.dosarabic -> 0x419
                encodings.dosnordic -> 0x41a
                encodings.dosrussian -> 0x41b
                encodings.dosthai -> 0x41d
                encodings.dosjapanese -> 0x420
                encodings.doschinesesimplif -> 0x421
                encodings.doskorean -> 0x422
                encodings.doschinesetrad -> 0x423
                encodings.windowslatin1 -> 0x500
                encodings.windowsansi -> 0x500
                encodings.windowslatin2 -> 0x501
                encodings.windowscyrillic -> 0x502
                encodings.windowsgreek -> 0x503
                encodings.windowslatin5 -> 0x504
                encodings.windowshebrew -> 0x505
                encodings.windowsarabic -> 0x506
                encodings.windowsbalticrim -> 0x507
                encodings.windowsvietnamese -> 0x508
                encodings.ascii -> 0x600
                encodings.shiftjis -> 0xA01
                encodings.koi8_r -> 0xA02
                encodings.macsymbol -> 0x08
                encodings.utf8 -> 0xFF
                else -> -1
            }, _integertype)
        }
    
    @XojoIntrospection(OrigName="Code", OrigType="Integer", CanWrite=false)
    public open val code: xojonumber
        get() {
            // The Unicode forms get their own values and everything else falls back to base. For
            // example, utf16le gives 0x14000100 and isolatin1 gives base's 0x201.
            return  xojonumber(when (this) {
                encodings.ascii -> 0x600
                encodings.utf8 -> 0x8000100
                encodings.utf16 -> 0x100
                encodings.utf16be -> 0x10000100
                encodings.utf16le -> 0x14000100
                encodings.utf32 -> 0xC000100
                encodings.utf32be -> 0x18000100
                encodings.utf32le -> 0x1C000100
                else -> {
                    // Returns from the getter itself with base's result, so the outer wrapping is
                    // skipped for this case.
                    return base
                }
            }, _integertype)
        }
    
    @XojoIntrospection(OrigName="Format", OrigType="Integer", CanWrite=false)
    public open val format: xojonumber
        get() {
            // Matched by charset as in base; any charset not listed here, including ascii and
            // utf16, gives 0.
            return  xojonumber(when (this) {
                encodings.ascii, encodings.utf16 -> 0
                encodings.utf8 -> 0x02
                encodings.utf32 -> 0x03
                encodings.utf16be -> 0x04
                encodings.utf16le -> 0x05
                encodings.utf32be -> 0x06
                encodings.utf32le -> 0x07
                else -> 0
            }, _integertype)
        }
    
    @XojoIntrospection(OrigName="InternetName", OrigType="String", CanWrite=false)
    public open val internetname: xojostring
        get() {
            // Derives the name from the charset's name in steps, for example "IBM850" becomes
            // "cp850" and "x-foo" becomes "foo".
            var iName = charset.name().replace("IBM", "cp")
            // Names starting with "x-mac" are uppercased; a result beginning with "X-MAC-CE" is
            // then cut to those eight characters.
            if (iName.take(5) == "x-mac") { iName = iName.uppercase() }
            if (iName.take(8) == "X-MAC-CE") { iName = iName.take(8) }
            // The replace is case-sensitive, so it only removes a lowercase "x-".
            iName = iName.replace("x-", "")
            return xojostring(iName)
        }

    
    @XojoIntrospection(OrigName="Chr", OrigType="String")
    public open fun chr(codepoint: xojonumber): xojostring {
        // Code points above 0xFFFF become a surrogate pair, and an invalid code point makes
        // toChars throw IllegalArgumentException.
        val c = Character.toChars(codepoint.toInt())
        // Charset.encode replaces characters that the charset cannot represent with its
        // replacement bytes instead of failing.
        val encoded = charset.encode(CharBuffer.wrap(c))
        // The buffer's backing array can be longer than the encoded data, so only the bytes up to
        // limit are kept.
        val r = Arrays.copyOf(encoded.array(), encoded.limit())
        // Decodes the bytes back with the same charset and tags the string with this encoding.
        return xojostring(String(r, charset), this)
    }

    
    override public fun equals(other: Any?): Boolean {
        // A non-null value that is not this type yields a null charset, which never equals this
        // one.
        return if (other == null) charset.equals(null)
            else charset.equals((other as? textencoding)?.charset)
    }

    /**
     * Hashes the charset so that instances equal under equals share a hash.
     */
    override public fun hashCode(): Int {
        return charset.hashCode()
    }

    
    @XojoIntrospection(OrigName="IsValidData", OrigType="Boolean")
    public open fun isvaliddata(txt: xojostring): Boolean {
        val encoder = charset.newEncoder()
        // Asks a new encoder whether the whole string can be encoded in this charset.
        if (!encoder.canEncode(txt.toString())) return false
        return true
    }


    
}
