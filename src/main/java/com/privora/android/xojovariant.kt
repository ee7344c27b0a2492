/*
 * Wraps one value of any type and converts it on demand into strings, integers, doubles, currency,
 * booleans, colors and date-times. Each conversion getter checks the runtime type of VariantValue
 * with a when. It then converts the value, returns a default for null, or throws
 * typemismatchexception. The function forms and the narrower getters only forward to a few core
 * getters. The arithmetic operators switch on a xojonumber's numType (integer, double or currency)
 * and run the matching conversion on both operands, so one operand's kind sets the result's kind.
 * The type property maps the held value onto the companion's numeric type codes.
 */
package com.privora.android

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Locale

import kotlin.math.pow
import kotlin.reflect.KFunction

@Suppress("unused", "UNUSED_PARAMETER")
class xojovariant {
    /**
     * This is the only state. Most members copy it into a local first, because Kotlin cannot
     * smart-cast a mutable property inside the when branches.
     */
    var VariantValue: Any? = null

    /**
     * Unwraps one level, so xojovariant(xojovariant(5)) holds 5 itself rather than a nested
     * wrapper.
     */
    constructor(value: Any?) {
        VariantValue = if (value is xojovariant) value.VariantValue else value
    }
    /**
     * Leaves VariantValue null, which most conversion getters turn into a default value instead of
     * throwing.
     */
    constructor()

    /**
     * Kotlin's toString on a null receiver returns the text "null", so an empty variant prints as
     * that.
     */
    override fun toString(): String {
        return VariantValue.toString()
    }

    val variantvalue: Any?
        get() = VariantValue

    /**
     * Each access builds a new wrapper that refers to the same held object. Reassigning the new
     * wrapper's value does not affect this one.
     */
    val valueasvariant: xojovariant
        get() = xojovariant(VariantValue)

    /**
     * A null value returns the literal text "null" rather than throwing.
     */
    fun classname(): String {
        val value = VariantValue
        if (value==null) {
            return "null"
        }
        // Derived from the value's toString, e.g. "com.privora.android.foo@1a2b" gives "foo", and the
        // next step makes it "Foo". A class that overrides toString yields whatever that text
        // holds before any "@".
        val s = value.toString().substringBefore("@").substringAfterLast(".")
        // Only the first character is title-cased and the rest is kept. An empty result, for
        // example from text that starts with "@", is returned unchanged.
        return if (s.isNotEmpty()) {
            val r = s[0]
            val replacement = if (Character.isLowerCase(r)) r.titlecase(Locale.ROOT) else r.toString()
            replacement + s.substring(1)
        } else {
            s
        }
    }

    @Throws(unsupportedoperationexception::class)
    fun asnumber(): xojonumber {
        val varValue = VariantValue
        if (varValue is xojonumber) {
            return varValue
        }
        throw unsupportedoperationexception()
    }
    /**
     * Checks xojostring before String, and other types are converted through their own tostring
     * helpers. Null maps to invoke(""), and any type not listed throws.
     */
    val stringvalue: xojostring
        get() {
            val value = VariantValue
            
            return when (value) {
                is xojostring -> value
                is String -> return xojostring(value)
                is Boolean -> value.tostring()
                is Int -> value.tostring()
                is datetime -> xojostring(value.tostring())
                is xojonumber -> xojostring(value.tostring().convertencoding(encodings.ascii))
                null -> invoke("")
                
                else -> {
                    throw typemismatchexception("$value cannot be converted to a String.")
                }
            }
        }

 
    /**
     * These getters, like the P, W and CFString forms below, return exactly what stringvalue
     * returns; no per-format conversion is applied here.
     */
    val cstringvalue: xojostring
        get() {
            return stringvalue
        }

    val pstringvalue: xojostring
        get() {
            return stringvalue
        }

    val wstringvalue: xojostring
        get() {
            return stringvalue
        }

    val cfstringrefvalue: xojostring
        get() {
            return stringvalue
        }

    /**
     * Builds a debug line made of type() followed by a space and a short text form of the value.
     */
    fun DebugValue(): String {
        val value = VariantValue
        
        val returnValue: xojostring = when (value) {
            is xojostring -> value
            is Boolean -> if (value) invoke("true") else invoke("false")
            is Int -> value.tostring()
            is xojonumber -> value.tostring()
            null -> invoke("Nil")
            is xojoarray<*> -> {
                invoke("array")
            }
            else -> {
                // Strips the app's package prefix and this library's package prefix, then drops
                // everything from "@" on. For example, "com.privora.android.Foo@1a2b" becomes
                // "Foo".
                val pkg = mobileapplication.appContext().packageName + "."
                invoke(value.toString().replace(pkg, "").replace("com.privora.android.", "").split("@")[0])
            }
        }

        return this.type().tostring().toString() + " " + returnValue
    }

    /**
     * Returns the raw held object with no conversion.
     */
    fun DebugObjectValue() : Any? {
        return VariantValue
    }

    fun stringvalue(): xojostring {
        return this.stringvalue
    }

    val integervalue: xojonumber
        get() {
            val value = VariantValue

            return when (value) {
                is xojostring -> {
                    // The prefix test is case-sensitive, so "&hFF" is parsed as hex from the text
                    // after the prefix, while "&HFF" falls through to tointeger.
                    return when (value.toString().take(2)) {
                        "&b" -> xojonumber.frombinary(value.middle(invoke(2)))
                        "&o" -> xojonumber.fromoctal(value.middle(invoke(2)))
                        "&h" -> xojonumber.fromhex(value.middle(invoke(2)))
                        else -> value.tointeger()
                    }
                }
                is Int -> value.tointeger()
                is Boolean -> if (value) invoke(1) else invoke(0)
                is xojonumber -> xojonumber(value.toLong())
                is _EnumInteger -> value.IntegerValue()
                // An empty variant counts as 0. A Boolean becomes 1 or 0, and an enum gives its
                // IntegerValue.
                null -> invoke(0)
                else -> throw typemismatchexception("$value cannot be converted to an Integer.")
            }
        }

    fun integervalue(): xojonumber {
        return integervalue
    }
                                                
    /**
     * The int32, uint32, int64 and uint64 getters all return integervalue unchanged. No range
     * clamping or sign conversion happens, so a uint32value read of -1 stays -1.
     */
    val int32value: xojonumber
        get() = integervalue

    fun int32value() : xojonumber {
        return int32value
    }
                                                
    val uint32value: xojonumber
        get() = integervalue

    fun uint32value(): xojonumber {
        return uint32value
    }

    val int64value: xojonumber
        get() = integervalue

    fun int64value(): xojonumber {
        return int64value
    }

    val uint64value: xojonumber
        get() {
            return integervalue
        }

    fun uint64value() : xojonumber {
        return uint64value
    }
                        
    val doublevalue: xojonumber
        get() {
            val value = VariantValue

            // Only numbers, strings and null are accepted. A Boolean or an Int color throws here,
            // although integervalue accepts both.
            return when (value) {
                is xojonumber -> xojonumber(value.toDouble())
                is xojostring -> value.todouble()
                null -> invoke(0.0)
                else -> throw typemismatchexception("$value cannot be converted to a Double.")
            }
        }

    fun doublevalue() : xojonumber {
        return doublevalue
    }
    
    /**
     * Returns doublevalue as is; nothing is narrowed to single precision.
     */
    val singlevalue: xojonumber
        get() {
            return doublevalue
        }

    fun singlevalue(): xojonumber {
        return doublevalue()
    }

    val currencyvalue: xojonumber
        get() {
            val value = VariantValue
            // A number is carried over as its BigDecimal form. A string is parsed with the
            // BigDecimal constructor, so "12.50" keeps scale 2 and "1e3" is accepted.
            return when (value) {
                is xojonumber -> xojonumber(value.toBigNum())
                is xojostring -> {
                    try {
                        xojonumber(BigDecimal(value.toString()))
                    }
                    catch (e : NumberFormatException) {
                        // Unparseable text gives a currency zero instead of throwing, unlike
                        // doublevalue and integervalue.
                        xojonumber(0.0, _currencytype)
                    }
                }
                null -> xojonumber(0, _currencytype)
                else -> {
                    throw typemismatchexception("$value cannot be converted to a Currency.")
                }
            }
        }

    fun currencyvalue() : xojonumber {
        return currencyvalue
    }

    val booleanvalue: Boolean
        get() {
            val value = VariantValue

            // A string is true only if its lowercase form is "true" or it is exactly "1", so "yes"
            // and " 1" give false. A number is true when toInt is nonzero, and an Int color
            // throws.
            return when (value) {
                is Boolean -> value
                is xojostring -> (value.lowercase() == invoke("true")) || (value == invoke("1"))
                is xojonumber -> value.toInt() != 0
                null -> false
                else -> {
                throw typemismatchexception("$value cannot be converted to a Boolean.")
                }
            }
        }

    fun booleanvalue(): Boolean {
        return booleanvalue
    }
                                                
    val colorvalue: Int
        get() {
            val value = VariantValue
            // Colors are held as plain Int. Text is parsed through Int.fromstring, and null gives
            // Int.black.
            return when (value) {
                is Int -> value
                is xojostring -> Int.fromstring(value)
                null -> Int.black
                else -> {
                    throw typemismatchexception("$value cannot be converted to a Color.")
                }
            }
        }
    fun colorvalue(): Int {
        return colorvalue
    }

    val datetimevalue: datetime?
        get() {
            val v = VariantValue
            // Unlike the other getters, an unsupported type, including null, returns null rather
            // than throwing.
            return when (v) {
                is datetime -> v
                is xojostring -> datetime.fromstring(v)
                is xojonumber -> datetime(v)
                else -> null
            }
        }

    fun datetimevalue() : datetime? {
        return datetimevalue
    }

    val objectvalue: Any?
        get() {
            return VariantValue
        }

    fun objectvalue() : Any? {
        return objectvalue
    }
                                                
    val hash: xojonumber
        get() {
            val vv = VariantValue

            // Currency uses the BigDecimal hash, which depends on scale, so 1.0 and 1.00 hash
            // differently. Kotlin's hashCode on a null receiver gives 0.
            val h = when(vv) {
                is xojonumber -> if (vv.numType == xojonumber.numtypes.currency) vv.bigNum.hashCode() else vv.num.hashCode() shl 16
                is xojostring -> vv.toString().hashCode()
                else -> vv.hashCode()
            }
            // Reinterprets the 32-bit hash as unsigned, so the result is in the range 0 to
            // 4294967295. For example, a hash of -1 becomes 4294967295.
            return xojonumber(h.toUInt().toLong(), _integertype)
        }

                           
    val isnull: Boolean
        get() {
            val v = VariantValue
            return v == null
        }

                                    
    val isnumeric: Boolean
        get() {
            val o = VariantValue
            return when (o) {
                is xojonumber -> true
                is xojostring -> {
                    return try {
                        VariantValue.toString().toDouble()
                        true
                    } catch(e : NumberFormatException) {
                        false
                    }
                }
                is _EnumInteger -> return true
                else -> return false
            }
        }
                                                
    val isarray: Boolean
        get() {
            // Only xojoarray counts; an ArrayList returns false even though type reports it as
            // typearray.
            val v = VariantValue ?: return false
            return v is xojoarray<*>
        }
                                                
    val arrayelementtype: xojonumber
        get() {
            var v = VariantValue

            // Walks down nested arrays by their first element and stops at the innermost array
            // whose first element is not an array, or at an empty array. That array's arraytype is
            // returned. For an array of arrays of strings, this is the inner array's arraytype.
            while (v is xojoarray<*>) {
                if (v.size <= 0) return v.arraytype()
                val v0 = v[0]
                if (v0 !is xojoarray<*>) return v.arraytype()
                v = v0
            }

            // Any value that is not an array gives -1.
            return -invoke(1)
        }
    val type: xojonumber
        get() {
            val value = VariantValue
            // Boolean is checked before Int, and every Int is reported as a color. An integer
            // xojonumber and an enum both report typeint64, not typeinteger.
            return when (value) {
                is xojostring -> typestring
                null -> typenil
                is Boolean -> typeboolean
                is Int -> typecolor
                is xojonumber -> when (value.numType) {
                        xojonumber.numtypes.integer -> typeint64
                        xojonumber.numtypes.double -> typedouble
                        xojonumber.numtypes.currency -> typecurrency
                    }
                is datetime -> typedatetime
                is xojoarray<*> -> invoke(4096) or arrayelementtype()
                is ArrayList<*> -> typearray
                is KFunction<*> -> typedelegate
                is _EnumInteger -> typeint64
                is _Structure -> typestructure
                else -> typeobject
            }
        }

    /**
     * The remAssign overloads lock on this instance, but the getters read VariantValue without
     * locking.
     */
    @Synchronized
    fun remAssign(value: xojostring) {
        VariantValue = value
    }
    @Synchronized
    fun remAssign(value: xojonumber) {
        VariantValue = value
    }
    @Synchronized
    fun remAssign(value: xojovariant) {
        // Copies the inner value, so assigning a variant does not nest one wrapper inside another.
        VariantValue = value.VariantValue
    }
    @Synchronized
    fun remAssign(value: Any?) {
        VariantValue = value
    }
                                
    operator fun compareTo(value: Any): Int {
        val varValue = VariantValue

        // A variant argument is unwrapped first. The argument itself is non-null, so compareValue
        // can only become null when it came from an empty variant.
        var compareValue: Any? = value
        if (compareValue is xojovariant) compareValue = compareValue.VariantValue

        // An empty variant is equal only to another empty one and otherwise compares as 1. A
        // number compares as 1 against any non-number, and a string as -1 against any non-string.
        // Any other type compares by hash codes.
        return when(varValue) {
            null -> if (compareValue == null) 0 else 1
            is xojonumber -> if (compareValue is xojonumber) varValue.compareTo(compareValue) else 1
            is xojostring -> if (compareValue is xojostring) varValue.compareTo(compareValue) else -1
            else -> varValue.hashCode().compareTo(compareValue.hashCode())
        }
    }
                                
    override fun equals(other: Any?) : Boolean {
        val varValue = VariantValue

        // A null value equals only a null argument or a variant that also holds null.
        if (varValue == null) {
            if (other is xojovariant) {
                return other.VariantValue == null
            }
            return other == null
        }
        if (varValue is xojonumber) {
            if (other is xojonumber) return varValue == other
             if (other is xojovariant) {
                 val otherValue = other.VariantValue
                 if (otherValue is xojonumber) {
                     return varValue == otherValue
                 }
                 return false
            }
            return false
        }
        if (varValue is xojostring) {
            if (other is xojostring) return varValue == other
            // The other variant goes through stringvalue. A string variant can therefore equal a
            // number variant whose text form matches, while a typemismatchexception from that
            // conversion counts as not equal.
            if (other is xojovariant) {
                return try {
                    val otherValue = other.stringvalue
                    varValue == otherValue
                } catch (_ : typemismatchexception) {
                    false
                }
            }
            return false
        }
        if (varValue is Boolean) {
            if (other is xojovariant) {
                // The other side goes through booleanvalue, so true equals a variant holding "1".
                // A value that booleanvalue rejects throws here instead of returning false.
                return varValue == other.booleanvalue
            }
            return varValue == xojovariant(other).booleanvalue
        }
        if (varValue is Int) {
            if (other is xojovariant) {
                // The other side is converted through colorvalue, so a color equals a variant
                // holding text that Int.fromstring parses to the same Int.
                return varValue==other.colorvalue
            }
            return varValue == xojovariant(other).colorvalue
        }
        // The hash comparison is reached only when the argument is a variant; any other type
        // causes the ClassCastException and returns false.
        try {
            other ?: return false
            other as xojovariant
            return varValue.hashCode() == other.VariantValue.hashCode()
        } catch (e: ClassCastException) {
            return false
        }
    }

    // Variants holding equal values of the same type share a hash, so they work as set members
    // and map keys.
    override fun hashCode(): Int = VariantValue?.hashCode() ?: 0
    
    /**
     * A null operand on either side throws nilobjectexception.
     */
    operator fun plus(value : xojovariant?) : xojovariant {
        value ?: throw nilobjectexception()

        val varValue = VariantValue
        
        if (varValue == null) {
            throw nilobjectexception()
        }
        if (varValue is xojostring) {
            // With a string on the left, the right side is converted by its stringvalue and
            // appended.
            return xojovariant(stringvalue() + value.stringvalue)
        }
        
        if (varValue is xojonumber) {
            // The left value's numType picks the conversion for both sides. For example, an
            // integer 2 plus a variant holding "3" runs integervalue on "3" and gives an integer
            // 5.
            return when (varValue.numType) {
                xojonumber.numtypes.integer -> xojovariant(xojonumber(integervalue() + value.integervalue(), _integertype))
                xojonumber.numtypes.double ->
                    xojovariant(xojonumber(doublevalue() + value.doublevalue(), _doubletype))
                xojonumber.numtypes.currency -> xojovariant(xojonumber(currencyvalue().toBigNum() + value.currencyvalue().toBigNum()))
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant addition operator.")
    }

    operator fun plus(value : xojonumber) : xojonumber {
        // An empty variant returns the argument itself.
        val v = VariantValue ?: return value
        if (v !is xojonumber) {
            throw typemismatchexception("$value cannot be used with the Variant addition operator.")
        }
        // Here the argument's numType picks the result kind. For example, a held integer 2 plus a
        // double 0.5 adds doublevalue 2.0 to 0.5 and gives a double 2.5.
        return when (value.numType) {
            xojonumber.numtypes.integer -> xojonumber(integervalue()+value, _integertype)
            xojonumber.numtypes.double -> xojonumber(doublevalue()+value, _doubletype)
            xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum()+value.toBigNum())
        }
    }
    operator fun plus(value : xojostring) : xojostring {
        val varValue = VariantValue 
        if (varValue == null) {
            return value
        }
        if (varValue is xojostring) {
            return varValue + value
        }
        // A number on the left parses the text as the same kind and returns the sum as text. So a
        // held 2 plus "3" gives the text of 5, not "23".
        if (varValue is xojonumber) {
            return when (varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(integervalue()+value.tointeger(), _integertype).tostring()
                xojonumber.numtypes.double -> xojonumber(doublevalue()+value.todouble(), _doubletype).tostring()
                xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum()+value.todouble().toDouble().toBigDecimal()).tostring()
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant addition operator.")
    }
        
    operator fun minus(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        if (varValue == null) {
            throw nilobjectexception()
        }

        if (varValue is xojonumber) {
            if (value == null) {
                throw nilobjectexception()
            }
            // The left value's numType decides the kind, and the right variant is converted to
            // match.
            return when(varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(integervalue() - value.integervalue(), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue() - value.doublevalue(), _doubletype)
                xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum() - value.currencyvalue().toBigNum())
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant subtraction operator.")
    }
    operator fun minus(value: xojonumber) : xojonumber {
        // An empty variant acts as zero, so the result is the negated argument.
        val v = VariantValue ?: return -value
        if (v !is xojonumber) {
            throw typemismatchexception("$value cannot be used with the Variant addition operator.")
        }
        return when(value.numType) {
            xojonumber.numtypes.integer -> xojonumber(integervalue() - value, _integertype)
            xojonumber.numtypes.double ->  xojonumber(doublevalue() - value, _doubletype)
            xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum() - value.toBigNum())
        }
    }
        
    operator fun times(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        if (varValue == null) {
            throw nilobjectexception()
        }

        if (varValue is xojonumber) {
            if (value == null) {
                throw nilobjectexception()
            }
            return when(varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(integervalue() * value.integervalue(), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue() * value.doublevalue(), _doubletype)
                xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum() * value.currencyvalue().toBigNum())
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant multiplication operator.")
    }
    operator fun times(value : xojonumber) : xojonumber {
        val v = VariantValue
        // An empty variant yields an integer 0 instead of throwing.
        if (v == null) return invoke(0)
        if (v !is xojonumber) {
            throw typemismatchexception("$value cannot be used with the Variant multiplication operator.")
        }
        return when (value.numType) {
            xojonumber.numtypes.integer ->  xojonumber(integervalue() * value, _integertype)
            xojonumber.numtypes.double -> xojonumber(doublevalue() * value, _doubletype)
            xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum() * value.toBigNum())
        }
    }
        
    operator fun div(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        if (varValue == null) {
            throw nilobjectexception()
        }

        if (varValue is xojonumber) {
            if (value == null) {
                throw nilobjectexception()
            }
            return when(varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(integervalue() / value.integervalue(), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue() / value.doublevalue(), _doubletype)
                // BigDecimal.divide with a rounding mode keeps the dividend's scale. For example,
                // 10.00 divided by 3 gives 3.33. A zero divisor throws ArithmeticException.
                xojonumber.numtypes.currency -> {
                    xojonumber(currencyvalue().toBigNum().divide(value.currencyvalue().toBigNum(), RoundingMode.HALF_EVEN))
                }
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant division operator.")
    }
    operator fun div(value : xojonumber) : xojonumber {
        val v = VariantValue
        // An empty variant yields 0.0 instead of throwing.
        if (v == null) return invoke(0.0)
        if (v !is xojonumber) {
            throw typemismatchexception("$value cannot be used with the Variant division operator.")
        }
        return when (value.numType) {
            xojonumber.numtypes.integer -> xojonumber(integervalue() / value, _integertype)
            xojonumber.numtypes.double -> xojonumber(doublevalue() / value, _doubletype)
            xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum().divide(value.toBigNum(), RoundingMode.HALF_EVEN))
        }
    }
        
    infix fun intdiv(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        if (varValue == null) {
            throw nilobjectexception()
        }

        if (varValue is xojonumber) {
            if (value == null) {
                throw nilobjectexception()
            }
            // The result of every branch is rebuilt as an integer-typed number. The currency
            // branch first divides at the dividend's scale with HALF_EVEN rounding.
            return when(varValue.numType ) {
                xojonumber.numtypes.integer -> xojonumber(integervalue() / value.integervalue(), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue() / value.doublevalue(), _integertype)
                xojonumber.numtypes.currency -> xojonumber(xojonumber(currencyvalue().toBigNum().divide(value.currencyvalue().toBigNum(), RoundingMode.HALF_EVEN)), _integertype)
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant integer division operator.")
    }
    infix fun intdiv(value : xojonumber) : xojonumber {
        val v = VariantValue
        // An empty variant yields 0.
        if (v == null) return invoke(0)
        if (v !is xojonumber) {
            throw typemismatchexception("$value cannot be used with the Variant integer division operator.")
        }
        return when (value.numType) {
            xojonumber.numtypes.integer -> xojonumber(integervalue() / value, _integertype)
            xojonumber.numtypes.double -> xojonumber(doublevalue() / value, _integertype)
            xojonumber.numtypes.currency -> xojonumber(xojonumber(currencyvalue().toBigNum().divide(value.toBigNum(), RoundingMode.HALF_EVEN)), _integertype)
        }
    }
        
    infix fun mod(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        if (varValue == null) {
            throw nilobjectexception()
        }

        if (varValue is xojonumber) {
            if (value == null) {
                throw nilobjectexception()
            }
            return when(varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(integervalue() % value.integervalue(), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue() % value.doublevalue(), _integertype)
                xojonumber.numtypes.currency -> {
                    // BigDecimal.remainder takes the sign of the dividend, so -7.5 mod 2 gives
                    // -1.5.
                    val c = currencyvalue().toBigNum().remainder(value.currencyvalue().toBigNum())
                    xojonumber(xojonumber(c))
                }
            }
        }
        throw typemismatchexception("$value cannot be used with the Variant mod operator.")
    }
    /**
     * Unlike the other mod overload, this one returns a variant, and an empty variant gives a
     * variant holding 0.
     */
    infix fun mod(value : xojonumber) : xojovariant {
        val varValue = VariantValue
        if (varValue == null) return xojovariant(invoke(0))
        if (varValue is xojonumber) {
            return when (varValue.numType) {
                xojonumber.numtypes.integer -> xojovariant(xojonumber(integervalue() % value, _integertype))
                xojonumber.numtypes.double -> xojovariant(xojonumber(doublevalue() % value, _integertype))
                xojonumber.numtypes.currency -> {
                    val c= currencyvalue().toBigNum().remainder(value.toBigNum())
                    xojovariant(xojonumber(xojonumber(c)))
                }
            }
        }        
        throw typemismatchexception("$value cannot be used with the Variant mod operator.")
    }
    
    /**
     * This overload catches a literal null argument at compile time and always throws.
     */
    @Throws(nilobjectexception::class)
    fun pow(value : Nothing?) : xojonumber { throw nilobjectexception() }
    /**
     * Power is implemented by rangeTo, so a..b on a variant also means a to the power b.
     */
    fun pow(value: xojonumber): xojonumber { return this.rangeTo(value) }
    fun pow(value : xojovariant?) : xojonumber { return this.rangeTo(value) }
                                
    operator fun rangeTo(value: xojonumber): xojonumber {
        val varValue = VariantValue
        return if (varValue is xojonumber) {
            // The exponent's numType picks the branch, and the base goes through doublevalue. For
            // example, a held 2 with an integer exponent 10 gives 2.0.pow(10) = 1024.0, stored as
            // an integer.
            return when(value.numType) {
                xojonumber.numtypes.integer -> xojonumber(doublevalue().toDouble().pow(value.toInt()), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue().toDouble().pow(value.toDouble()), _doubletype)
                // The currency power is computed in Double and converted back to BigDecimal, so it
                // has only double precision.
                xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum().toDouble().pow(value.toBigNum().toDouble()).toBigDecimal())
            }
        } else xojonumber(invoke(0.0))
    }
    operator fun rangeTo(value: xojovariant?): xojonumber {
        val varValue = VariantValue

        // A null exponent throws, but a base that is not a number still falls to 0.0.
        if (value == null) {
            throw nilobjectexception()
        }

        return if (varValue is xojonumber) {
            // The base's numType picks the branch here, and the exponent variant is converted to
            // match.
            return when(varValue.numType) {
                xojonumber.numtypes.integer -> xojonumber(doublevalue().toDouble().pow(value.integervalue().toInt()), _integertype)
                xojonumber.numtypes.double -> xojonumber(doublevalue().toDouble().pow(value.doublevalue().toDouble()), _doubletype)
                xojonumber.numtypes.currency -> xojonumber(currencyvalue().toBigNum().toDouble().pow(value.currencyvalue().toBigNum().toDouble()).toBigDecimal())
            }
        } else xojonumber(invoke(0.0))
    }
    operator fun unaryMinus() : xojonumber {
        val varValue = VariantValue
        // A value that is not a number negates to 0.0 rather than throwing.
        return if (varValue is xojonumber) -varValue else invoke(0.0)
    }
                                                
    operator fun not(): xojovariant? {
        val varValue = VariantValue
        // A numeric value yields a variant holding 0.0. Any other value negates booleanvalue, so
        // null gives true and an unsupported type throws.
        return if (varValue is xojonumber) {
            xojovariant(invoke(0.0))
        } else {
            xojovariant(!booleanvalue())
        }
    }
 
                                
    /**
     * The type property returns only some of these codes. typeint32 and typeinteger share a code,
     * so a code of 2 cannot tell them apart.
     */
    companion object {
        val typearray: xojonumber = invoke(4096)
        val typeboolean: xojonumber = invoke(11)
        val typecfstringref: xojonumber = invoke(21)
        val typecolor: xojonumber = invoke(16)
        val typecstring: xojonumber = invoke(18)
        val typecurrency: xojonumber = invoke(6)
        val typedate: xojonumber = invoke(7)
        val typedatetime: xojonumber = invoke(38)
        val typedouble: xojonumber = invoke(5)
        val typeint32: xojonumber = invoke(2)
        val typeinteger: xojonumber = invoke(2)
        val typeint64: xojonumber = invoke(3)
        val typenil: xojonumber = invoke(0)
        val typeobject: xojonumber = invoke(9)
        val typeostype: xojonumber = invoke(23)
        val typepstring: xojonumber = invoke(20)
        val typeptr: xojonumber = invoke(26)
        val typesingle: xojonumber = invoke(4)
        val typestring: xojonumber = invoke(8)
        val typestructure: xojonumber = invoke(36)
        val typetext: xojonumber = invoke(37)
        val typewstring: xojonumber = invoke(19)
        val typedelegate: xojonumber = invoke(39)
        val typewindowptr: xojonumber = invoke(22)
    }
}
