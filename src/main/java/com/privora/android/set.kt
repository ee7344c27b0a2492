/*
 * Keeps a collection of distinct values that callers pass in as Xojo variants. Each variant is
 * turned into a plain Kotlin value (Long, Double, big number, String or the held object) before it
 * is stored, so membership and equality compare those plain values. Complement, differences,
 * intersection and union each build a new set from the private storage and leave both operands as
 * they are; the plus and minus operators call union and complement. Iteration, pop, toarray and
 * todictionary turn stored values back into variants through NativeToVariant. Only add, pop,
 * remove and removeall are synchronized on the instance.
 */
package com.privora.android

import com.privora.android.xojonumber.numtypes
import java.math.BigDecimal

@Suppress("ClassName", "PropertyName", "SpellCheckingInspection", "LocalVariableName", "unused")
open class set : Iterable<xojovariant> {
    // Creates an instance without running the Xojo constructor
    constructor(c: Char)

    @XojoIntrospection(OrigName="Constructor" )
    constructor(otherSet: set?) : this() {
        if (otherSet != null) {
            // toMutableSet makes a new set, so later changes to either instance do not reach the
            // other.
            _storage = otherSet._storage.toMutableSet()
        }
    }

    constructor() {
        // Calls the overridable constructor() hook, so a subclass's setup runs whenever this
        // no-argument constructor runs.
        this.constructor()
    }

    open fun constructor() {}

    @XojoIntrospection(OrigName="Count", CanWrite=false, OrigType="Integer")
    open val count: xojonumber
        get() { return xojonumber(_storage.count(), _integertype) }

    @Synchronized
    @XojoIntrospection(OrigName="Add")
    open fun add(vararg moreItems: xojovariant) {
        for (it in moreItems) {
            // Two variants holding integer 5 both become the same Long, so the second add leaves
            // the storage unchanged.
            val sIt = VariantToNative(it)
            _storage.add(sIt)
        }
    }

    @XojoIntrospection(OrigName="Complement", OrigType="Set")
    open fun complement(otherSet: set?): set? {
        // Gives the members of this that are not in otherSet. A null argument, storage with the
        // same contents, or an empty receiver all give an empty set; for example {1,2,3} minus
        // {2,4} copies {1,2,3} and drops 2, leaving {1,3}.
        if ((otherSet == null) || (otherSet._storage == this._storage) || (this.count == invoke(0))) {
            return set()
        }

        if (otherSet.count == invoke(0)) {
            return set(this)
        }

        val newSet = set(this)
        for (it in otherSet._storage) {
            if (this._storage.contains(it)) {
                newSet._storage.remove(it)
            }
        }

        return newSet
    }

    @XojoIntrospection(OrigName="Differences", OrigType="Set")
    open fun differences(otherSet: set?): set? {
        if (otherSet == null) {
            throw nilobjectexception()
        }
        // The == here goes through the equals override below, so any set with the same members,
        // not only the same instance, gives an empty result.
        if (otherSet == this) {
            return set()
        }

        val newSet = set()
        val otherStorage = otherSet._storage
        // Collects members found in only one of the two sets: {1,2} and {2,3} give {1,3}.
        for (it in this._storage) {
            if (!otherStorage.contains(it)) {
                newSet._storage.add(it)
            }
        }
        for (it in otherStorage) {
            if (!this._storage.contains(it)) {
                newSet._storage.add(it)
            }
        }

        return newSet
    }

    @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
    @XojoIntrospection(OrigName="HasMember", OrigType="Boolean")
    open fun hasmember(item: xojovariant?): Boolean {
        // Uses the same conversion as add, so a lookup matches how the value was stored. A null
        // item fails on the non-null assertion inside VariantToNative.
        return _storage.contains(VariantToNative(item))
    }

    @XojoIntrospection(OrigName="Intersection", OrigType="Set")
    open fun intersection(otherSet:set?): set? {
        if (otherSet == null) {
            throw nilobjectexception()
        }

        if (otherSet._storage == this._storage) {
            return set(this)
        }

        var loopStorage: MutableSet<Any>? = null
        var compareStorage: MutableSet<Any>? = null
        // Loops over the smaller storage and probes the larger one; the result is the same either
        // way, only the number of lookups changes.
        if (otherSet.count < this.count) {
            loopStorage = otherSet._storage
            compareStorage = this._storage
        } else {
            loopStorage = this._storage
            compareStorage = otherSet._storage
        }

        val newSet = set()
        for (it in loopStorage) {
            if (compareStorage.contains(it)) {
                newSet._storage.add(it)
            }
        }

        return newSet
    }

    @XojoIntrospection(OrigName="Intersects", OrigType="Boolean")
    open fun intersects(other: set?): Boolean {
        if (other == null) {
            return false
        }

        // Returns on the first shared member; a null argument gives false here instead of the
        // exception that intersection throws.
        for (it in other._storage) {
            if (this._storage.contains(it)) {
                return true
            }
        }

        return false
    }

    @XojoIntrospection(OrigName="IsSubsetOf", OrigType="Boolean")
    open fun issubsetof(otherSet: set?): Boolean {
        if (otherSet == null) {
            throw nilobjectexception()
        }

        // A set with more members than otherSet cannot fit inside it, so the member loop is
        // skipped.
        if (otherSet.count < this.count) {
            return false
        }

        val otherStorage = otherSet._storage
        for (it in this._storage) {
            if (!otherStorage.contains(it)) {
                return false
            }
        }

        return true
    }

    override operator fun iterator(): Iterator<xojovariant> {
        // Passes the backing storage itself to _SetIterator, not a copy.
        return _SetIterator(_storage)
    }

    @Suppress("OPERATOR_RESERVED_FUNCTION_OVERLOAD_RETURN_TYPE_MISMATCH")
    @XojoIntrospection(OrigName="Operator_Add", OrigType="Set")
    operator fun plus(otherSet: set?): set? {
        return union(otherSet)
    }

    @XojoIntrospection(OrigName="Operator_Compare", OrigType="Integer")
    operator fun compareTo(otherSet: set?): Int {
        // A null argument orders first (-1). Sets of different sizes compare by the difference in
        // counts, so 5 members against 3 gives 2. Equal counts give 1 if otherSet holds a member
        // missing here, and 0 otherwise.
        if (otherSet == null) {
            return -1
        }
        if (otherSet == this) {
            return 0
        }

        if (otherSet.count != this.count) {
            return (this.count - otherSet.count).toInt()
        }

        for (it in otherSet._storage) {
            if (!this._storage.contains(it)) {
                return 1
            }
        }

        // Sure, we'll say two equal sets are equal.
        return 0
    }

    /**
     * Equality depends only on content, so insertion order does not matter. hashCode uses the
     * storage hash, so equal sets also hash equally.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        val os = other as? set ?: return false
        if (os._storage == this._storage) {
            return true
        }
        if (os.count != this.count) {
            return false
        }

        for (it in os._storage) {
            if (!this._storage.contains(it)) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        return _storage.hashCode()
    }

    @XojoIntrospection(OrigName="Operator_Subtract", OrigType="Set")
    operator fun minus(otherSet:set?): set? {
        return complement(otherSet)
    }

    @XojoIntrospection(OrigName="Pop", OrigType="Variant")
    @Synchronized
    fun pop(): xojovariant {
        // An empty set throws outofboundsexception instead of returning an empty variant.
        if (_storage.count() == 0) {
            throw outofboundsexception()
        }

        // Takes the last element in the storage's iteration order. mutableSetOf keeps insertion
        // order, so this is the newest member still present. The removal key is rebuilt by
        // converting the variant back the same way add does.
        val item = NativeToVariant(_storage.last())
        _storage.remove(VariantToNative(item))

        return item
    }

    @XojoIntrospection(OrigName="Remove", OrigType="Variant")
    @Synchronized
    open fun remove(item: xojovariant?): Unit {
        // Removing a value that is not present throws keynotfoundexception instead of being
        // ignored.
        val removed = _storage.remove(VariantToNative(item))
        if (!removed) {
            throw keynotfoundexception()
        }
    }

    @XojoIntrospection(OrigName="RemoveAll")
    @Synchronized
    open fun removeall(): Unit {
        _storage.clear()
    }

    @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
    @XojoIntrospection(OrigName="ToArray", OrigType="Variant()")
    open fun toarray(): xojoarray<xojovariant>? {
        // The array is created from xojoarrayListOf with xojovariant(0), then each stored value is
        // appended as a variant in storage order.
        var arry = xojoarrayListOf<xojovariant>(xojovariant(0))

        for (it in _storage) {
            arry.add(NativeToVariant(it))
        }

        return arry
    }

    @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
    @XojoIntrospection(OrigName="ToDictionary", OrigType="Dictionary")
    open fun todictionary(): dictionary? {
        val dict = dictionary()
        // Case-sensitive keys keep string members such as "a" and "A" apart. Each member becomes a
        // key with a null value.
        dict._casesensitive = true

        for (it in _storage) {
            dict.value(NativeToVariant(it), xojovariant(null))
        }

        return dict
    }

    @XojoIntrospection(OrigName="Union", OrigType="Set")
    open infix fun union(otherSet: set?): set? {
        if (otherSet == null) {
            throw nilobjectexception()
        }

        // Starts from a copy of this and adds the other set's stored values; shared values
        // collapse into one.
        val newSet = set(this)
        for (it in otherSet._storage) {
            newSet._storage.add(it)
        }

        return newSet
    }

    /**
     * Holds only converted native values, never variants; the copy constructor replaces it with a
     * new set.
     */
    private var _storage = mutableSetOf<Any>()

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        @XojoIntrospection(OrigName="FromArray", OrigType="Set")
        fun fromarray(numberArray: xojoarray<xojonumber>): set? {
            val s = set()
            for (it in numberArray) {
                s.add(xojovariant(it))
            }

            return s
        }

        // The JVM names keep the three fromarray overloads apart, since their xojoarray parameters
        // would otherwise share one erased signature.
        @JvmName("fromStringArray")
        @XojoIntrospection(OrigName="FromArray", OrigType="Set")
        fun fromarray(stringArray: xojoarray<xojostring>): set? {
            val s = set()
            for (it in stringArray) {
                s.add(xojovariant(it))
            }

            return s
        }

        @JvmName("fromVariantArray")
        @XojoIntrospection(OrigName="FromArray", OrigType="Set")
        fun fromarray(variantArray: xojoarray<xojovariant>): set? {
            val s = set()
            for (it in variantArray) {
                s.add(it)
            }

            return s
        }

        @XojoIntrospection(OrigName="FromDictionary", OrigType="Set")
        fun fromdictionary(dict: dictionary?): set? {
            val s = set()

            if (dict != null) {
                // The non-null assertion assumes a non-null dictionary always returns a keys
                // array; each key goes through add and its conversion.
                val keys = dict.keys()!!
                for (it in keys) {
                    s.add(it)
                }
            }

            return s
        }

        fun VariantToNative(item: xojovariant?): Any {
            // Currency becomes a big number, double becomes Double, integer becomes Long, strings
            // become String, and any other held value is stored as it is. A null item or a null
            // held value fails a non-null assertion.
            return when (val varValue = item!!.VariantValue) {
                is xojonumber -> {
                    when (varValue.numType) {
                        numtypes.currency -> varValue.toBigNum()
                        numtypes.double -> varValue.toDouble()
                        numtypes.integer -> varValue.toLong()
                    }
                }
                is xojostring -> {
                    varValue.toString()
                }
                else -> varValue!!
            }
        }

        fun NativeToVariant(native: Any): xojovariant {
            // Reverses VariantToNative. Int and Long become integer-typed numbers, Double becomes
            // double-typed, BigDecimal uses the number's default constructor, and anything else is
            // wrapped unchanged.
            return when (native) {
                is String -> xojovariant(xojostring(native))
                is Int -> xojovariant(xojonumber(native, _integertype))
                is Long -> xojovariant(xojonumber(native, _integertype))
                is Double -> xojovariant(xojonumber(native, _doubletype))
                is BigDecimal -> xojovariant(xojonumber(native))
                else -> xojovariant(native)
            }
        }
    }
}
