/*
 * Describes one constructor found by reflection and lets callers read its scope, parameters and
 * attributes, or call it. typeinfo.getconstructors creates each one with the owning class, the
 * owner's instance and the KFunction. The scope getters read the Scope of the constructor's
 * XojoIntrospection annotation and treat an unannotated constructor as public. invokesub unwraps
 * variant arguments in order, calls the function and wraps the result in a xojovariant.
 */
package com.privora.android.introspection

import com.privora.android.XojoAttributes
import com.privora.android.XojoIntrospection
import com.privora.android.illegalcastexception
import com.privora.android.invalidargumentexception
import com.privora.android.nilobjectexception
import com.privora.android.unsupportedoperationexception
import com.privora.android.xojoarray
import com.privora.android.xojoobject
import com.privora.android.xojostring
import com.privora.android.xojovariant

import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass
import kotlin.reflect.KFunction

public open class constructorinfo : memberinfo
{
    // Delegates to the no-argument constructor, so it throws as well.
    @Throws(unsupportedoperationexception::class)
    constructor( c: Char ): this()

    // Throws, so only the internal constructor yields an instance.
    @Throws(unsupportedoperationexception::class)
    constructor(): super()
    {
        throw unsupportedoperationexception()
    }

    // The annotation is looked up once and kept in _xojoAnnotation, while GetScope reads the
    // annotations again on every call.
    internal constructor( cls: KClass<*>, obj: Any? = null, func: KFunction<*> ): super()
    {
        _object = obj
        _constructor = func
        _class = cls
        _xojoAnnotation = func.annotations.firstOrNull { it is XojoIntrospection } as? XojoIntrospection
    }

    // Every constructor reports the same name, so overloads cannot be told apart by name.
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite=false)
    public override val name : xojostring
        get() = xojostring("Constructor")
    
    // Each scope flag compares the annotated Scope text exactly, so a Scope other than Private,
    // Protected or Public makes all three flags false.
    @XojoIntrospection(OrigName = "IsPrivate", OrigType = "Boolean", CanWrite=false)
    public override val isprivate: Boolean
        get() = GetScope() == "Private"
    @XojoIntrospection(OrigName = "IsProtected", OrigType = "Boolean", CanWrite=false)
    public override val isprotected: Boolean
        get() = GetScope() == "Protected"
    @XojoIntrospection(OrigName = "IsPublic", OrigType = "Boolean", CanWrite=false)
    public override val ispublic: Boolean
        get() = GetScope() == "Public"
    
    // Uses the same parallel-array reading as typeinfo.getattributes, but on the constructor
    // function's annotations instead of the class's.
    @XojoIntrospection(OrigName = "GetAttributes", OrigType = "AttributeInfo()")
    public override fun getattributes(): xojoarray<attributeinfo>
    {
        var names: Array<String> = arrayOf()
        var values: Array<String> = arrayOf()
        
        val c = _constructor ?: throw nilobjectexception()
        val attr = c.annotations.firstOrNull { it is XojoAttributes } as? XojoAttributes
        
        attr?.also {
            names = it.names
            values = it.values
        }
        
        val attributeList = xojoarray<attributeinfo>()
        
        for (a in 0..names.size - 1) {
            val attr = attributeinfo(xojostring(names[a]), xojostring(values[a]))
            attributeList.add(attr)
        }
        
        return attributeList
    }
    
    // Each parameter becomes a typeinfo built from its classifier alone, with no instance or
    // property. A classifier that is a type parameter rather than a class fails the KClass cast.
    @XojoIntrospection(OrigName = "GetParameters", OrigType = "ParameterInfo()")
    public fun getparameters(): xojoarray<parameterinfo>
    {
        val params = xojoarray<parameterinfo>()
        
        val c = _constructor ?: throw nilobjectexception()
        for (param in c.parameters)
        {
            val type = typeinfo(param.type.classifier as KClass<*>)
            val nParam = parameterinfo(type)
            params.add(nParam)
        }
        return params
    }

    // A null array calls the constructor with no arguments. Otherwise each element's VariantValue
    // is passed by position, and a null element passes null; for example, a two-element array
    // fills slots 0 and 1.
    @XojoIntrospection(OrigName = "Invoke", OrigType = "Variant")
    public fun invokesub(params: xojoarray<xojovariant>? = null): xojovariant
    {
        try {
            val c = _constructor ?: throw nilobjectexception()

            if (params == null) {
                return xojovariant(c.call())
            } else {
                val newparams = arrayOfNulls<Any>(params.size)
                for (i in 0..newparams.size - 1) {
                    newparams[i] = params[i]?.VariantValue
                }

                return xojovariant(c.call(*newparams))
            }
        }
        catch (e: IllegalArgumentException) {
            // Reflection reports a wrong argument count or type as IllegalArgumentException, which
            // is rethrown with its message as invalidargumentexception. Other exceptions propagate
            // unchanged.
            throw invalidargumentexception(e.message)
        }
    }

    // Reads the Scope of the first XojoIntrospection annotation, and falls back to Public when
    // there is none.
    private fun GetScope(): String
    {
        val c = _constructor ?: throw nilobjectexception()
        return c.annotations.firstOrNull { it is XojoIntrospection }?.let{ (it as XojoIntrospection).Scope } ?: "Public"
    }

    var _xojoAnnotation : XojoIntrospection? = null
    
    var _class : KClass<*>? = null
    // Every member that reflects on the constructor throws nilobjectexception when this is null.
    var _constructor : KFunction<*>? = null
    var _object : Any? = null
    
    companion object
    {
        @JvmStatic
        fun _DebugInit()
        {
            val keep = 42
        }

        // Unwraps the same way as typeinfo's invoke: null or empty content throws
        // nilobjectexception, and content of another type throws illegalcastexception.
        public fun invoke(tocast: Any?): constructorinfo
        {
            if (tocast == null) throw nilobjectexception()
            try
            {
                return when (tocast)
                {
                    is xojovariant -> tocast.variantvalue as constructorinfo
                    is xojoobject -> tocast.ObjectValue as constructorinfo
                    is constructorinfo -> tocast
                    else -> throw illegalcastexception()
                }
            }
            catch (e: NullPointerException) { throw nilobjectexception() }
            catch (e: ClassCastException) { throw illegalcastexception() }
        }

        // An empty variant gives null. Content of another type throws, with a message naming the
        // variant's classname().
        public fun fromvariant(value: xojovariant): constructorinfo?
        {
            val val1 = value.VariantValue

            if( val1 == null )
                return null

            val val2 = val1 as? constructorinfo

            if( val2 == null )
                throw illegalcastexception(com.privora.android.invoke(value.classname() + " cannot be cast to Introspection.ConstructorInfo."))
            return val2
        }
    }
}
