/*
 * Base for the introspection descriptors, supplying defaults that typeinfo and constructorinfo
 * override: public scope, an empty name and no attributes. Its companion converts a raw value, a
 * xojovariant or a xojoobject into a memberinfo. It throws nilobjectexception for null input or an
 * empty wrapper, and illegalcastexception for any other type. fromvariant instead returns null for
 * an empty variant.
 */
package com.privora.android.introspection

import com.privora.android.XojoIntrospection
import com.privora.android.illegalcastexception
import com.privora.android.nilobjectexception
import com.privora.android.xojoarray
import com.privora.android.xojoobject
import com.privora.android.xojostring
import com.privora.android.xojovariant

import kotlin.jvm.JvmStatic

public open class memberinfo(  )
{
    /**
     * Delegates to the primary constructor, which does nothing, so unlike the subclass overloads
     * this one does not throw.
     */
    constructor( c: Char ): this()

    companion object
    {
        @JvmStatic
        fun _DebugInit()
        {
            val keep = 42
        }

        public fun invoke(tocast: Any?): memberinfo
        {
            if (tocast == null) throw nilobjectexception()
            try
            {
                return when (tocast)
                {
                    is xojovariant -> tocast.variantvalue as memberinfo
                    is xojoobject -> tocast.ObjectValue as memberinfo
                    is memberinfo -> tocast
                    else -> throw illegalcastexception()
                }
            }
            catch (e: NullPointerException) { throw nilobjectexception() }
            catch (e: ClassCastException) { throw illegalcastexception() }
        }

        public fun fromvariant(value: xojovariant): memberinfo?
        {
            val val1 = value.VariantValue

            if( val1 == null )
                return null

            val val2 = val1 as? memberinfo

            if( val2 == null )
                throw illegalcastexception(com.privora.android.invoke(value.classname() + " cannot be cast to Introspection.MemberInfo."))
            return val2
        }
    }

    /**
     * An ordinary overridable method named constructor, not a Kotlin constructor. It does nothing,
     * and the primary constructor does not call it.
     */
    open fun constructor() {}

    /**
     * Subclasses replace these defaults; constructorinfo derives all three flags from its
     * annotation's Scope.
     */
    @XojoIntrospection(OrigName = "IsPrivate", OrigType = "Boolean", CanWrite=false)
    open public val isprivate : Boolean = false

    @XojoIntrospection(OrigName = "IsProtected", OrigType = "Boolean", CanWrite=false)
    open public val isprotected : Boolean = false

    @XojoIntrospection(OrigName = "IsPublic", OrigType = "Boolean", CanWrite=false)
    open public val ispublic : Boolean = true

    /**
     * Builds an empty name through the package-level invoke on each read.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite=false)
    open public val name : xojostring
        get() = com.privora.android.invoke("")

    /**
     * Returns a new empty list on each call, so the base never reports attributes.
     */
    @XojoIntrospection(OrigName = "GetAttributes", OrigType = "AttributeInfo()")
    open public fun getattributes(): xojoarray<attributeinfo>
    {
        return xojoarray<attributeinfo>()
    }
}
