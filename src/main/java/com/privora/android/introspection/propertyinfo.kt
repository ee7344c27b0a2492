/*
 * Wraps one Kotlin property, found by reflection, as an introspection record whose name, type,
 * scope, flags and attributes come from its XojoIntrospection and XojoAttributes annotations, with
 * defaults when these are absent. The two value methods read and write the property on a target
 * through reflection, forcing accessibility and restoring it afterwards. Shared properties target
 * the class's companion object instead of the given object. Instances must come from the
 * four-argument constructor, since the others throw.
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
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.isAccessible

open class propertyinfo : memberinfo {
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override val name: xojostring
        get() = xojostring(GetOrigName())

    @XojoIntrospection(OrigName = "CanRead", OrigType = "Boolean", CanWrite = false)
    val canread: Boolean
        get() {
            val p = _prop ?: throw nilobjectexception()
            // Without a XojoIntrospection annotation the flag is false, so an unannotated property
            // reports itself neither readable, writable nor computed.
            p.findAnnotation<XojoIntrospection>()?.let { return it.CanRead }
            return false
        }

    @XojoIntrospection(OrigName = "CanWrite", OrigType = "Boolean", CanWrite = false)
    val canwrite: Boolean
        get() {
            val p = _prop ?: throw nilobjectexception()
            p.findAnnotation<XojoIntrospection>()?.let { return it.CanWrite }
            return false
        }

    @XojoIntrospection(OrigName = "IsComputed", OrigType = "Boolean", CanWrite = false)
    val iscomputed: Boolean
        get() {
            val p = _prop ?: throw nilobjectexception()
            p.findAnnotation<XojoIntrospection>()?.let { return it.Computed }
            return false
        }

    /**
     * The scope flags compare the Scope text exactly: for Scope "Protected" only isprotected is
     * true, and a Scope matching none of the three makes all of them false.
     */
    @XojoIntrospection(OrigName = "IsPrivate", OrigType = "Boolean", CanWrite = false)
    override val isprivate: Boolean
        get() = GetScope() == "Private"

    @XojoIntrospection(OrigName = "IsProtected", OrigType = "Boolean", CanWrite = false)
    override val isprotected: Boolean
        get() = GetScope() == "Protected"

    @XojoIntrospection(OrigName = "IsPublic", OrigType = "Boolean", CanWrite = false)
    override val ispublic: Boolean
        get() = GetScope() == "Public"


    @XojoIntrospection(OrigName = "IsShared", OrigType = "Boolean", CanWrite = false)
    val isshared: Boolean
        get() = _isshared

    @XojoIntrospection(OrigName = "PropertyType", OrigType = "TypeInfo", CanWrite = false)
    val propertytype: typeinfo?
        get() {
            val p = _prop ?: throw nilobjectexception()
            val propertyreturntype = p.getter.returnType.classifier as KClass<*>
            return typeinfo(propertyreturntype, p.findAnnotation<XojoIntrospection>())
        }

    /**
     * Every reader of _prop throws nilobjectexception while it is null.
     */
    var _prop: KProperty<*>? = null
    /**
     * Used only by the setter form of value, as the target when no base value is given.
     */
    var _object: Any? = null
    var _class: KClass<*>? = null
    private var _isshared = false

    /**
     * obj serves only as the setter's fallback target; isShared decides whether value calls go to
     * the companion object of cls.
     */
    constructor(cls: KClass<*>, obj: Any? = null, prop: KProperty<*>, isShared: Boolean) : super() {
        _object = obj
        _prop = prop
        _class = cls
        _isshared = isShared
    }

    @XojoIntrospection(OrigName = "GetAttributes", OrigType = "AttributeInfo()")
    override fun getattributes(): xojoarray<attributeinfo> {
        var names = arrayOf<String>()
        var values = arrayOf<String>()
        val p = _prop ?: throw nilobjectexception()
        val ann = p.findAnnotation<XojoAttributes>()
        if (ann != null) {
            names = ann.names as Array<String>
            values = ann.values as Array<String>
        }
        val att = xojoarray<attributeinfo>()
        // Names and values are paired by index, so values must be at least as long as names; names
        // [a, b] with values [1, 2] give entries (a, 1) and (b, 2), and no annotation gives an
        // empty array.
        names.indices.forEach {
            var pppp :attributeinfo = attributeinfo(xojostring(names[it]), xojostring(values[it]))
            att.add(pppp)
        }
        return att
    }

    @XojoIntrospection(OrigName = "Value", OrigType = "Variant")
    fun value(baseValue: Any?): xojovariant {
        var inn: Any? = baseValue
        // A shared property ignores the passed object for the companion object; unlike the setter,
        // a null base value is not replaced by _object, and a null target yields an empty variant.
        if (_isshared) {
            inn = _class!!.companionObjectInstance
        }
        if (inn != null) {
            val prop = _prop ?: throw nilobjectexception()
            val accessible = prop.isAccessible
            // Forced open so private members can be read, and restored in finally even if the
            // getter throws.
            prop.isAccessible = true
            try {
                return xojovariant(prop.getter.call(inn))
            } finally {
                prop.isAccessible = accessible
            }
        }
        return xojovariant(null)
    }

    @XojoIntrospection(OrigName = "Value")
    fun value(baseValue: Any?, newValue: xojovariant?) {
        var inn = baseValue
        // Target order is the companion object when shared, else baseValue, else _object; it
        // throws only when all of these are null.
        if (_isshared) {
            inn = _class!!.companionObjectInstance
        }
        if (inn == null) {
            inn = _object
        }
        if (inn == null) {
            throw invalidargumentexception("Unable to identify the object to use.")
        }
        val prop = _prop
        // A read-only property is left unchanged without any error.
        if (prop is KMutableProperty<*>) {
            val access = prop.isAccessible
            prop.isAccessible = true
            try {
                // A Variant property takes newValue as it is; otherwise a null newValue throws
                // NullPointerException here.
                prop.setter.call(inn, if (prop.returnType.classifier == xojovariant::class) newValue else newValue!!.variantvalue)
            }
            catch (e: IllegalArgumentException) {
                // Reflection's argument errors, such as a value of the wrong type, surface as the
                // runtime's invalid-argument exception.
                throw invalidargumentexception(e.message)
            }
            finally {
                prop.isAccessible = access
            }
        }
    }

    /**
     * Delegates to the no-argument constructor and so always throws.
     */
    @Throws(unsupportedoperationexception::class)
    constructor(c: Char) : this()

    @Throws(unsupportedoperationexception::class)
    constructor() {
        throw unsupportedoperationexception()
    }
    

    /**
     * The first XojoIntrospection annotation decides; an unannotated property counts as Public.
     */
    private fun GetScope(): String {
        val p = _prop ?: throw nilobjectexception()
        p.annotations.forEach {
            if (it is XojoIntrospection) {
                return it.Scope
            }
        }
        return "Public"
    }

    private fun GetOrigName(): String {
        val p = _prop ?: throw nilobjectexception()
        val ann = p.findAnnotation<XojoIntrospection>()
        // An empty OrigName falls back too: property foo annotated with OrigName "Name" reports
        // "Name", and unannotated it reports "foo".
        if (ann != null && ann.OrigName != "") {
            return ann.OrigName
        }
        return p.name
    }

    companion object {
        @JvmStatic fun _DebugInit() {
            val keep = 42
        }

        /**
         * Null input or a null payload ends in nilobjectexception, and a payload or argument of
         * another type ends in illegalcastexception; a propertyinfo is returned as is.
         */
        operator fun invoke(tocast: Any?): propertyinfo {
            if (tocast == null) { throw nilobjectexception()
            } else {
                try {
                    return when (tocast) {
                        is xojovariant -> {
                            val variantclass = tocast.variantvalue as propertyinfo
                            variantclass
                        }
                        is xojoobject -> tocast.ObjectValue as propertyinfo
                        is propertyinfo -> tocast
                        else -> throw illegalcastexception()
                    }
                } catch (e: NullPointerException) {
                    throw nilobjectexception()
                } catch (e: ClassCastException) {
                    throw illegalcastexception()
                }
            }
        }
        fun fromvariant(value: xojovariant): propertyinfo? {
            // An empty variant gives null; any other payload must already be a propertyinfo or the
            // call throws.
            val varValue = value.VariantValue
            if (varValue == null) {return null }
              if (varValue is propertyinfo) { return varValue }
            throw illegalcastexception(com.privora.android.invoke(value.classname() + " cannot be cast to Introspection.TypeInfo."))
            return null
        }
    }

}
