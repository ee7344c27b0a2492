/*
 * Extension functions that let code written against the xojo* runtime types use Boolean, pointer,
 * nil, array and color operations on plain Kotlin values and Android color ints. The pointer
 * readers convert whatever value they are called on into a tagged xojonumber or xojostring,
 * falling back to zero or an empty string, and every pointer setter throws
 * platformnotsupportedexception. Array helpers translate IndexOutOfBoundsException into
 * outofboundsexception and treat nested xojoarrays as extra dimensions, finding the shape through
 * element 0 or the _defaultValue template. Color helpers build Android ARGB ints with alpha
 * inverted, so 0 means opaque on the caller's side and 255 inside the Int.
 */
package com.privora.android

import android.app.UiModeManager
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import java.math.BigDecimal

/**
 * Message shared by every Ptr setter overload below, each of which throws
 * platformnotsupportedexception with it whatever its arguments.
 */
val _PtrSetError = "You cannot set Ptr values on Android."

//--------------------------------------------------------
// Boolean
//--------------------------------------------------------
fun Boolean.tostring(): xojostring = if (this) "True".invoke() else "False".invoke()
/**
 * The property delegates to the function, so both the `b.tostring` and `b.tostring()` spellings
 * give the same text.
 */
val Boolean.tostring: xojostring get() = tostring()
/**
 * Only a value equal to "true" under xojostring equality yields true; anything else, including an
 * empty string, yields false.
 */
fun Boolean.Companion.fromstring(value: xojostring): Boolean = value == "true".invoke()
/**
 * Identity invoke, so a trailing `()` on a Boolean expression compiles and returns the same value.
 */
operator fun Boolean.invoke() = this

//--------------------------------------------------------
// Any - typically used for mixed type extensions
//--------------------------------------------------------
operator fun Any.invoke() = this
/**
 * Returns the receiver unchanged, including null.
 */
fun Any?.objectvalue(): Any? = this

/**
 * Checks a value before it is cast to an array type: the value is tested only when its class's
 * simple name is xojoarray, and then its element type name must match destType ignoring case. A
 * non-array value passes through untouched, and a null receiver throws NullPointerException from
 * the `!!`.
 */
fun Any?.CheckArrayCast(destType: String): Any? {
    val type = this!!::class.simpleName
    if (type == "xojoarray") {
        var arrayType = (this as xojoarray<*>).TypeName()
        // The element type name xojovariant is compared as "variant". For example, an array of
        // xojovariant passes for destType "Variant", while an array of xojonumber checked against
        // "string" throws typemismatchexception.
        arrayType = if (arrayType == "xojovariant") "variant" else arrayType
        if (arrayType.lowercase() != destType.lowercase()) {
            throw typemismatchexception("Cannot convert array of $arrayType to array of $destType")
        }
    }
    return this
}

//--------------------------------------------------------
// Ptr
//--------------------------------------------------------
val Any?.boolean: Boolean get() = boolean()
/**
 * Returns the receiver when it is a Boolean; null or any other type reads as false.
 */
fun Any?.boolean(offset: xojonumber = 0.invoke()): Boolean {
    return try {
        when (this) {
            is Boolean -> this
            else -> false
        }
    } catch (e: ClassCastException) {
        false
    }
}
/**
 * Every `(offset, value)` overload in this section is a write, and writes throw unconditionally on
 * this platform.
 */
fun Any?.boolean(offset: xojonumber, value: Boolean) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.byte: xojonumber get() = byte()
/**
 * Reads through int8, so the result carries the int8 type tag.
 */
fun Any?.byte(offset: xojonumber = 0.invoke()): xojonumber = int8()
fun Any?.byte(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.cfstringref: xojostring get() = cfstringref()
/**
 * Reads through cstring, so it follows the same string conversion rules.
 */
fun Any?.cfstringref(offset: xojonumber = 0.invoke()): xojostring = cstring()
fun Any?.cfstringref(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.cstring: xojostring get() = cstring()
/**
 * An xojostring is returned as is and a Kotlin String is wrapped; null, numbers and any other
 * value read as an empty xojostring.
 */
fun Any?.cstring(offset: xojonumber = 0.invoke()): xojostring {
    return try {
        when (this) {
            is xojostring -> this
            is String -> xojostring(this)
            else -> "".invoke()
        }
    } catch (e: ClassCastException) {
        "".invoke()
    }
}
fun Any?.cstring(offset: xojonumber, value: xojostring) { throw platformnotsupportedexception(_PtrSetError) }

/**
 * Both the property and the function route to cstring, so wide and narrow string reads behave the
 * same.
 */
val Any?.wstring: xojostring get() = cstring()
fun Any?.wstring(offset: xojonumber = 0.invoke()): xojostring = cstring(offset)
fun Any?.wstring(offset: xojonumber, value: xojostring) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.currency: xojonumber get() = currency()
/**
 * Kotlin numbers are wrapped with the currency tag, and an Int is widened to Long first. A
 * BigDecimal goes through the untagged constructor, and an existing xojonumber is returned with
 * its own tag rather than being retagged. Null and other types give 0.
 */
fun Any?.currency(offset: xojonumber = 0.invoke()): xojonumber {
    return when (this) {
        is Long -> xojonumber(this, _currencytype)
        is Int -> xojonumber(this.toLong(), _currencytype)
        is Float -> xojonumber(this, _currencytype)
        is Double -> xojonumber(this, _currencytype)
        is BigDecimal -> xojonumber(this)
        is xojonumber -> this
        else -> 0.invoke()
    }
}
fun Any?.currency(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.double: xojonumber get() = double()
/**
 * Same conversions as currency but with the double tag. There is no BigDecimal branch, so a
 * BigDecimal reads as 0.
 */
fun Any?.double(offset: xojonumber = 0.invoke()): xojonumber {
    return when (this) {
        is Long -> xojonumber(this, _doubletype)
        is Int -> xojonumber(this.toLong(), _doubletype)
        is Float -> xojonumber(this, _doubletype)
        is Double -> xojonumber(this, _doubletype)
        is xojonumber -> this
        else -> 0.invoke()
    }
}
fun Any?.double(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.single: xojonumber get() = single()
/**
 * Same conversions as double but with the single tag.
 */
fun Any?.single(offset: xojonumber = 0.invoke()): xojonumber {
    return when (this) {
        is Long -> xojonumber(this, _singletype)
        is Int -> xojonumber(this.toLong(), _singletype)
        is Float -> xojonumber(this, _singletype)
        is Double -> xojonumber(this, _singletype)
        is xojonumber -> this
        else -> 0.invoke()
    }
}
fun Any?.single(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

/**
 * The integer readers are aliases of int64.
 */
val Any?.integer: xojonumber get() = int64()
fun Any?.integer(offset: xojonumber = 0.invoke()): xojonumber = int64(offset)
fun Any?.integer(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.int16: xojonumber get() = int16()
/**
 * The integer-width readers accept only Long and Int, which are tagged with the width's type, or
 * an existing xojonumber, which is returned as is. A Float or Double reads as 0 rather than being
 * converted, and no range check is made here.
 */
fun Any?.int16(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _int16type)
            is Int -> xojonumber(this.toLong(), _int16type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.int16(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.int32: xojonumber get() = int32()
fun Any?.int32(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _int32type)
            is Int -> xojonumber(this.toLong(), _int32type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.int32(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.int8: xojonumber get() = int8()
fun Any?.int8(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _int8type)
            is Int -> xojonumber(this.toLong(), _int8type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.int8(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.int64: xojonumber get() = int64()
/**
 * Uses _integertype, the same tag that the array counts and indexes in this file produce.
 */
fun Any?.int64(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _integertype)
            is Int -> xojonumber(this.toLong(), _integertype)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.int64(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.uint8: xojonumber get() = uint8()
/**
 * The unsigned readers pass negative Long or Int values to xojonumber unchanged, with only the
 * type tag set.
 */
fun Any?.uint8(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _uint8type)
            is Int -> xojonumber(this.toLong(), _uint8type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.uint8(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.uint16: xojonumber get() = uint16()
fun Any?.uint16(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _uint16type)
            is Int -> xojonumber(this.toLong(), _uint16type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.uint16(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.uint32: xojonumber get() = uint32()
fun Any?.uint32(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _uint32type)
            is Int -> xojonumber(this.toLong(), _uint32type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.uint32(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

val Any?.uint64: xojonumber get() = uint64()
fun Any?.uint64(offset: xojonumber = 0.invoke()): xojonumber {
    return try {
        when (this) {
            is Long -> xojonumber(this, _uint64type)
            is Int -> xojonumber(this.toLong(), _uint64type)
            is xojonumber -> this
            else -> 0.invoke()
        }
    } catch (e: ClassCastException) {
        0.invoke()
    }
}
fun Any?.uint64(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }

/**
 * Unlike the other readers, a structure read never falls back to a default and always throws.
 */
fun Any?.structure(offset: xojonumber = 0.invoke()): Any? {
    throw platformnotsupportedexception("Ptr.Structure is not supported on Android.")
}
fun Any?.structure(offset: xojonumber, value: xojonumber) { throw platformnotsupportedexception(_PtrSetError) }


//--------------------------------------------------------
// Nil - Handling uninitialized variants
//--------------------------------------------------------
operator fun Nothing?.invoke() = null
/**
 * Adding a string to nil returns the string, so concatenating onto an uninitialized value acts
 * like an empty prefix.
 */
operator fun Nothing?.plus(value: xojostring) = value

/**
 * Each arithmetic operator between two nils throws nilobjectexception; the declared xojovariant
 * result is never produced.
 */
@Throws(nilobjectexception::class)
operator fun Nothing?.plus(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.minus(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.times(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.div(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.intdiv(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.mod(value: Nothing?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.pow(value: Nothing?): xojovariant = throw nilobjectexception()

/**
 * The same holds with a variant on the right: even a non-null variant throws, because the left
 * operand is nil.
 */
@Throws(nilobjectexception::class)
operator fun Nothing?.plus(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.minus(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.times(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
operator fun Nothing?.div(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.intdiv(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.mod(value: xojovariant?): xojovariant = throw nilobjectexception()
@Throws(nilobjectexception::class)
infix fun Nothing?.pow(value: xojovariant?): xojovariant = throw nilobjectexception()


//--------------------------------------------------------
// xojoarray
//--------------------------------------------------------
operator fun <T> xojoarray<T>.invoke() = this

/**
 * The xojonumber index is truncated with toInt. An index outside 0..count-1 becomes
 * outofboundsexception and a failed cast becomes typemismatchexception.
 */
operator fun <T>xojoarray<T>.invoke(index: xojonumber): T {
    return try {
        val value = this.get(index.toInt())
        @Suppress("UNCHECKED_CAST")
        value as T
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    } catch (e: ClassCastException) {
        throw typemismatchexception()
    }
}

/**
 * A bad index becomes outofboundsexception instead of the Java exception.
 */
operator fun <T>xojoarray<T>.get(i: xojonumber): T {
    return try {
        this.get(i.toInt())
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    }
}

/**
 * Set only replaces an existing element and cannot grow the array: an index equal to count throws
 * outofboundsexception.
 */
operator fun <T>xojoarray<T>.set(i: xojonumber, value: T) {
    try {
        this[i.toInt()] = value
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    }
}

/**
 * Resizes so that the last index equals newIndices[0], not the count: resizing to 2 leaves 3
 * elements and resizing to -1 empties the array. With size 1 and newindex 3, indices 1..3 are
 * added, giving size 4. With size 5 and newindex 2, indices 4 and 3 are removed. Extra arguments
 * resize each row as a further dimension.
 */
fun <T>xojoarray<T>.resizeto(vararg newIndices: xojonumber) {
    // Called with no sizes, the array is left unchanged.
    if (newIndices.size == 0) return

    val newindex = newIndices[0]

    // For a multidimensional resize, new rows are built with the inner element default taken from
    // the existing row 0 or, for an empty array, from the _defaultValue template. If neither is
    // available, the rows get a null default named "Unknown".
    var innerDefault: Any? = null
    var innerDefaultTypeName = "Unknown"
    val isMultiDim = newIndices.size > 1

    if (isMultiDim && this.size > 0 && this[0] is xojoarray<*>) {
        val existing = this[0] as xojoarray<*>
        innerDefault = existing._defaultValue
        innerDefaultTypeName = existing._defaultTypeName
    } else if (isMultiDim && this._defaultValue is xojoarray<*>) {
        val template = this._defaultValue as xojoarray<*>
        innerDefault = template._defaultValue
        innerDefaultTypeName = template._defaultTypeName
    }

    if (this.size - 1 < newindex.toInt()) {
        for (i in this.size..newindex.toInt()) {
            if (isMultiDim) {
                @Suppress("UNCHECKED_CAST")
                this.add(xojoarray<Any?>(innerDefault, innerDefaultTypeName) as T)
            } else {
                // In one dimension, each new slot receives the same _defaultValue reference.
                this.add(this._defaultValue as T)
            }
        }
    } else if (this.size - 1 > newindex.toInt()) {
        // Removal runs from the end so that the indices still to be removed stay valid.
        for (i in (this.size -1) downTo newindex.toInt() + 1) {
            this.removeAt(i)
        }
    }

    // Every row from 0 to newindex, old or new, is resized with the remaining sizes, so all rows
    // end up the same shape; rows that are not xojoarrays are skipped. For example, resizeto(1, 2)
    // gives 2 rows of 3 elements each.
    if (isMultiDim) {
        val remainingIndices = newIndices.copyOfRange(1, newIndices.size)
        for (i in 0..newindex.toInt()) {
            val innerArray = this[i]
            if (innerArray is xojoarray<*>) {
                innerArray.resizeto(*remainingIndices)
            }
        }
    }
}

/**
 * Counts nesting levels by following element 0 down, or the _defaultValue template when a level is
 * empty. For example, an empty array whose template is an array of numbers reports 2.
 */
fun <T>xojoarray<T>.dimensions(): xojonumber {
    var dimCount = 1
    var current: Any? = if (this.isNotEmpty()) this[0.invoke()] else this._defaultValue

    while (current is xojoarray<*>) {
        dimCount++
        @Suppress("UNCHECKED_CAST")
        val c = current as xojoarray<Any?>
        current = if (c.isNotEmpty()) c[0] else c._defaultValue
    }

    return dimCount.invoke()
}

/**
 * append, addrow and add all add the value at the end of the array.
 */
fun <T>xojoarray<T>.append(value: T) { add(value) }
fun <T>xojoarray<T>.addrow(value: T) { add(value) }
fun <T>xojoarray<T>.add(value: T) { add(value) }

fun <T>xojoarray<T>.addrowat(index: xojonumber, value: T) { addat(index, value) }
/**
 * Inserts before index, shifting later elements up. An index equal to count appends, and an index
 * beyond count throws outofboundsexception.
 */
fun <T>xojoarray<T>.addat(index: xojonumber, value: T) {
    try {
        add(index.toInt(), value)
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    }
}
fun <T>xojoarray<T>.insert(index: xojonumber, value: T) { addat(index, value) }

fun <T>xojoarray<T>.removeallrows() = clear()
fun <T>xojoarray<T>.removeall() = clear()

/**
 * A bad index becomes outofboundsexception; the later elements shift down by one.
 */
fun <T>xojoarray<T>.removeat(index: xojonumber) {
    try {
        removeAt(index.toInt())
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    }
}

fun <T>xojoarray<T>.removerowat(index: xojonumber) = removeat(index)
fun <T>xojoarray<T>.remove(index: xojonumber) = removeat(index)

/**
 * A startingIndex of 0 or less searches the whole array with List.indexOf. Otherwise a linear scan
 * starts at startingIndex, and a start past the end finds nothing. For example, indexof(a, 1) on
 * [a, b, a] gives 2. The result is -1 when the element is not found.
 */
fun <T>xojoarray<T>.indexof(element: T, startingIndex: xojonumber = 0.invoke()): xojonumber {
    if (startingIndex <= 0.invoke()) {
        return indexOf(element).invoke()
    }

    for (i in startingIndex.toInt()..size - 1) {
        if (get(i) == element) {
            return xojonumber(i, _integertype)
        }
    }
    return 1.invoke().unaryMinus()
}

/**
 * Each call shuffles with a new Random instance.
 */
fun <T>xojoarray<T>.shuffle() = java.util.Collections.shuffle(this, java.util.Random())

/**
 * Sorts ascending, comparing numbers by their double value and strings by their lowercase text, so
 * "B" sorts after "a". Any element that is neither a number nor a string throws
 * unsupportedoperationexception from the comparator. sortWith is stable, so "A" and "a" keep their
 * relative order.
 */
fun <T>xojoarray<T>.sort() {
    this.sortWith { a, b ->
        val a1 = when (a) {
            is xojonumber -> a.toDouble()
            is xojostring -> a.toString().lowercase()
            else -> throw unsupportedoperationexception()
        }
        val b1 = when (b) {
            is xojonumber -> b.toDouble()
            is xojostring -> b.toString().lowercase()
            else -> throw unsupportedoperationexception()
        }
        compareValues(a1 as Comparable<Any>, b1 as Comparable<Any>)
    }
}

/**
 * The delegate's result is truncated to Int; a negative result places a before b and a positive
 * one places b first.
 */
fun <T> xojoarray<T>.sort(sortMethod: (a: T, b: T) -> xojonumber) {
    this.sortWith(Comparator { a, b ->
        sortMethod(a, b).toInt()
    })
}

// Sorts this array and reorders the given parallel arrays the same way.
fun <T> xojoarray<T>.sortwith(vararg arrs: xojoarray<*>?) {
    // Each element is stamped with its position before sorting, and the permutation is recovered
    // afterwards from the original positions of each element object. Only numbers and strings carry
    // the stamp, and any other element type throws unsupportedoperationexception before anything is reordered.
    for ((index, element) in this.withIndex()) {
        when (element) {
            is xojonumber -> element._SortWithIndex = index
            is xojostring -> element._SortWithIndex = index
            else -> throw unsupportedoperationexception()
        }
    }

    // Original positions of each element object, in order, since one object may fill several slots
    val positions = java.util.IdentityHashMap<Any?, java.util.ArrayDeque<Int>>()
    for ((index, element) in this.withIndex()) positions.getOrPut(element) { java.util.ArrayDeque() }.add(index)
    // The stable sort keeps duplicates in order, and the first-in, first-out deques then map the
    // k-th occurrence of an object to its k-th original position.
    this.sort()

    // ordering[newPosition] holds the original position of that element
    val ordering = xojoarray<Int>()
    for (element in this) {
        ordering.add(positions[element]!!.removeFirst())
    }

    // Parallel arrays are handled in order, after this array is already sorted. A nil array throws
    // nilobjectexception and a count mismatch throws outofboundsexception, leaving earlier
    // parallel arrays already reordered.
    for (arr in arrs) {
        @Suppress("UNCHECKED_CAST")
        val other = arr?.let { arr as xojoarray<Any?>} ?: throw nilobjectexception()

        if (this.count() != other.count()) {
            throw outofboundsexception()
        }

        // The snapshot is needed because writing in place would overwrite values that are still to
        // be read.
        val original = ArrayList<Any?>(other)
        for ((newIndex, oldIndex) in ordering.withIndex()) {
            other[newIndex] = original[oldIndex]
        }
    }
}

/**
 * Removes and returns the last element; an empty array throws outofboundsexception.
 */
fun <T>xojoarray<T>.pop(): T {
    return try {
        val last = get(size - 1)
        removeAt(size - 1)
        last
    } catch (e: IndexOutOfBoundsException) {
        throw outofboundsexception()
    }
}

/**
 * Gives size - 1, so an empty array reports -1.
 */
fun <T>xojoarray<T>.lastindex(): xojonumber = xojonumber(size - 1, _integertype)
fun <T>xojoarray<T>.lastrowindex(): xojonumber = lastindex()

/**
 * Finds the last index of one dimension, counted from 1, by walking element 0 of each level. Only
 * row 0 is examined at each level, so for 3 rows of 4 elements, lastindex(2) returns 3. An empty
 * outer array throws from get(0), and a dimension outside 1..dimensions throws
 * outofboundsexception.
 */
fun <T>xojoarray<T>.lastindex(dimension: xojonumber): xojonumber {
    var dimCount = 1
    var subDim : Any? = this.get(0.invoke())
    while (subDim is xojoarray<*>) {
        dimCount++
        @Suppress("UNCHECKED_CAST")
        subDim = (subDim as xojoarray<Any?>).get(0.invoke())
    }

    if ((dimension >= 1.invoke()) && (dimension.toInt() <= dimCount)) {
        if (dimension == 1.invoke()) {
            return lastindex()
        }
        var dimNum = 1
        subDim = this.get(0.invoke())
        while (subDim is xojoarray<*>) {
            dimNum++
            if (dimNum == dimension.toInt()) {
                @Suppress("UNCHECKED_CAST")
                return (subDim as xojoarray<Any?>).lastindex()
            }
            @Suppress("UNCHECKED_CAST")
            subDim = (subDim as xojoarray<Any?>).get(0.invoke())
        }

        return 1.invoke().unaryMinus()
    } else {
        throw outofboundsexception()
    }
}

/**
 * Dimension 1 gives the element count; any other dimension gives lastindex(dimension) + 1, which
 * is 4 for the 3-by-4 example above.
 */
fun <T>xojoarray<T>.count(index: xojonumber = 1.invoke()): xojonumber {
    return if (index == 1.invoke()) {
        count
    } else {
        lastindex(index) + 1
    }
}

val <T>xojoarray<T>.count: xojonumber get() = xojonumber(size, _integertype)
fun <T>xojoarray<T>.firstindex(): xojonumber = 0.invoke()

/**
 * Same value as lastindex().
 */
fun <T>xojoarray<T>.ubound(): xojonumber = xojonumber(size - 1, _integertype)
/**
 * Anything that is not an xojoarray, including null, throws invalidargumentexception.
 */
fun ubound(arr: Any?, index: xojonumber = 1.invoke()): xojonumber {
    if (arr is xojoarray<*>) {
        @Suppress("UNCHECKED_CAST")
        return (arr as xojoarray<Any?>).lastindex(index)
    } else {
        throw invalidargumentexception("Not an array")
    }
}
val <T>xojoarray<T>.ubound: xojonumber get() = ubound()


//--------------------------------------------------------
// color - supports Android mobile color models
//--------------------------------------------------------
fun color(value: xojonumber): Int = Int.fromstring("&h".invoke() + value.tohex(8.invoke()))
/**
 * The current activity must be a mobilescreen, or the cast throws. A screen that does not support
 * dark mode always reports light. Otherwise only MODE_NIGHT_YES counts as dark, so MODE_NIGHT_AUTO
 * reports false.
 */
fun Int.Companion.isdarkmode(): Boolean {
    var ca = mobileapplication.currentActivity() as mobilescreen

    if (!ca._SupportsDarkMode) {
        return false
    }

    val uiModeManager = mobileapplication.appContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    val nightMode = uiModeManager.nightMode
    return nightMode == UiModeManager.MODE_NIGHT_YES
}

/**
 * Requires the "&h" prefix and a total length of 8 (RRGGBB) or 10 (AARRGGBB); other lengths throw
 * invalidargumentexception, and digits that are not hex throw NumberFormatException from parseInt.
 */
fun Int.Companion.fromstring(hexString: xojostring): Int {
    val hex = hexString.toString()

    val prefix = hex.take(2)
    if (prefix != "&h") {
        throw invalidargumentexception("$hexString is not a hex color value. Be sure to use the &h prefix.")
    }

    if (hex.length != 8 && hex.length != 10) {
        throw invalidargumentexception()
    }

    val newColor = if (hex.take(2) == "&c") {
        val red = Integer.parseInt(hex.substring(2, 4), 16)
        val green = Integer.parseInt(hex.substring(4, 6), 16)
        val blue = Integer.parseInt(hex.substring(6, 8), 16)
        val alpha = if (hex.length > 8) Integer.parseInt(hex.substring(8, 10), 16) else 0
        Color.argb(255 - alpha, red, green, blue)
    } else {
        // With no alpha digits, alpha is 0, which is fully opaque. "&h80FF0000" gives Android
        // alpha 127 with red 255.
        val alpha: Int
        val red: Int
        val green: Int
        val blue: Int
        if (hex.length > 8) {
            alpha = Integer.parseInt(hex.substring(2, 4), 16)
            red = Integer.parseInt(hex.substring(4, 6), 16)
            green = Integer.parseInt(hex.substring(6, 8), 16)
            blue = Integer.parseInt(hex.substring(8, 10), 16)
        } else {
            alpha = 0
            red = Integer.parseInt(hex.substring(2, 4), 16)
            green = Integer.parseInt(hex.substring(4, 6), 16)
            blue = Integer.parseInt(hex.substring(6, 8), 16)
        }
        Color.argb(255 - alpha, red, green, blue)
    }

    return newColor
}

// Xojo alpha is transparency (0 = opaque), so it is inverted for Android.
fun Int.Companion.rgb(red: xojonumber, green: xojonumber, blue: xojonumber, alpha: xojonumber = 0.invoke()): Int {
    // For example, rgb(255, 0, 0, 128) becomes argb(127, 255, 0, 0).
    return Color.argb(255 - alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
}

/**
 * Same as hsva with alpha defaulting to 0, which is opaque.
 */
fun Int.Companion.hsv(hue: xojonumber, sat: xojonumber, value: xojonumber, a: xojonumber = 0.invoke()): Int {
    return Int.hsva(hue, sat, value, a)
}

/**
 * hue, sat and value must each lie in 0..1 inclusive. hue is scaled to degrees for HSVToColor, so
 * 0.5 becomes 180, and alpha is inverted as in rgb.
 */
fun Int.Companion.hsva(hue: xojonumber, sat: xojonumber, value: xojonumber, a: xojonumber): Int
{
    if (hue < 0L || hue > 1L) {
        throw invalidargumentexception("Hue outside range of 0..1.")
    }

    if (sat < 0L || sat > 1L) {
        throw invalidargumentexception("Saturation outside range of 0..1.")
    }

    if (value < 0L || value > 1L) {
        throw invalidargumentexception("Value outside range of 0..1.")
    }

    return Color.HSVToColor(255 - a.toInt(), floatArrayOf(
        (hue.toDouble() * 360).toFloat(),
        sat.toDouble().toFloat(),
        value.toDouble().toFloat()))
}

/**
 * Each channel is 255 * (1 - component), truncated. For example, cyan 0.5 gives red 127.5, which
 * becomes 127. Alpha is inverted as in rgb.
 */
fun Int.Companion.cmy(cyan: xojonumber, magenta: xojonumber, yellow: xojonumber, alpha: xojonumber = 0.invoke()): Int {
    if (cyan < 0L || cyan > 1L) {
        throw invalidargumentexception("Cyan outside range of 0..1.")
    }

    if (magenta < 0L || magenta > 1L) {
        throw invalidargumentexception("Magenta outside range of 0..1.")
    }

    if (yellow < 0L || yellow > 1L) {
        throw invalidargumentexception("Yellow outside range of 0..1.")
    }

    val red = 255 * (1 - cyan.toDouble())
    val green = 255 * (1 - magenta.toDouble())
    val blue = 255 * (1 - yellow.toDouble())
    return Color.argb(255 - alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
}

/**
 * Every named constant is fully opaque, and the 0xFF... literals wrap to negative Int values
 * through toInt.
 */
val Int.Companion.white: Int get() = 0xFFFFFFFF.toInt()
fun Int.Companion.white(): Int = white
val Int.Companion.black: Int get() = 0xFF000000.toInt()
fun Int.Companion.black(): Int = black
val Int.Companion.red: Int get() = 0xFFFF0000.toInt()
fun Int.Companion.red(): Int = red
val Int.Companion.green: Int get() = 0xFF00FF00.toInt()
fun Int.Companion.green(): Int = green
val Int.Companion.blue: Int get() = 0xFF0000FF.toInt()
fun Int.Companion.blue(): Int = blue
val Int.Companion.brown: Int get() = Color.rgb(153, 102, 51)
fun Int.Companion.brown(): Int = brown
val Int.Companion.cyan: Int get() = 0xFF00FFFF.toInt()
fun Int.Companion.cyan(): Int = cyan
val Int.Companion.magenta: Int get() = 0xFFFF00FF.toInt()
fun Int.Companion.magenta(): Int = magenta
val Int.Companion.darkgray: Int get() = 0xFF444444.toInt()
fun Int.Companion.darkgray(): Int = darkgray
val Int.Companion.gray: Int get() = 0xFF888888.toInt()
fun Int.Companion.gray(): Int = gray
val Int.Companion.lightgray: Int get() = 0xFFCCCCCC.toInt()
fun Int.Companion.lightgray(): Int = lightgray
val Int.Companion.orange: Int get() = Color.rgb(255, 128, 0)
fun Int.Companion.orange(): Int = orange
val Int.Companion.purple: Int get() = Color.rgb(128, 0, 128)
fun Int.Companion.purple(): Int = purple
val Int.Companion.teal: Int get() = Color.rgb(0, 128, 128)
fun Int.Companion.teal(): Int = teal
val Int.Companion.yellow: Int get() = 0xFFFFFF00.toInt()
fun Int.Companion.yellow(): Int = yellow

/**
 * The resource is chosen on each call through isdarkmode, so it depends on the current activity at
 * that moment.
 */
fun Int.Companion.fillcolor(): Int {
    return when {
        Int.isdarkmode() -> ContextCompat.getColor(mobileapplication.appContext(), R.color.fill_dark)
        else -> ContextCompat.getColor(mobileapplication.appContext(), R.color.fill_light)
    }
}
fun Int.Companion.textcolor(): Int {
    return when {
        Int.isdarkmode() -> {
            ContextCompat.getColor(
                mobileapplication.appContext(),
                R.color.dark_bg_light_primary_text
            )
        }
        else -> {
            ContextCompat.getColor(
                mobileapplication.appContext(),
                R.color.light_bg_dark_primary_text
            )
        }
    }
}
/**
 * The frame, bevel and tinge colors below reuse the same primary and accent resources.
 */
fun Int.Companion.primarythemecolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.primary)
}
fun Int.Companion.accentthemecolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.accent)
}
fun Int.Companion.disabledtextcolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.light_bg_dark_disabled_text)
}

/**
 * Android alpha 0 is fully transparent, so `clear.alpha` reads back as 255.
 */
val Int.Companion.clear: Int get() = Color.argb(0, 0, 0, 0)
fun Int.Companion.clear(): Int = clear

fun Int.Companion.framecolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.primary)
}
fun Int.Companion.highlightcolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.accent)
}
fun Int.Companion.darkbevelcolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.primary)
}
fun Int.Companion.darktingecolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.primary)
}
fun Int.Companion.lightbevelcolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.accent)
}
fun Int.Companion.lighttingecolor(): Int {
    return ContextCompat.getColor(mobileapplication.appContext(), R.color.accent)
}

/**
 * Converts back to transparency: an opaque Android alpha of 255 reads as 0.
 */
val Int.alpha: xojonumber get() = xojonumber((255 - Color.alpha(this)), _integertype)
val Int.blue: xojonumber get() = xojonumber(Color.blue(this), _integertype)
val Int.red: xojonumber get() = xojonumber(Color.red(this), _integertype)
val Int.green: xojonumber get() = xojonumber(Color.green(this), _integertype)
/**
 * RGBToHSV returns hue in degrees, so dividing by 360 matches the 0..1 range that hsva accepts.
 * Alpha is ignored.
 */
val Int.hue: xojonumber get() {
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(this), Color.green(this), Color.blue(this), hsv)
    return xojonumber(hsv[0] / 360, _doubletype)
}
val Int.saturation: xojonumber get() {
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(this), Color.green(this), Color.blue(this), hsv)
    return xojonumber(hsv[1], _doubletype)
}
val Int.value: xojonumber get() {
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(this), Color.green(this), Color.blue(this), hsv)
    return xojonumber(hsv[2], _doubletype)
}
/**
 * CMYK with black k. Pure black has k = 1 and returns 0 to avoid dividing by zero. Opaque red has
 * k = 0, so cyan is 0 and magenta is 1.
 */
val Int.cyan: xojonumber get() {
    val r1 = Color.red(this) / 255.0
    val g1 = Color.green(this) / 255.0
    val b1 = Color.blue(this) / 255.0
    val k = 1 - kotlin.math.max(kotlin.math.max(r1, g1), b1)
    val cyan = if (k == 1.0) 0.0 else (1-r1-k)/(1-k)
    return xojonumber(cyan, _doubletype)
}
val Int.magenta: xojonumber get() {
    val r1 = Color.red(this) / 255.0
    val g1 = Color.green(this) / 255.0
    val b1 = Color.blue(this) / 255.0
    val k = 1 - kotlin.math.max(kotlin.math.max(r1, g1), b1)
    val magenta = if (k == 1.0) 0.0 else (1-g1-k)/(1-k)
    return xojonumber(magenta, _doubletype)
}
val Int.yellow: xojonumber get() {
    val r1 = Color.red(this) / 255.0
    val g1 = Color.green(this) / 255.0
    val b1 = Color.blue(this) / 255.0
    val k = 1 - maxOf(maxOf(r1, g1), b1)
    val yellow = if (k == 1.0) 0.0 else (1 - b1 - k) / (1 - k)
    return xojonumber(yellow, _doubletype)
}

/**
 * The uppercase call binds to the hex chain only, so the prefix stays "&h" and the text parses
 * back through fromstring. Opaque red gives "&h00FF0000".
 */
fun Int.tostring(): xojostring {
    return "&h".invoke() +
            this.alpha.tohex(2.invoke())
            .plus(this.red.tohex(2.invoke()))
            .plus(this.green.tohex(2.invoke()))
            .plus(this.blue.tohex(2.invoke()))
            .uppercase()
}
val Int.tostring: xojostring get() = tostring()

/**
 * Parses the same AARRGGBB digits as a number, so opaque red gives &h00FF0000, which is 16711680.
 */
fun Int.tointeger(): xojonumber {
    val hex = this.alpha.tohex(2.invoke())
        .plus(this.red.tohex(2.invoke()))
        .plus(this.green.tohex(2.invoke()))
        .plus(this.blue.tohex(2.invoke()))
    val num = xojonumber.fromhex(hex)
    return num
}
