/*
 * Wraps one Kotlin function as a reflected method description, giving its name, scope, return
 * type, parameters and attributes, and letting callers invoke it dynamically. Instances hold the
 * owning class, an optional bound object, the KFunction and a shared flag. Name and scope come
 * from the function's first XojoIntrospection annotation, and attributes come from XojoAttributes.
 * Both invoke methods turn a xojoarray of variants into raw call arguments and route shared
 * methods to the companion object. The cast helpers at the end turn a variant, xojoobject or
 * methodinfo into a methodinfo.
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
import java.lang.reflect.InvocationTargetException
import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.full.companionObjectInstance

open class methodinfo : memberinfo {

    constructor(c: Char) : this()

    /**
     * Always throws, and the Char constructor delegates here, so the constructor taking a class
     * and a function is the only one that yields an instance.
     */
    internal constructor() {
        throw unsupportedoperationexception()
    }

    var _object: Any? = null
    var _method: KFunction<*>? = null
    var _class: KClass<*>? = null
    /**
     * Holds the first XojoIntrospection annotation found on the function, or null, and is also
     * handed to typeinfo for the return type.
     */
    var _xojoAnnotation: XojoIntrospection? = null
    /**
     * When true, both invoke methods call the function on the class's companion instance and
     * ignore the base argument.
     */
    var _isShared: Boolean = false

    internal constructor(cls: KClass<*>, obj: Any? = null, func: KFunction<*>, isShared: Boolean = false) {
        _object = obj
        _method = func
        _class = cls
        // Only the first matching annotation counts, so GetOrigName and returntype read the same
        // one that GetScope finds.
        _xojoAnnotation = func.annotations.filterIsInstance<XojoIntrospection>().firstOrNull()
        _isShared = isShared
    }

    @XojoIntrospection(OrigType = "Boolean", OrigName = "IsShared", CanWrite = false)
    val isshared : Boolean
        get() {
            return _isShared
        }

    @XojoIntrospection(OrigType = "String", OrigName = "Name", CanWrite = false)
    override val name: xojostring
        get() = xojostring(GetOrigName())

    /**
     * Exact string comparison, so isprivate, isprotected and ispublic are all false for any other
     * Scope text.
     */
    @XojoIntrospection(OrigType = "Boolean",  OrigName = "IsPrivate", CanWrite = false)
    override val isprivate: Boolean
        get() = GetScope() == "Private"

    @XojoIntrospection(OrigType = "Boolean",  OrigName = "IsProtected", CanWrite = false)
    override val isprotected: Boolean
        get() = GetScope() == "Protected"

    @XojoIntrospection(OrigType = "Boolean",  OrigName = "IsPublic", CanWrite = false)
    override val ispublic: Boolean
        get() = GetScope() == "Public"

    @XojoIntrospection(OrigType = "TypeInfo",  OrigName = "ReturnType", CanWrite = false)
    val returntype: typeinfo?
        get() {
            // A missing function raises nilobjectexception instead of returning null, which is
            // kept for functions returning Unit.
            val m = _method ?: throw nilobjectexception()
            val cls = m.returnType.classifier as KClass<*>
            // A Unit return is reported as null, meaning the method returns nothing.
            if (cls.simpleName == "Unit") // void type
                return null
            return typeinfo(cls, _xojoAnnotation)
        }

    @XojoIntrospection(OrigType = "ParameterInfo()",  OrigName = "GetParameters")
    fun getparameters(): xojoarray<parameterinfo> {
        val params = xojoarray<parameterinfo>()

        val m = _method ?: throw nilobjectexception()

        // the first parameter is the receiver, so it is skipped
        for (idx in 1 ..m.parameters.size - 1) {
            val param = m.parameters.get(idx)
            var internalType = param.type
            var kClass = internalType.classifier as KClass<*>
            var className = kClass.simpleName
            var isByRef = false
            // A ByRef parameter is reported as its wrapped type argument, with the by-reference
            // flag set on the parameterinfo.
            if (className =="ByRef") {
                internalType = param.type.arguments[0].type!!
                kClass = internalType.classifier as KClass<*>
                className = kClass.simpleName
                isByRef = true
            }

            val type = typeinfo(kClass)

            // Lists and arrays get a name made from their element type plus "()", so
            // xojoarray<xojostring> is reported as "String()".
            if (kClass == xojoarray::class
                || kClass.java == java.util.ArrayList::class.java
                || kClass.java.isArray) {
                val typetoskip = internalType.arguments.firstOrNull()?.type
                val arraytypename =  typetoskip?.classifier as? KClass<*>
                if (arraytypename != null) {
                    val compat = when (arraytypename.simpleName) {
                        "xojonumber" -> {
                            // get param/return internal type
                            val fullType = internalType.arguments.firstOrNull()?.type.toString().split(" ").get(0)
                                .replace("com.privora.android.", "").replace("?", "")

                            // The type's text is used because the number kind is not separate in
                            // the class, so "com.privora.android.int32?" becomes "int32" and maps
                            // to "Integer", giving "Integer()"; unlisted kinds also fall back to
                            // "Integer".
                            when (fullType) {
                                "byte", "int8", "int16", "int32", "int64", "short", "uint8", "uint16", "uint32", "uint64", "uinteger", "integer" -> "Integer"
                                "single", "double", "cgfloat" -> "Double"
                                "currency" -> "Currency"
                                else -> "Integer"
                            }
                        }
                        "xojoobject" -> "Object"
                        "xojostring" -> "String"
                        "Int" -> "Color" // color
                        "xojovariant" -> "Variant"
                        else -> arraytypename.simpleName ?: "Unknown"
                    }
                    type.OverrideName = compat + "()"
                }
            }
            // A single number parameter is named from its type text with the package prefix
            // removed, so com.privora.android.double becomes "double".
            if (className == "xojonumber") {
                var typetoskip = internalType.toString().split(" ").get(0).replace("com.privora.android.", "")
                type.OverrideName = typetoskip
            }

            val tmpparam = parameterinfo(type, isByRef)
            params.add(tmpparam)

        }
        return params
    }

    @XojoIntrospection(OrigType = "AttributeInfo()",  OrigName = "GetAttributes")
    override fun getattributes(): xojoarray<attributeinfo> {
        var names: Array<String> = arrayOf()
        var values: Array<String> = arrayOf()

        var m = _method ?: throw nilobjectexception()
        // Without the annotation, names stays empty and an empty list is returned.
        var annotation: XojoAttributes? = m.annotations.filterIsInstance<XojoAttributes>().firstOrNull()

        if (annotation != null) {
            names = annotation.names
            values = annotation.values
        }

        val attributelist = xojoarray<attributeinfo>()

        // Names and values pair by index, so values must be at least as long as names or the
        // lookup throws.
        for (attributeindex in names.indices) {
            val attrinfo = attributeinfo(xojostring(names.get(attributeindex)),xojostring(values.get(attributeindex)))
            attributelist.add(attrinfo)
        }
        return attributelist
    }

    @XojoIntrospection(OrigName = "Invoke")
    fun invokesub(base: Any?, params: xojoarray<xojovariant> = xojoarray<xojovariant>()) {
        // Each variant is unwrapped to its raw value unless its parameter is a Variant, and a null
        // element is passed on as null.
        var newparams = Array(params.size) { i -> if (_method?.parameters?.getOrNull(i + 1)?.type?.classifier == xojovariant::class) params[i] else params[i]?.VariantValue }
        // Shared methods are called on the companion instance, so base is only the receiver for
        // instance methods.
        var obj = if (_isShared) _class!!.companionObjectInstance else { base }
        try {
            var m = _method ?: throw nilobjectexception()
            m.call(obj, *(newparams))
        }
        catch (e: InvocationTargetException) {
            // The exception raised inside the called method is rethrown so callers see it, not the
            // reflection wrapper.
            throw e.targetException
        }
        catch (e: IllegalArgumentException) {
            // A wrong argument count or type becomes invalidargumentexception, keeping the
            // message.
            throw invalidargumentexception(e.message)
        }
    }

    /**
     * Same argument unwrapping, receiver choice and exception mapping as invokesub; the result,
     * null included, is wrapped in a xojovariant.
     */
    @XojoIntrospection(OrigType = "Variant",  OrigName = "Invoke")
    fun invokereturns(base: Any?, params: xojoarray<xojovariant> = xojoarray<xojovariant>()): xojovariant {
        var newparams = Array(params.size) { i -> if (_method?.parameters?.getOrNull(i + 1)?.type?.classifier == xojovariant::class) params[i] else params[i]?.VariantValue }
        var obj = if (_isShared) _class!!.companionObjectInstance else { base }

        try {
            var m = _method ?: throw nilobjectexception()
            val ret: Any? = m.call(obj, *(newparams))
            return xojovariant(ret)
        }
        catch (e: InvocationTargetException) {
            throw e.targetException
        }
        catch (e: IllegalArgumentException) {
            throw invalidargumentexception(e.message)
        }
    }

    /**
     * Reads the function's annotations directly and returns the Scope of the first
     * XojoIntrospection one, or "Public" when there is none.
     */
    private fun GetScope(): String {
        val m = _method ?: throw nilobjectexception()
        for (anno in m.annotations) {
            if (anno is XojoIntrospection) {
                return anno.Scope
            }
        }
        return "Public"
    }

    /**
     * Prefers a non-empty OrigName from the annotation and otherwise uses the Kotlin function
     * name.
     */
    private fun GetOrigName(): String {
        if (_xojoAnnotation != null && _xojoAnnotation!!.OrigName != "")
            return _xojoAnnotation!!.OrigName
        else {
            val m = _method ?: throw nilobjectexception()
            return m.name
        }
    }

    /**
     * A null argument or a NullPointerException during the cast gives nilobjectexception, and any
     * other failed cast or type gives illegalcastexception.
     */
    fun invoke(tocast: Any?): methodinfo {
        if (tocast == null)
            throw nilobjectexception()
        try {
            when (tocast) {
                is xojovariant -> return tocast.variantvalue as methodinfo
                is xojoobject -> return tocast.ObjectValue as methodinfo
                is methodinfo -> return tocast
                else -> throw illegalcastexception()
            }
        } catch (e: NullPointerException) {
            throw nilobjectexception()
        } catch (e: ClassCastException) {
            throw illegalcastexception()
        }
    }

    /**
     * Returns null for a null variant value, the methodinfo when it holds one, and throws
     * illegalcastexception with the variant's class name otherwise.
     */
    fun fromvariant(value: xojovariant): methodinfo? {
        val varvalue = value.VariantValue
        if (varvalue != null) {
            if (varvalue is methodinfo) {
                return varvalue
            } else {
                throw illegalcastexception(com.privora.android.invoke(value.classname() + " cannot be cast to Introspection.TypeInfo."))
            }
        }
        return null
    }

    companion object {
        /**
         * JvmStatic makes this callable as a static method of the class from Java; its body only
         * declares an unused local.
         */
        @JvmStatic
        fun _DebugInit()
        {
            @Suppress("unused")
            val keepmeAround = 42
        }
    }
}
