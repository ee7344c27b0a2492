/*
 * Gathers string, encoding, JSON, type and math helpers under the single object xojo, so callers
 * can write xojo.name(...). Every function in it only passes its arguments on to the top-level
 * function of the same name in com.privora.android and returns that result. Behavior, handling of
 * defaults and errors therefore all come from those top-level functions. The nested
 * comparisonoptions enum stores the two string comparison modes as numbers and can be rebuilt from
 * a number through its companion invoke.
 */
package com.privora.android

import com.privora.android.introspection.typeinfo

import kotlin.reflect.KClass

object xojo {
    fun asc(value: xojostring): xojonumber
    { return com.privora.android.asc(value) }
    fun chr(value: xojonumber): xojostring
    { return com.privora.android.chr(value) }
    fun decodeurlcomponent(value: xojostring, enc: textencoding? = null): xojostring
    { return com.privora.android.decodeurlcomponent(value, enc) }
    fun encodeurlcomponent(urlValue: xojostring): xojostring
    { return com.privora.android.encodeurlcomponent(urlValue) }
    fun decodebase64(value: xojostring, enc: textencoding? = null): xojostring
    { return com.privora.android.decodebase64(value, enc) }
    fun encoding(value: xojostring): textencoding?
    { return com.privora.android.encoding(value) }
    /**
     * Kotlin evaluates the default lineWrap again on each call that omits it, and passes it on
     * exactly like an explicit value.
     */
    fun encodebase64(value: xojostring, lineWrap: xojonumber = invoke(76)): xojostring
    { return com.privora.android.encodebase64(value, lineWrap) }
    fun decodehex(hex: xojostring ): memoryblock {
        return com.privora.android.decodehex(hex)
    }
    /**
     * This overload takes nullable raw bytes and the next one takes a string; Kotlin picks between
     * them by the argument's static type.
     */
    fun encodehex(bytes: memoryblock?, insertSpaces: Boolean = false): xojostring
    { return com.privora.android.encodehex(bytes, insertSpaces) }
    fun encodehex(value: xojostring, insertSpaces: Boolean = false): xojostring
    { return com.privora.android.encodehex(value, insertSpaces) }
    fun vartype(value: xojovariant): xojonumber
    { return com.privora.android.vartype(value) }
    fun gettypeinfo(cls: KClass<*>): typeinfo?
    { return com.privora.android.gettypeinfo(cls) }
    fun format(num: xojonumber, spec: xojostring): xojostring
    { return com.privora.android.format(num, spec) }
    fun messagebox(message: xojostring)
    { return com.privora.android.messagebox(message) }
    /**
     * A call with only a value resolves to this overload, because expanded has a default and the
     * options overload has none.
     */
    fun generatejson(value: Any?, expanded: Boolean = false): xojostring
    { return com.privora.android.generatejson(value, expanded) }
    fun generatejson(value: Any?, options: jsonoptions?): xojostring
    { return com.privora.android.generatejson(value, options) }
    fun parsejson(jsonText: xojostring): xojovariant
    { return com.privora.android.parsejson(jsonText) }
    fun abs(value: xojonumber): xojonumber
    { return com.privora.android.abs(value) }
    fun acos(value: xojonumber): xojonumber
    { return com.privora.android.acos(value) }
    fun asin(value: xojonumber): xojonumber
    { return com.privora.android.asin(value) }
    fun atan(value: xojonumber): xojonumber
    { return com.privora.android.atan(value) }
    fun atan2(y: xojonumber, x: xojonumber): xojonumber
    { return com.privora.android.atan2(y, x) }
    fun bin(value: xojonumber): xojostring
    { return com.privora.android.bin(value) }
    fun cdbl(value: xojostring): xojonumber
    { return com.privora.android.cdbl(value) }
    fun ceiling(value: xojonumber): xojonumber
    { return com.privora.android.ceiling(value) }
    fun clong(value: xojostring): xojonumber
    { return com.privora.android.clong(value) }
    fun cos(value: xojonumber): xojonumber
    { return com.privora.android.cos(value) }
    fun exp(value: xojonumber): xojonumber
    { return com.privora.android.exp(value) }
    fun floor(value: xojonumber): xojonumber
    { return com.privora.android.floor(value) }
    fun hex(value: xojonumber): xojostring
    { return com.privora.android.hex(value) }
    fun isnumeric(value: xojovariant): Boolean
    { return com.privora.android.isnumeric(value) }
    /**
     * The vararg array is spread with * so the callee receives the same numbers through its own
     * vararg; a call with no numbers passes on an empty array.
     */
    fun max(vararg nums: xojonumber): xojonumber
    { return com.privora.android.max(*nums) }
    fun min(vararg nums: xojonumber): xojonumber
    { return com.privora.android.min(*nums) }
    fun oct(value: xojonumber): xojostring
    { return com.privora.android.oct(value) }
    fun pow(value: xojonumber, power: xojonumber): xojonumber
    { return com.privora.android.pow(value, power) }
    fun rnd(): xojonumber
    { return com.privora.android.rnd() }
    fun round(value: xojonumber): xojonumber
    { return com.privora.android.round(value) }
    fun sign(value: xojonumber): xojonumber
    { return com.privora.android.sign(value) }
    fun sin(value: xojonumber): xojonumber
    { return com.privora.android.sin(value) }
    fun sqrt(value: xojonumber): xojonumber
    { return com.privora.android.sqrt(value) }
    fun tan(value: xojonumber): xojonumber
    { return com.privora.android.tan(value) }
    fun str(value: xojonumber, format: xojostring = invoke("")): xojostring
    { return com.privora.android.str(value, format) }
    fun _val(value: xojostring): xojonumber
    { return com.privora.android._val(value) }

    fun endofline(): xojostring {
        return com.privora.android.endofline()
    }

    /**
     * Gives each comparison mode a number and implements _EnumInteger, so code that works on that
     * interface can read the number through IntegerValue.
     */
    enum class comparisonoptions(val value: xojonumber) : _EnumInteger  {
        casesensitive(com.privora.android.invoke(1)),
        caseinsensitive(com.privora.android.invoke(0));

        companion object {
            /**
             * Returns the first constant whose value is == to the argument; entries.first throws
             * NoSuchElementException when no constant matches.
             */
            operator fun invoke(value: xojonumber): comparisonoptions {
                return entries.first { it.value == value }
            }
        }

        override fun IntegerValue(): xojonumber {
            return value
        }
    }
}
