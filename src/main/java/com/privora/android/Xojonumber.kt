package com.privora.android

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
val _singletype : xojonumber.numtypes =xojonumber.numtypes.double
val _cgfloattype : xojonumber.numtypes =xojonumber.numtypes.double

val _currencytype : xojonumber.numtypes =xojonumber.numtypes.currency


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
