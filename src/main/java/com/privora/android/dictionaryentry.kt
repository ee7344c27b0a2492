/*
 * Holds one key and one value, both nil until they are set. The companion invoke casts a variant
 * or an entry to this type, turning a wrong type into illegalcastexception and a null inner value
 * into nilobjectexception.
 */
package com.privora.android

open class dictionaryentry()
{
	@Suppress("UNUSED_PARAMETER")
	constructor(c: Char) : this()

	@XojoIntrospection(OrigName="Key",OrigType="Variant")		var key:xojovariant? = null
	@XojoIntrospection(OrigName="Value",OrigType="Variant") 	  var value:xojovariant? = null

	companion object
	{
		@JvmStatic @Suppress("DEPRECATION", "UNCHECKED_CAST")
		fun _DebugInit() {val keep = 42}

		operator fun invoke(tocast:Any?): dictionaryentry
		{
			if (tocast == null) throw com.privora.android.nilobjectexception()
			try
			{
				val ret:dictionaryentry = when (tocast)
				{
					is com.privora.android.xojovariant -> (tocast.variantvalue as dictionaryentry)
					is dictionaryentry -> tocast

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
	}
}
