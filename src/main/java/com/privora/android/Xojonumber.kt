package com.privora.android

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.ParsePosition
import java.util.Locale

/**
 * Whole-number primitives become integer numbers, and Byte and Short widen to Long first. Float
 * becomes a double number.
 */
operator  fun Int.invoke(): xojonumber   = xojonumber(this,xojonumber.numtypes.integer)
operator  fun Long.invoke(): xojonumber   = xojonumber(this,xojonumber.numtypes.integer)
operator  fun Double.invoke(): xojonumber   = xojonumber(this,xojonumber.numtypes.double)
operator  fun Float.invoke(): xojonumber   = xojonumber(this,xojonumber.numtypes.double)
operator  fun Byte.invoke(): xojonumber   = xojonumber(this.toLong(),xojonumber.numtypes.integer)
operator  fun Short.invoke(): xojonumber   = xojonumber(this.toLong(),xojonumber.numtypes.integer)

/**
 * Every integer width, signed or unsigned, maps to the same integer numtype, so width and sign are
 * not recorded.
 */
val _integertype : xojonumber.numtypes =xojonumber.numtypes.integer
@JvmName("_integertypeCall") fun get_integertype() = _integertype // the val's own JVM getter is get_integertype()
val _int64type : xojonumber.numtypes =xojonumber.numtypes.integer
val _int32type : xojonumber.numtypes =xojonumber.numtypes.integer
val _int16type : xojonumber.numtypes =xojonumber.numtypes.integer
val _int8type : xojonumber.numtypes =xojonumber.numtypes.integer

val _uint64type : xojonumber.numtypes =xojonumber.numtypes.integer
val _uint32type : xojonumber.numtypes =xojonumber.numtypes.integer
val _uint16type : xojonumber.numtypes =xojonumber.numtypes.integer
val _uint8type : xojonumber.numtypes =xojonumber.numtypes.integer

val _bytetype : xojonumber.numtypes =xojonumber.numtypes.integer
val _shorttype : xojonumber.numtypes =xojonumber.numtypes.integer
val _uintegertype : xojonumber.numtypes =xojonumber.numtypes.integer

/**
 * Single and cgfloat share the double numtype.
 */
val _doubletype : xojonumber.numtypes =xojonumber.numtypes.double
@JvmName("_doubletypeCall") fun get_doubletype() = _doubletype // the val's own JVM getter is get_doubletype()
val _singletype : xojonumber.numtypes =xojonumber.numtypes.double
val _cgfloattype : xojonumber.numtypes =xojonumber.numtypes.double

val _currencytype : xojonumber.numtypes =xojonumber.numtypes.currency
@JvmName("_currencytypeCall") fun get_currencytype() = _currencytype // the val's own JVM getter is get_currencytype()


/**
 * Parsing passes true, and nothing here catches a failure, so bad input reaches the caller. The
 * _parse functions below pass false and fall back to zero instead.
 */
fun _integerfromstring(value:xojostring,loc:locale? = null):xojonumber {
    var n = xojonumber.parse(value,true,loc)

    return  xojonumber(n.toLong() ,  xojonumber.numtypes.integer)
}

fun _int8fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _int16fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _int32fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _int64fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}


fun _uint8fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _uint16fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _uint32fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}
fun _uint64fromstring(value:xojostring,loc:locale? = null):xojonumber {return _integerfromstring(value,loc)}


fun _doublefromstring(value:xojostring,loc:locale? = null):xojonumber {
    var n = xojonumber.parse(value,true,loc)
    return xojonumber(n.toDouble(),xojonumber.numtypes.double)
}

fun _singlefromstring(value:xojostring,loc:locale? = null):xojonumber {
    return _doublefromstring(value,loc)
}

fun _currencyfromstring(value:xojostring,loc:locale? = null):xojonumber {
    var n = xojonumber._parseCurrency(value,true,loc)
    // This cast requires _parseCurrency to return an android.icu BigDecimal and throws otherwise.
    // The result is converted to a java.math BigDecimal.
    var n2=(n as android.icu.math.BigDecimal).toBigDecimal()
    return xojonumber(n2)
}



fun _doubleparse(value:xojostring,loc:locale? = null):xojonumber{

    // Only invalidargumentexception falls back to 0.0; any other exception still propagates.
    try {
        var n = xojonumber.parse(value,false,loc)
        return  xojonumber(n.toDouble(),_doubletype)
    }catch (e: invalidargumentexception){

    }
    return  xojonumber(0.0,_doubletype)
}

fun _singleparse(value:xojostring,loc:locale? = null):xojonumber{
    return _doubleparse(value,loc)
}

fun _integerparse(value:xojostring,loc:locale? = null):xojonumber{

    try {
        var n = xojonumber.parse(value,false,loc)
        return  xojonumber(n.toLong(),_integertype)
    }catch (e: invalidargumentexception){

    }
    // The fallback is built from 0.0, but it is tagged with the integer numtype.
    return  xojonumber(0.0,_integertype)
}

fun _currencyparse(value:xojostring,loc:locale? = null):xojonumber{
     try {
        var n = xojonumber._parseCurrency(value,false,loc)
        return  xojonumber(n.toDouble(),_currencytype)
    }catch (e: invalidargumentexception){

    }
    return  xojonumber(0.0,_currencytype)

}

/**
 * Accepts only an xojonumber, returned as is, or an xojovariant, converted through asnumber. Any
 * other type throws.
 */
fun _getxojonumber(value:Any):xojonumber{
    return  when(value){

        is xojonumber -> {
            value
        }
        is xojovariant -> {
            value.asnumber()
        }
        else -> {
            throw unsupportedoperationexception()
        }
    }
}
/**
 * No conversion happens here, so the result keeps whatever numtype it already had.
 */
fun _getinteger(value:Any):xojonumber{

    var n =_getxojonumber(value)
    return n

}
fun _getdouble(value:Any):xojonumber{
    var n =_getxojonumber(value)
    return n
}
fun _getcurrency(value:Any):xojonumber{
    var n =_getxojonumber(value)
    return n
}

/**
 * A number of the language. An integer is held as a Long, a double as a Double and a currency as a
 * BigDecimal, so currency digits stay exact. Between two kinds, double wins, then currency, and two
 * integers stay integer, except for / which always divides as doubles.
 */
class xojonumber private constructor(val numType: numtypes, private val v: Number) : Comparable<xojonumber> {

    enum class numtypes { integer, double, currency }

    constructor(value: Int) : this(numtypes.integer, value.toLong())
    constructor(value: Long) : this(numtypes.integer, value)
    constructor(value: Double) : this(numtypes.double, value)
    constructor(value: Float) : this(numtypes.double, value.toDouble())
    constructor(value: BigDecimal) : this(numtypes.currency, value)
    constructor(value: xojonumber) : this(value.numType, value.v)

    /**
     * Converts value to the given kind: an integer kind truncates toward zero, so 2.9 gives 2 and
     * -2.9 gives -2.
     */
    constructor(value: Number, type: numtypes) : this(type, _convert(value, type))
    constructor(value: Char, type: numtypes) : this(type, _convert(value.code, type))
    constructor(value: xojonumber, type: numtypes) : this(type, _convert(value.v, type))

    /** An enum value gives the number it stands for; a nil one throws nilobjectexception. */
    constructor(value: _EnumInteger?, type: numtypes) : this(value?.IntegerValue() ?: throw nilobjectexception(), type)

    operator fun invoke(): xojonumber = this

    /** Position that sortwith stamps on the element before it sorts. */
    var _SortWithIndex: Int = 0

    /** The value as a Long for integers and as a Double for doubles and currency. */
    val num: Number
        get() = if (numType == numtypes.integer) v.toLong() else v.toDouble()

    /** The value as a BigDecimal; for currency this is the stored value itself. */
    val bigNum: BigDecimal
        get() = toBigNum()

    fun toInt(): Int = toLong().toInt()

    fun toLong(): Long = when (v) {
        is Long -> v
        is BigDecimal -> v.toLong()
        else -> v.toDouble().toLong()
    }

    fun toDouble(): Double = v.toDouble()

    fun toFloat(): Float = v.toFloat()

    fun toBigNum(): BigDecimal = when (v) {
        is BigDecimal -> v
        is Long -> BigDecimal.valueOf(v)
        else -> BigDecimal.valueOf(v.toDouble())
    }

    // The kind of a result between this and other: double wins, then currency.
    private fun _kindWith(other: xojonumber): numtypes {
        return if (numType == numtypes.double || other.numType == numtypes.double) numtypes.double
        else if (numType == numtypes.currency || other.numType == numtypes.currency) numtypes.currency
        else numtypes.integer
    }

    operator fun plus(other: xojonumber): xojonumber = when (_kindWith(other)) {
        numtypes.integer -> xojonumber(toLong() + other.toLong())
        numtypes.double -> xojonumber(toDouble() + other.toDouble())
        numtypes.currency -> xojonumber(toBigNum().add(other.toBigNum()))
    }

    operator fun minus(other: xojonumber): xojonumber = when (_kindWith(other)) {
        numtypes.integer -> xojonumber(toLong() - other.toLong())
        numtypes.double -> xojonumber(toDouble() - other.toDouble())
        numtypes.currency -> xojonumber(toBigNum().subtract(other.toBigNum()))
    }

    operator fun times(other: xojonumber): xojonumber = when (_kindWith(other)) {
        numtypes.integer -> xojonumber(toLong() * other.toLong())
        numtypes.double -> xojonumber(toDouble() * other.toDouble())
        numtypes.currency -> xojonumber(toBigNum().multiply(other.toBigNum()))
    }

    /**
     * Integers divide as doubles, so 7 / 2 gives 3.5. Currency keeps at least the four decimals of
     * its fixed point, ties to even: 1 / 3 gives 0.3333.
     */
    operator fun div(other: xojonumber): xojonumber = when (_kindWith(other)) {
        numtypes.integer, numtypes.double -> xojonumber(toDouble() / other.toDouble())
        numtypes.currency -> {
            val a = toBigNum()
            xojonumber(a.divide(other.toBigNum(), maxOf(a.scale(), 4), RoundingMode.HALF_EVEN))
        }
    }

    operator fun rem(other: xojonumber): xojonumber = when (_kindWith(other)) {
        numtypes.integer -> xojonumber(toLong() % other.toLong())
        numtypes.double -> xojonumber(toDouble() % other.toDouble())
        numtypes.currency -> xojonumber(toBigNum().remainder(other.toBigNum()))
    }

    operator fun plus(other: Number): xojonumber = plus(_fromNumber(other))
    operator fun minus(other: Number): xojonumber = minus(_fromNumber(other))
    operator fun times(other: Number): xojonumber = times(_fromNumber(other))
    operator fun div(other: Number): xojonumber = div(_fromNumber(other))
    operator fun rem(other: Number): xojonumber = rem(_fromNumber(other))

    operator fun unaryMinus(): xojonumber = when (numType) {
        numtypes.integer -> xojonumber(-toLong())
        numtypes.double -> xojonumber(-toDouble())
        numtypes.currency -> xojonumber(toBigNum().negate())
    }

    /** Bitwise or of the two values as 64-bit integers: 4096 or 8 gives 4104. */
    infix fun or(other: xojonumber): xojonumber = xojonumber(toLong() or other.toLong())

    /** a..b counts up from a to b by 1, b included, so it can drive a for loop. */
    internal operator fun rangeTo(end: xojonumber): _NumberProgression = _NumberProgression(this, end)

    operator fun unaryPlus(): xojonumber = this
    operator fun inc(): xojonumber = plus(xojonumber(1))
    operator fun dec(): xojonumber = minus(xojonumber(1))

    /**
     * Two integers compare as Longs, anything with a double as Doubles, and currency exactly as
     * BigDecimals, so integer 1, double 1.0 and currency 1.00 are all equal.
     */
    override operator fun compareTo(other: xojonumber): Int {
        return when (_kindWith(other)) {
            numtypes.integer -> toLong().compareTo(other.toLong())
            numtypes.double -> {
                val a = toDouble()
                val b = other.toDouble()
                if (a < b) -1 else if (a > b) 1 else if (a == b) 0 else a.compareTo(b)
            }
            numtypes.currency -> toBigNum().compareTo(other.toBigNum())
        }
    }

    operator fun compareTo(other: Number): Int = compareTo(_fromNumber(other))

    override fun equals(other: Any?): Boolean {
        if (other !is xojonumber) return false
        return compareTo(other) == 0
    }

    // Equal numbers of any kind have the same Double value; adding 0.0 makes -0.0 hash as 0.0.
    override fun hashCode(): Int = (toDouble() + 0.0).hashCode()

    override fun toString(): String = _plainText()

    /**
     * With no format: integers in full, currency without trailing zeros, and doubles in their
     * shortest exact form without a trailing ".0" (1.0 gives "1", 0.1 gives "0.1").
     */
    fun tostring(): xojostring = tostring(null, null)

    /**
     * Formats with the current locale's separators, as format() does; str() passes a nil locale,
     * which uses "." and ",".
     */
    fun tostring(format: xojostring): xojostring = tostring(locale.current(), format)

    fun tostring(loc: locale?, format: xojostring? = null): xojostring {
        val dec = loc?.decimalseparator?.toString() ?: "."
        val grp = loc?.groupingseparator?.toString() ?: ","
        val spec = format?.toString() ?: ""
        if (spec.isEmpty()) {
            return xojostring(_plainText().replace(".", dec))
        }
        return xojostring(_format(spec, dec, grp))
    }

    private fun _plainText(): String {
        return when (numType) {
            numtypes.integer -> toLong().toString()
            numtypes.currency -> toBigNum().stripTrailingZeros().toPlainString()
            numtypes.double -> {
                val d = toDouble()
                if (d.isNaN() || d.isInfinite()) return d.toString()
                if (d == 0.0) return "0"
                val a = kotlin.math.abs(d)
                if (a >= 1e-5 && a < 1e15) {
                    BigDecimal(d.toString()).stripTrailingZeros().toPlainString()
                } else {
                    // 1.0E20 gives "1e+20", 1.5E-7 gives "1.5e-7".
                    val t = d.toString()
                    val mant = t.substringBefore("E").removeSuffix(".0")
                    val exp = t.substringAfter("E")
                    mant + "e" + (if (exp.startsWith("-")) exp else "+$exp")
                }
            }
        }
    }

    /**
     * Format spec: # is a digit shown only when needed, 0 a digit always shown, "." the decimal
     * separator, "," turns on grouping by thousands, % multiplies by 100 and shows "%", - shows a
     * minus sign only for a negative value, + shows "+" or "-", \ shows the next character as is,
     * and ; separates the sections for positive;negative;zero values. e or E after a digit
     * placeholder shows the value in scientific notation: one integer digit and the spec's decimals,
     * then the exponent (1234.5 with "-0.0e" gives "1.2e+3"). Any other character is shown
     * as is. Digits fill the placeholders from the right and surplus integer digits go into the
     * first one: 5551234 with "###\-####" gives "555-1234". Rounding is half away from zero.
     * Without a negative section a negative value gets a leading "-" unless the spec places the
     * sign, and a value that rounds to zero gets none. Examples: 1234.5 with "#,##0.00" gives "1,234.50"; 0.5 with "#%" gives
     * "50%"; -3 with "#;(#)" gives "(3)"; 0 with "#;-#;zero" gives "zero"; 7 with "000" gives "007";
     * 2.5 with "#.##" gives "2.5" and 2 with "#.##" gives "2".
     */
    private fun _format(spec: String, dec: String, grp: String): String {
        if (numType == numtypes.double && (toDouble().isNaN() || toDouble().isInfinite())) return _plainText()
        val sections = _splitSections(spec)
        val value = toBigNum()
        var idx = 0
        if (value.signum() < 0 && sections.size > 1) idx = 1
        if (value.signum() == 0 && sections.size > 2) idx = 2

        // Tokens: a digit placeholder ('#' or '0'), '.', ',', '%', '-', '+', or a literal ('L' + char).
        val tokens = ArrayList<String>()
        val section = sections[idx]
        var i = 0
        var pointSeen = false
        while (i < section.length) {
            val c = section[i]
            when {
                c == '\\' -> { if (i + 1 < section.length) tokens.add("L" + section[i + 1]); i++ }
                c == '.' && !pointSeen -> { tokens.add("."); pointSeen = true }
                c == '#' || c == '0' || c == ',' || c == '%' || c == '-' || c == '+' -> tokens.add(c.toString())
                (c == 'e' || c == 'E') && tokens.lastOrNull().let { it == "#" || it == "0" || it == "." } -> tokens.add(c.toString())
                else -> tokens.add("L$c")
            }
            i++
        }
        val point = tokens.indexOf(".")
        val intPh = tokens.withIndex().filter { (it.value == "#" || it.value == "0") && (point < 0 || it.index < point) }.map { it.value }
        val fracPh = if (point < 0) emptyList() else tokens.drop(point + 1).filter { it == "#" || it == "0" }
        val minInt = if (intPh.contains("0")) intPh.size - intPh.indexOf("0") else 0
        val minFrac = fracPh.lastIndexOf("0") + 1
        val grouping = tokens.contains(",")

        var n = value.abs()
        if (tokens.contains("%")) n = n.movePointRight(2)
        // Scientific notation: the exponent brings one digit before the point, after rounding.
        var exp = 0
        if ((tokens.contains("e") || tokens.contains("E")) && n.signum() != 0) {
            exp = n.precision() - n.scale() - 1
            if (n.movePointLeft(exp).setScale(fracPh.size, RoundingMode.HALF_UP) >= BigDecimal.TEN) exp++
            n = n.movePointLeft(exp)
        }
        val rounded = n.setScale(fracPh.size, RoundingMode.HALF_UP)
        var intStr = rounded.toBigInteger().toString()
        if (intStr == "0") intStr = ""
        intStr = intStr.padStart(minInt, '0')
        var fracStr = if (fracPh.isEmpty()) "" else rounded.toPlainString().substringAfter('.')
        while (fracStr.length > minFrac && fracStr.endsWith("0")) fracStr = fracStr.dropLast(1)
        val negative = value.signum() < 0 && rounded.signum() != 0

        val out = StringBuilder()
        if (negative && idx == 0 && !tokens.contains("-") && !tokens.contains("+")) out.append('-')
        // Appends digit k of intStr, then a grouping separator where thousands end.
        fun digit(k: Int) {
            out.append(intStr[k])
            val fromRight = intStr.length - 1 - k
            if (grouping && fromRight > 0 && fromRight % 3 == 0) out.append(grp)
        }
        var intSeen = 0
        var fracSeen = 0
        for ((t, tok) in tokens.withIndex()) {
            val inFraction = point in 0 until t
            when (tok) {
                "#", "0" -> if (!inFraction) {
                    val k = intStr.length - intPh.size + intSeen
                    if (intSeen == 0) for (x in 0 until k) digit(x)
                    if (k >= 0) digit(k)
                    intSeen++
                } else {
                    if (fracSeen < fracStr.length) out.append(fracStr[fracSeen])
                    fracSeen++
                }
                "." -> {
                    if (intPh.isEmpty()) for (x in intStr.indices) digit(x)
                    if (fracStr.isNotEmpty()) out.append(dec)
                }
                "," -> {}
                "%" -> out.append('%')
                "-" -> if (negative) out.append('-')
                "+" -> out.append(if (negative) '-' else '+')
                "e", "E" -> out.append(tok).append(if (exp < 0) "-" else "+").append(kotlin.math.abs(exp))
                else -> out.append(tok.substring(1))
            }
        }
        return out.toString()
    }

    // Splits a spec at each ';' that no backslash escapes.
    private fun _splitSections(spec: String): List<String> {
        val sections = ArrayList<String>()
        val cur = StringBuilder()
        var i = 0
        while (i < spec.length) {
            val c = spec[i]
            if (c == '\\' && i + 1 < spec.length) {
                cur.append(c).append(spec[i + 1])
                i += 2
                continue
            }
            if (c == ';') {
                sections.add(cur.toString())
                cur.setLength(0)
            } else {
                cur.append(c)
            }
            i++
        }
        sections.add(cur.toString())
        return sections
    }

    fun tohex(digits: xojonumber = xojonumber(0)): xojostring = _radix(java.lang.Long.toHexString(toLong()), digits)
    fun tooctal(digits: xojonumber = xojonumber(0)): xojostring = _radix(java.lang.Long.toOctalString(toLong()), digits)
    fun tobinary(digits: xojonumber = xojonumber(0)): xojostring = _radix(java.lang.Long.toBinaryString(toLong()), digits)

    // Pads with zeros to at least digits: 10.tohex(2) gives "0A".
    private fun _radix(text: String, digits: xojonumber): xojostring {
        return xojostring(text.uppercase(Locale.ROOT).padStart(digits.toInt(), '0'))
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        private fun _convert(value: Number, type: numtypes): Number {
            return when (type) {
                numtypes.integer -> when (value) {
                    is Long, is Int, is Short, is Byte -> value.toLong()
                    is BigDecimal -> value.toLong()
                    is BigInteger -> value.toLong()
                    else -> value.toDouble().toLong()
                }
                numtypes.double -> value.toDouble()
                numtypes.currency -> when (value) {
                    is BigDecimal -> value
                    is Long, is Int, is Short, is Byte -> BigDecimal.valueOf(value.toLong())
                    is BigInteger -> BigDecimal(value)
                    is android.icu.math.BigDecimal -> value.toBigDecimal()
                    is Float -> BigDecimal(value.toString())
                    else -> BigDecimal.valueOf(value.toDouble())
                }
            }
        }

        // Whole Kotlin numbers become integers, Float and Double doubles, BigDecimal currency.
        private fun _fromNumber(value: Number): xojonumber {
            return when (value) {
                is Long, is Int, is Short, is Byte, is BigInteger -> xojonumber(value, numtypes.integer)
                is BigDecimal, is android.icu.math.BigDecimal -> xojonumber(value, numtypes.currency)
                else -> xojonumber(value, numtypes.double)
            }
        }

        /**
         * Reads a number written in loc (nil: "." and no grouping). A whole number gives an
         * integer, anything else a double. With raise, text that is not entirely a number throws
         * invalidargumentexception; without it, the leading number is taken and no number gives 0.
         */
        fun parse(value: xojostring, raise: Boolean, loc: locale? = null): xojonumber {
            val n = _parseNumber(value, raise, loc, false)
            return when (n) {
                is Long, is Int, is Short, is Byte -> xojonumber(n, numtypes.integer)
                is BigInteger -> xojonumber(n, numtypes.integer)
                else -> xojonumber(n, numtypes.double)
            }
        }

        /**
         * Like parse, but the result is an android.icu.math.BigDecimal so currency digits stay
         * exact; without raise, text that is no number gives 0.
         */
        fun _parseCurrency(value: xojostring, raise: Boolean, loc: locale? = null): Number {
            return _parseNumber(value, raise, loc, true)
        }

        private fun _parseNumber(value: xojostring, raise: Boolean, loc: locale?, big: Boolean): Number {
            val text = value.toString().trim()
            val fmt = android.icu.text.NumberFormat.getNumberInstance(loc?.GetLocale() ?: Locale.ROOT) as android.icu.text.DecimalFormat
            if (loc == null) fmt.isGroupingUsed = false
            fmt.isParseBigDecimal = big
            val pos = ParsePosition(0)
            val n: Number? = fmt.parse(text, pos)
            if (n == null || pos.index < text.length) {
                if (raise) throw invalidargumentexception("\"$text\" is not a valid number.")
                if (n == null) return if (big) android.icu.math.BigDecimal.ZERO else 0L
            }
            return n!!
        }

        /**
         * Reads a whole number the way C's strtol does: leading blanks, an optional sign, then
         * digits up to the first other character. No digits gives 0; too many digits saturate.
         */
        fun _parseclong(value: xojostring): xojonumber {
            val m = Regex("^\\s*([-+]?\\d+)").find(value.toString()) ?: return xojonumber(0L)
            val b = BigInteger(m.groupValues[1].removePrefix("+"))
            val lng = b.max(BigInteger.valueOf(Long.MIN_VALUE)).min(BigInteger.valueOf(Long.MAX_VALUE)).toLong()
            return xojonumber(lng)
        }

        /**
         * Reads the leading hex digits; the first other character ends the number and no digits give
         * 0. Sixteen digits fill all 64 bits, so "FFFFFFFFFFFFFFFF" gives -1.
         */
        fun fromhex(value: xojostring): xojonumber = _fromRadix(value, 16)
        fun fromoctal(value: xojostring): xojonumber = _fromRadix(value, 8)
        fun frombinary(value: xojostring): xojonumber = _fromRadix(value, 2)

        private fun _fromRadix(value: xojostring, radix: Int): xojonumber {
            val digits = value.toString().trim().takeWhile { Character.digit(it, radix) >= 0 }
            if (digits.isEmpty()) return xojonumber(0L)
            return xojonumber(BigInteger(digits, radix).toLong())
        }
    }
}

val Int.tonumber: xojonumber get() = xojonumber(this)
val Double.tonumber: xojonumber get() = xojonumber(this)
