/*
 * Maps variant keys to variant values by turning each key into a plain JVM value, so equal Xojo
 * numbers and strings land on one entry. Keys go in through VariantToKey and come out through
 * KeyToVariant. For string keys, keyMap remembers the spelling last written, so Key and Keys
 * return that spelling rather than the lowercased one. Writes and removals lock on the instance;
 * reads do not.
 */
package com.privora.android

import java.math.BigDecimal

open class dictionary : Iterable<xojovariant>
{

	// Builds the object without running the Xojo-level constructor
	@Suppress("UNUSED_PARAMETER")
	constructor(c: Char)
	{
	}

	/**
	 * Calls the overridable constructor() hook, so a subclass override runs during construction.
	 */
	constructor()
	{
		constructor()
	}

	/**
	 * this() runs first, so the no-argument hook runs before the vararg hook adds the pairs.
	 */
	@XojoIntrospection(OrigName="Constructor")
	constructor(vararg items: pair?) : this()
	{
		constructor(*items)
	}

	constructor(m: Map<Any, Any?>) : this()
	{
		map = m.toMutableMap()
	}

	constructor(m: Map<Any, Any?>, km: Map<String, String>) : this()
	{
		map = m.toMutableMap()
		keyMap = km.toMutableMap()
	}

	open fun constructor()
	{
	}

	open fun constructor(vararg items: pair?)
	{
		// Null pairs are skipped, and a later pair with an equal key overwrites an earlier one.
		for (item in items)
		{
			if (item == null) continue
			value(item.left, item.right)
		}
	}

	/**
	 * Both mutableMapOf and toMutableMap keep insertion order, which gives Key(index) a stable
	 * order.
	 */
	var map: MutableMap<Any, Any?> = mutableMapOf()
		private set

	/**
	 * When keys are case-insensitive, writing "Name" and then "NAME" leaves the entry "name" ->
	 * "NAME".
	 */
	private var keyMap: MutableMap<String, String> = mutableMapOf()
	/**
	 * This flag is read on every key conversion, so keys already stored keep their earlier form
	 * after it changes; while false, "ABC" and "abc" share one entry.
	 */
	var _casesensitive:Boolean = false

	@XojoIntrospection(OrigName="KeyCount",OrigType="Integer",CanWrite=false) open val keycount:xojonumber get()
	{
		return xojonumber(map.size, _integertype)
	}


@XojoIntrospection(OrigName="BinCount",OrigType="Integer")        open var bincount:xojonumber = 0.invoke()

	/**
	 * The clone gets its own map containers, so adding or removing keys in one leaves the other
	 * untouched, but both share the value objects.
	 */
	@XojoIntrospection(OrigName="Clone",OrigType="Dictionary") open fun clone_2():dictionary
	{
		val newdict = dictionary(map.toMutableMap(), keyMap.toMutableMap())
		newdict._casesensitive = _casesensitive
		return newdict
	}

	@XojoIntrospection(OrigName="HasKey",OrigType="Boolean") open fun haskey(key: xojovariant?):Boolean
	{
		if (key == null) throw com.privora.android.nilobjectexception()
		if (key.isnull.invoke()) throw com.privora.android.nilobjectexception()
		val dKey = VariantToKey(key)
		return map.containsKey(dKey)
	}

	@Suppress("UNCHECKED_CAST")
	override fun iterator():Iterator<xojovariant>
	{
		return _DictionaryIterator(this) as Iterator<xojovariant>
	}

	/**
	 * A negative or too-large index becomes outofboundsexception.
	 */
	@XojoIntrospection(OrigName="Key",OrigType="Variant") open fun key(index: xojonumber):xojovariant
	{
		try
		{
			val theKey =  map.keys.elementAt(index.toInt())
			return KeyToVariant(theKey)
		}
		catch (e: IndexOutOfBoundsException)
		{
			throw com.privora.android.outofboundsexception()
		}
	}

	@XojoIntrospection(OrigName="Keys",OrigType="Variant()") open fun keys():xojoarray<xojovariant>?
	{
		val allKeys = xojoarray<xojovariant>()
		for (v in map.keys)
		{
			allKeys.add(KeyToVariant(v))
		}
		return allKeys
	}

	/**
	 * Unlike value(key), a missing key is not an error: the call returns defaultValue, or a nil
	 * variant when defaultValue is null.
	 */
	@XojoIntrospection(OrigName="Lookup",OrigType="Variant") open fun lookup(key: xojovariant?, defaultValue: xojovariant?):xojovariant
	{
		if (key == null) throw com.privora.android.nilobjectexception()
		if (key.isnull.invoke()) throw com.privora.android.nilobjectexception()
		val dKey = VariantToKey(key)

		if (map.containsKey(dKey))
		{
			return xojovariant(map.getValue(dKey))
		}
		else
		{
			return defaultValue ?: xojovariant(null as Any?)
		}
	}

	@Synchronized @XojoIntrospection(OrigName="Remove") open fun remove(key: xojovariant?)
	{
		if (key == null) throw com.privora.android.nilobjectexception()
		if (key.isnull.invoke()) throw com.privora.android.nilobjectexception()
		val dKey = VariantToKey(key)
		map.remove(dKey)
		keyMap.remove(dKey)
	}

	@Synchronized @XojoIntrospection(OrigName="RemoveAll") open fun removeall()
	{
		map.clear()
		keyMap.clear()
	}

	/**
	 * getValue throws for an absent key, and that becomes keynotfoundexception; a key stored with
	 * a nil value still returns a variant.
	 */
	@XojoIntrospection(OrigName="Value",OrigType="Variant") open fun value(key: xojovariant?):xojovariant
	{
		if (key == null) throw com.privora.android.nilobjectexception()
		if (key.isnull.invoke()) throw com.privora.android.nilobjectexception()
		try
		{
			val dKey = VariantToKey(key)
			val dValue = map.getValue(dKey)
			return xojovariant(dValue)
		}
		catch (e: NoSuchElementException)
		{
			throw com.privora.android.keynotfoundexception()
		}
	}

	@Synchronized @XojoIntrospection(OrigName="Value") open fun value(key: xojovariant?, value: xojovariant?)
	{
		if (key == null) throw com.privora.android.nilobjectexception()
		if (key.isnull.invoke()) throw com.privora.android.nilobjectexception()
		val dKey = VariantToKey(key)
		map.put(dKey, value)
		SaveCaseInsensitiveKey(key)
	}

	@XojoIntrospection(OrigName="Values",OrigType="Variant()") open fun values():xojoarray<xojovariant>?
	{
		val allValues = xojoarray<xojovariant>()
		for (v in map.values)
		{
			allValues.add(xojovariant(v))
		}
		return allValues
	}

	/**
	 * An integer 1 becomes Long 1 and a double 1.0 stays Double 1.0; since these are not equal, an
	 * integer key never matches a double key.
	 */
	private fun VariantToKey(key:xojovariant?):Any
	{
		// Xojo numbers and strings are stored under plain JVM keys
		var dKey:Any = ""
		val varValue = key!!.VariantValue
		when (varValue)
		{
			is xojonumber ->
			{
				dKey = when (varValue.numType)
				{
					xojonumber.numtypes.integer -> varValue.toLong()
					xojonumber.numtypes.double -> varValue.toDouble()
					xojonumber.numtypes.currency -> varValue.toBigNum()
				}
			}
			is xojostring ->
			{
				dKey = if (_casesensitive)
				{
					varValue.toString()
				}
				else
				{
					varValue.lowercase().toString()
				}
			}

			else -> dKey = varValue!!
		}
		return dKey
	}

	/**
	 * String keys are looked up in keyMap to restore their spelling; Int and Long come back as
	 * integer numbers, Double as double, and anything else is wrapped as it is.
	 */
	private fun KeyToVariant(key:Any):xojovariant
	{
		when (key)
		{
			is String ->
			{
				val origKey = keyMap[key]
				return xojovariant(xojostring(origKey))
			}
			is Int -> return xojovariant(xojonumber(key, _integertype))
			is Long -> return xojovariant(xojonumber(key, _integertype))
			is Double -> return xojovariant(xojonumber(key, _doubletype))
			is BigDecimal -> return xojovariant(xojonumber(key))
		}
		return xojovariant(key)
	}

	/**
	 * Only string keys are recorded, because numbers and objects have no spelling to restore.
	 */
	@Synchronized private fun SaveCaseInsensitiveKey(key: xojovariant):Unit
	{
		val dKey:String
		val origKey:String
		val varValue = key.VariantValue

		if (varValue is xojostring)
		{
			dKey = if (_casesensitive)
			{
				varValue.toString()
			}
			else
			{
				varValue.lowercase().toString()
			}

			origKey = varValue.toString()

			keyMap.put(dKey, origKey)
		}
	}

	companion object
	{
		@JvmStatic @Suppress("DEPRECATION", "UNCHECKED_CAST")
		fun _DebugInit() {val keep = 42}

		// A wrong type becomes illegalcastexception and a null inner value becomes
		// nilobjectexception.
		operator fun invoke(tocast:Any?): dictionary
		{
			if (tocast == null) throw com.privora.android.nilobjectexception()
			try
			{
				val ret:dictionary = when (tocast)
				{
					is com.privora.android.xojovariant -> (tocast.variantvalue as dictionary)
					is xojoobject -> (tocast.ObjectValue as dictionary)
					is dictionary -> tocast

					else -> throw com.privora.android.illegalcastexception()
				}
				return ret
			}
			catch (e:ClassCastException)
			{
				throw com.privora.android.illegalcastexception()
			}
			catch (e:NullPointerException)
			{
				throw com.privora.android.nilobjectexception()
			}
		}

		// A nil variant gives null rather than an exception; any other value that is not a
		// dictionary throws illegalcastexception with its class name.
		fun fromvariant(value: xojovariant): dictionary?
		{
			val varValue = value.VariantValue
			if (varValue == null) return null
			when (varValue)
			{
				is dictionary -> return varValue
			}
			throw com.privora.android.illegalcastexception("${value.classname()} cannot be cast to Dictionary.".invoke())
		}

	}
}
