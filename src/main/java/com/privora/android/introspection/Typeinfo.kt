/*
 * Describes a runtime class through Kotlin reflection and reports it under the names kept in
 * XojoIntrospection annotations, for callers that ask for a type's name, base type, kind, members
 * and attributes. gettype wraps any value in a typeinfo keyed by its KClass, and unwraps a
 * xojovariant to the value it holds first. The companion's invoke and fromvariant recover a
 * typeinfo from a variant or object wrapper. Each instance holds a class plus an optional
 * instance, property and owner annotation, and the name getters read these to choose the name they
 * report. ConvertTypeName shortens qualified Kotlin names. Member lists come from the class and
 * its companion object and keep only annotated members, with instance members taking precedence
 * over shared members of the same name.
 */
package com.privora.android.introspection

import com.privora.android.xojovariant
import com.privora.android.XojoAttributes
import com.privora.android.XojoIntrospection
import com.privora.android._currencytype
import com.privora.android._doubletype
import com.privora.android._integertype
import com.privora.android.illegalcastexception
import com.privora.android.invoke
import com.privora.android.mobileapplication
import com.privora.android.mobilecontrol
import com.privora.android.mobiletextcontrol
import com.privora.android.mobileuicontrol
import com.privora.android.nilobjectexception
import com.privora.android.unsupportedoperationexception
import com.privora.android.xojoarray
import com.privora.android.xojonumber
import com.privora.android.xojoobject
import com.privora.android.xojostring
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObject
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Returns null for null and for a variant that holds nothing. Otherwise the typeinfo carries both
 * the runtime class and the value itself, so later getters can inspect the instance, such as a
 * xojonumber's numType in ConvertTypeName.
 */
fun gettype(obj: Any?): typeinfo? {
    if (obj == null) {
        return null
    }
    if (obj is xojovariant && obj.VariantValue == null) {
        return null
    }
    return if (obj is xojovariant) {
        // A variant is described by its contents rather than by the xojovariant class, so gettype
        // on a variant holding x equals gettype(x) under equals, which compares classes only.
        typeinfo(obj.VariantValue!!::class, obj.VariantValue!!)
    } else {
        typeinfo(obj::class, obj)
    }
}

/**
 * A memberinfo subclass whose identity is its _class. equals and hashCode look only at the class's
 * string form, so two instances for the same class are equal even when their _object or _prop
 * differ.
 */
@Suppress("UNUSED_DESTRUCTURED_PARAMETER_ENTRY", "UNUSED_VARIABLE", "UNUSED_VALUE", "UNCHECKED_CAST")
open class typeinfo : memberinfo {

    companion object {
        @JvmStatic fun _DebugInit() {
            val keep = 42
        }

        /**
         * Casts an arbitrary value to typeinfo, looking inside xojovariant and xojoobject
         * wrappers. Null input throws nilobjectexception, and a wrapper whose content is not a
         * typeinfo throws illegalcastexception.
         */
        operator fun invoke(tocast: Any?): typeinfo {
            if (tocast == null) {
                throw nilobjectexception()
            }
            return try {
                when (tocast) {
                    is xojovariant -> tocast.variantvalue as typeinfo
                    is xojoobject -> tocast.ObjectValue as typeinfo
                    is typeinfo -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                // A wrapper whose content is null fails the cast to the non-null type with a
                // NullPointerException, which is reported as nilobjectexception.
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        /**
         * Unlike invoke, an empty variant yields null here instead of throwing. Any other content
         * that is not a typeinfo raises illegalcastexception, with a message built from the
         * variant's classname().
         */
        fun fromvariant(value: xojovariant): typeinfo? {
            val varValue = value.VariantValue ?: return null
            if (varValue is typeinfo) {
                return varValue
            }

            throw illegalcastexception((value.classname() + " cannot be cast to Introspection.TypeInfo.").invoke())
            return null
        }
    }
    
    /**
     * The described instance, if any. This is the value passed to gettype, or the objectInstance
     * of an object declaration. ConvertTypeName casts it to xojonumber when the class name is
     * xojonumber.
     */
    var _object: Any? = null
    /**
     * Every getter that reads the class throws nilobjectexception when this is null.
     */
    var _class: KClass<out Any>? = null
    /**
     * Used by GetOrigTypeName only when no property is set; its OrigType then becomes the reported
     * name.
     */
    private var _ownerAnnotation: XojoIntrospection? = null
    /**
     * The property this type was reached through. Its annotation supplies the OrigType for name
     * and the element type string for GetArrayType.
     */
    var _prop: KProperty<*>? = null

    var _method: KFunction<*>? = null

    /**
     * When non-empty, this wins over every other source in name. ConvertTypeName also returns it
     * for a xojonumber that has no instance.
     */
    var OverrideName: String = ""
    
    /**
     * Delegates to the no-argument constructor, so it throws unsupportedoperationexception as
     * well.
     */
    @Throws(unsupportedoperationexception::class)
    constructor(c: Char) : this()

    /**
     * Throws, so a typeinfo can only be created by giving it a class.
     */
    @Throws(unsupportedoperationexception::class)
    constructor() {
        throw unsupportedoperationexception()
    }

    /**
     * For an object declaration, objectInstance supplies the singleton as _object; for any other
     * class it is null.
     */
    constructor(cls: KClass<out Any>) {
        _class = cls
        _object = cls.objectInstance
    }

    /**
     * Same as the class-only constructor, plus an owner annotation whose OrigType name reports
     * when no property is set.
     */
    constructor(cls: KClass<out Any>, annot: XojoIntrospection?) {
        _class = cls
        _object = cls.objectInstance
        _ownerAnnotation = annot
    }

    constructor(cls: KClass<out Any>, obj: Any) {
        _class = cls
        _object = obj
    }

    /**
     * Used when the type is reached through a property, so name and array handling can read that
     * property's annotation.
     */
    constructor(cls: KClass<out Any>, obj: Any, p: KProperty<*>) {
        _class = cls
        _object = obj
        _prop = p
    }

    /**
     * Compares class string forms only. Two instances with a null _class are equal, because both
     * print as "null".
     */
    override fun equals(other: Any?): Boolean {
        if (other is typeinfo) {
            if (other._class.toString() == _class.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * Hashes the same string that equals compares, so equal instances get equal hashes.
     */
    override fun hashCode(): Int {
        return _class.toString().hashCode()
    }

    /**
     * Returns the parent type as callers see it. kotlin.Array maps to xojoarray. A class whose
     * chosen parent is Any yields the variant content's type, or null. Listed control classes map
     * to fixed control bases, or to null at the roots. Every other class yields its reflected
     * parent.
     */
    @XojoIntrospection(OrigName = "BaseType", OrigType = "TypeInfo", CanWrite = false)
    val basetype: typeinfo?
        get() {
            val c = _class ?: throw nilobjectexception()
            if (c.qualifiedName == "kotlin.Array") {
                return typeinfo(xojoarray::class)
            }
            // Determine super type: the parent class before an interface. An enum keeps its
            // _EnumInteger interface, which isenum looks for, rather than kotlin.Enum.
            val parentClass = (c.supertypes.firstOrNull { (it.classifier as? KClass<*>)?.java?.isInterface == false && it.classifier != Enum::class }
                ?: c.supertypes[0]).classifier as KClass<*>
            // A plain class with no declared parent has Any as its only supertype, so it reaches
            // this branch. It returns null unless the described instance is a variant.
            if (parentClass.simpleName == "Any") {
                // Check for Variant
                if (_object is xojovariant) {
                    val variant = _object as xojovariant
                    // The base of a variant is the type of its content, or null when the variant
                    // is empty.
                    return gettype(variant.VariantValue)
                }
                return null
            }

            // Control classes get a fixed base by qualified name, but only when their reflected
            // parent is not Any, because that branch returns first. For example, mobilelabel
            // reports mobiletextcontrol. Its base is mobileuicontrol, whose base is mobilecontrol,
            // which reports null.
            when (c.qualifiedName) {
                "com.privora.android.mobileuicontrol" -> return typeinfo(mobilecontrol::class)
                "com.privora.android.mobiletextcontrol" -> return typeinfo(mobileuicontrol::class)
                "com.privora.android.mobilelabel", "com.privora.android.mobiletextfield",
                "com.privora.android.mobiletextarea" -> return typeinfo(mobiletextcontrol::class)
                "com.privora.android.mobileswitch", "com.privora.android.mobileslider",
                "com.privora.android.mobilebutton", "com.privora.android.androidmobiletable",
                "com.privora.android.mobilecanvas", "com.privora.android.androidmobileusercontrol" ->
                    return typeinfo(mobileuicontrol::class)
                "com.privora.android.mobilemessagebox", "com.privora.android.mobilecolorpicker",
                "com.privora.android.mobilesharingpanel", "com.privora.android.imagepicker",
                "com.privora.android.mobiledocumentpicker", "com.privora.android.mobilemotion",
                "com.privora.android.mobilelocation" -> return typeinfo(mobilecontrol::class)
                "com.privora.android.mobilemovieplayer", "com.privora.android.mobilescrollablearea", 
                "com.privora.android.mobilerectangle", "com.privora.android.mobileoval", 
                "com.privora.android.mobilehtmlviewer", "com.privora.android.mobiledatetimepicker",
                "com.privora.android.mobileimageview", "com.privora.android.mobilechart", 
                "com.privora.android.mobilemapviewer", "com.privora.android.mobilecontainer", 
                "com.privora.android.mobileprogressbar", "com.privora.android.mobilepdfviewer", 
                "com.privora.android.mobileprogresswheel", "com.privora.android.mobilesegment",
                "com.privora.android.mobiletabpanel", "com.privora.android.mobilesegmentedbutton", 
                "com.privora.android.mobilepopupmenu" -> return typeinfo(mobileuicontrol::class)
                "com.privora.android.mobileapplication" -> return null
                "com.privora.android.mobilescreen" -> return null
                "com.privora.android.mobilecontrol" -> return null
                "com.privora.android.mobilenavigationtoolbar" -> return null
                "com.privora.android.mobilebottomtoolbar" -> return null
            }

            // The returned typeinfo holds only the class, with no instance or property, so its
            // name comes from the class and its annotations alone.
            return typeinfo(parentClass)
        }

    @XojoIntrospection(OrigName = "FullName", OrigType = "String", CanWrite = false)
    val fullname: xojostring
        get() {
            val c = _class ?: throw nilobjectexception()
            val origName : String
            // For example, "com.privora.android.mobilelabel" annotated OrigName "MobileLabel" becomes
            // "com.privora.android.MobileLabel". ConvertTypeName then reduces it to "MobileLabel".
            // Companions keep the qualified name, and their ".Companion" is stripped later.
            if (c.simpleName!! == "Companion") {
                origName = c.qualifiedName!!
            }
            else {
                // replaceAfterLast keeps everything up to the last dot, so only the simple name is
                // swapped. A name without a dot comes back unchanged.
                origName = c.qualifiedName!!.replaceAfterLast(".", GetOrigName())
            }
            return xojostring(ConvertTypeName(origName))
        }

    /**
     * Picks the name in priority order: first OverrideName, then the property's or owner
     * annotation's OrigType (or the property's own name), and finally the converted class name.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override val name: xojostring
        get() {
            if (OverrideName != "") {
                return xojostring(OverrideName)
            }
            val origType = GetOrigTypeName()
            // origType is empty when neither a property nor an owner annotation is set. It is also
            // empty when an owner annotation carries an empty OrigType.
            if (origType == "") {
                val typeName = ConvertTypeName(GetOrigName())
                // A variant instance reports the name of its content, or "Nil" when empty. For
                // example, a variant holding an unannotated xojostring gives GetOrigName
                // "xojostring", which ConvertTypeName turns into String.
                if (typeName == "Variant" && _object is xojovariant) {
                    val variant = _object as xojovariant
                    val type = gettype(variant.VariantValue) ?: return "Nil".invoke()
                    return type.name
                }
                return xojostring(typeName)
            }

            return xojostring(origType)
        }

    @XojoIntrospection(OrigName = "HasElementType", OrigType = "Boolean", CanWrite = false)
    val haselementtype : Boolean
        get() {
            return  isarray
        }

    /**
     * Decided from the base type's reported name, not from this class. The check is true for
     * AbstractList, ArrayList, xojoarray, or a name whose right(2) is "()". For example, a
     * kotlin.Array class has base xojoarray. If xojoarray carries no OrigName annotation, that
     * base typeinfo has no property, so ConvertTypeName returns "xojoarray" unchanged.
     */
    @XojoIntrospection(OrigName = "IsArray", OrigType = "Boolean", CanWrite = false)
    val isarray : Boolean
        get() {
            val baseType = basetype?.name
            return baseType == "AbstractList".invoke() || baseType == "ArrayList".invoke()
                    || baseType == "xojoarray".invoke() || baseType?.right(2.invoke()) == "()".invoke()
        }
    
    /**
     * Everything not counted as primitive is a class, including enums and arrays.
     */
    @XojoIntrospection(OrigName = "IsClass", OrigType = "Boolean", CanWrite = false)
    val isclass : Boolean
        get() {
            return !isprimitive
        }

    /**
     * Only the base type's reported name is checked, so a class counts as an enum exactly when its
     * basetype reports _EnumInteger.
     */
    @XojoIntrospection(OrigName = "IsEnum", OrigType = "Boolean", CanWrite = false)
    val isenum : Boolean
        get() {
            val baseType = basetype?.name
            return baseType == "_EnumInteger".invoke()
        }

    @XojoIntrospection(OrigName = "IsInterface", OrigType = "Boolean", CanWrite = false)
    val isinterface : Boolean
        get() {
            return false
        }

    @XojoIntrospection(OrigName = "IsPointer", OrigType = "Boolean", CanWrite = false)
    val ispointer : Boolean
        get() {
            return false
        }

    /**
     * Checks the simple name only. xojostring, Boolean, xojonumber and Int count as primitive,
     * while names such as Double or Long do not.
     */
    @XojoIntrospection(OrigName = "IsPrimitive", OrigType = "Boolean", CanWrite = false)
    val isprimitive : Boolean
        get() {
            val c = _class ?: throw nilobjectexception()
            val typeName = c.simpleName!!
            return typeName == "xojostring" || typeName == "Boolean" || typeName == "xojonumber" || typeName == "Int"
        }

    @XojoIntrospection(OrigName = "IsValueType", OrigType = "Boolean", CanWrite = false)
    val isvaluetype : Boolean
        get() {
            return isprimitive || isenum
        }

    /**
     * Every array reports rank 1; a non-array throws instead of returning 0.
     */
    @XojoIntrospection(OrigName = "GetArrayRank", OrigType = "Integer")
    @Throws(unsupportedoperationexception::class)
    fun getarrayrank(): xojonumber {
        if (isarray) {
            return 1.invoke()
        } else {
            throw unsupportedoperationexception()
        }
    }

    /**
     * Only a xojoarray instance can report its element type, through its own TypeInfo(). An array
     * type described without such an instance returns null, and a non-array throws.
     */
    @XojoIntrospection(OrigName = "GetElementType", OrigType = "TypeInfo")
    @Throws(unsupportedoperationexception::class)
    fun getelementtype(): typeinfo? {
        if (haselementtype) {
            if (_object is xojoarray<*>) {
                return (_object as xojoarray<*>).TypeInfo()
            }
            return null
        }
        else {
            throw unsupportedoperationexception()
        }
    }

    /**
     * Selects which class _GetMethods and _GetProperties scan: the class itself, or its companion
     * object.
     */
    private enum class MemberTypes {
        Instance, Shared
    }
    
    /**
     * Lists annotated member functions and skips those whose OrigName is Constructor; unannotated
     * functions never appear. Instance methods receive _object, while shared ones receive the
     * companion's KClass in that position.
     */
    private fun _GetMethods(type: MemberTypes): xojoarray<methodinfo> {
        val c = (_class ?: throw nilobjectexception()) as KClass<Any>
        var companionObject: KClass<Any>? = null
        var isShared: Boolean = false
        when (type) {
            // For instance members, the variable named companionObject holds the class itself.
            MemberTypes.Instance -> companionObject = c
            MemberTypes.Shared -> {
                // A class without a companion yields null here, and the empty list is returned
                // below.
                companionObject = c.companionObject as KClass<Any>?
                isShared = true
            }
        }
        val methods = xojoarray<methodinfo>()
        if (companionObject == null) {
            return methods
        }
        for (function in companionObject.memberFunctions) {
            var skip = true
            val annotation = function.annotations.find { it is XojoIntrospection } as XojoIntrospection?
            if (annotation != null) {
                if (annotation.OrigName != "Constructor") {
                    skip = false
                }
            }
            
            if (!skip) {
                var m = if (isShared) methodinfo(c, companionObject, function, isShared) else methodinfo(c, _object, function, isShared)
                methods.add(m)
            }
        }
        return methods
    }
    
    /**
     * Merges the two lists: instance methods first, then each shared method whose name matches no
     * instance method. Only instance names are checked, so two shared methods with equal names
     * both stay.
     */
    @XojoIntrospection(OrigName = "GetMethods", OrigType = "MethodInfo()")
    fun getmethods() : xojoarray<methodinfo> { 
        val instanceMethods = _GetMethods(MemberTypes.Instance)
        val sharedMethods = _GetMethods(MemberTypes.Shared)

        for (i in sharedMethods) {
            var skipIt = false
            for (h in instanceMethods) {
                if (i.name == h.name) {
                    skipIt = true
                }
            }
            if (!skipIt) {
                instanceMethods.add(i)
            }
        }        
        
        return instanceMethods
    }

    /**
     * Unlike _GetMethods, this keeps every annotated property, with no name excluded.
     */
    private fun _GetProperties(type: MemberTypes): xojoarray<propertyinfo> {
        val c = (_class ?: throw nilobjectexception()) as KClass<Any>
        var companionObject: KClass<Any>? = null
        var isShared = false

        when (type) {
            MemberTypes.Instance -> companionObject = c
            MemberTypes.Shared -> {
                companionObject = c.companionObject as KClass<Any>?
                isShared = true
            }
        }

        val properties = xojoarray<propertyinfo>()

        if (companionObject == null) {
            return properties
        }

        for (prop in companionObject.memberProperties) {
            var skip = true
            val annotation = prop.annotations.find { it is XojoIntrospection } as XojoIntrospection?

            if (annotation != null) {
                skip = false
            }

            if (!skip) {
                // Shared properties receive c.companionObject, the companion's KClass, where
                // instance properties receive _object.
                var p = if (isShared) propertyinfo(c, c.companionObject, prop, isShared) 
                        else propertyinfo(c, _object, prop, isShared)
                properties.add(p)
            }
        }
        return properties
    }

    /**
     * Merges the lists the same way getmethods does: an instance property hides a shared property
     * of the same name.
     */
    @XojoIntrospection(OrigName = "GetProperties", OrigType = "PropertyInfo()")
    fun getproperties() : xojoarray<propertyinfo> {
        val instanceProps = _GetProperties(MemberTypes.Instance)
        val sharedProps = _GetProperties(MemberTypes.Shared)

        for (i in sharedProps) {
            var skipIt = false
            for (h in instanceProps) {
                if (i.name == h.name) {
                    skipIt = true
                }
            }
            if (!skipIt) {
                instanceProps.add(i)
            }
        }

        return instanceProps
    }

    /**
     * Lists every reflected constructor, annotated or not, and gives each one this type's class
     * and instance.
     */
    @XojoIntrospection(OrigName = "GetConstructors", OrigType = "ConstructorInfo()")
    fun getconstructors() : xojoarray<constructorinfo> {
        val c = _class ?: throw nilobjectexception()
        val constructors = xojoarray<constructorinfo>()
        for (m in c.constructors) {
            val constructor = constructorinfo(c, _object, m)
            constructors.add(constructor)
        }
        return constructors
    }

    /**
     * Reads the class's XojoAttributes annotation as two parallel arrays indexed by names. Without
     * the annotation both arrays are empty and 0..-1 builds no attribute. Each index into values
     * must exist for every index into names.
     */
    @XojoIntrospection(OrigName = "GetAttributes", OrigType = "AttributeInfo()")
    override fun getattributes(): xojoarray<attributeinfo> {
        val c = _class ?: throw nilobjectexception()
        var names = emptyArray<String>()
        var values = emptyArray<String>()

        val annotation = c.annotations.find { it is XojoAttributes } as XojoAttributes?
        if (annotation != null) {
            names = annotation.names
            values = annotation.values
        }

        val attribs = xojoarray<attributeinfo>()
        for (a in 0..names.size-1) {
            val attrib = attributeinfo(xojostring(names[a]), xojostring(values[a]))
            attribs.add(attrib)
        }
        return attribs
    }

    /**
     * Kotlin's isSubclassOf also returns true when both classes are the same. A null base, or a
     * missing class on either side, throws nilobjectexception.
     */
    @XojoIntrospection(OrigName = "IsSubclassOf", OrigType = "Boolean")
    fun issubclassof(base : typeinfo?): Boolean {
        if (base == null) {
            throw nilobjectexception()
        }
        val c = _class ?: throw nilobjectexception()
        val bc = base._class ?: throw nilobjectexception()
        
        return c.isSubclassOf(bc)
    }

    /**
     * Strips known package prefixes, the running app's package (taken from
     * mobileapplication.appContext()) and ".Companion", then maps special names.
     */
    private fun ConvertTypeName(typeName: String): String {
        // 1st Remove prefix
        val tmpType = typeName
            .replace("com.privora.android.", "")
            .replace("java.util.", "")
            .replace(mobileapplication.appContext().packageName + ".", "")
            .replace(".Companion", "")

        // For example, "com.privora.android.xojostring" becomes "xojostring" and then String, and
        // kotlin.Int becomes Color.
        when (tmpType) {
            "kotlin.Int" -> return "Color"
            "Array" -> return "xojoarray"
            "ArrayList", "xojoarray" -> {
                // The element type comes from the property annotation's OrigType with "()"
                // appended. Without a property, GetArrayType gives Unknown, and the original,
                // unstripped typeName is returned.
                val origType = GetArrayType()
                if (origType == "Unknown") {
                    return typeName
                }
                return GetArrayType() + "()"
            }
            "xojovariant" -> return "Variant"
            "xojostring" -> return "String"
            "xojonumber" -> {
                // A xojonumber instance reports Integer, Double or Currency from its numType, or
                // Number for any other subtype.
                if (_object != null) {
                    val number = _object as xojonumber
                    // Check subtype
                    return if (number.numType == _integertype) {
                        "Integer"
                    } else if (number.numType == _doubletype) {
                        "Double"
                    } else if (number.numType == _currencytype) {
                        "Currency"
                    } else {
                        "Number"
                    }    
                }
                                
                // Return override name if exists
                if (OverrideName != "") {
                    // Without an instance, OverrideName is used when set. Otherwise the branch
                    // falls through and "xojonumber" is returned.
                    return OverrideName
                }
            }
            "Int" -> return "Color"
        }
        return tmpType
    }

    /**
     * Returns the property's annotated OrigType, or Unknown when there is no property or no
     * annotation. ConvertTypeName treats Unknown as meaning no element type is known.
     */
    private fun GetArrayType(): String {
        if (_prop == null) {
            return "Unknown"
        }
        val prop = _prop!!
        val annotation = prop.annotations.find { it is XojoIntrospection } as XojoIntrospection?
        return annotation?.OrigType ?: "Unknown"
    }

    /**
     * Starts from the simple name and lets a non-empty OrigName in any XojoIntrospection
     * annotation on the class replace it; when several are present, the last one wins.
     */
    private fun GetOrigName(): String {
        val c = _class ?: throw nilobjectexception()
        var origName : String = c.simpleName!!
    
        if (origName == "Companion") {
            // A companion returns its qualified name so ConvertTypeName can reduce
            // "pkg.x.Companion" to the owner's name, x.
            return c.qualifiedName!!
        }

        val allAnnotations = c.annotations
        allAnnotations.forEach {
            if (it is XojoIntrospection) {
                if (it.OrigName != "") {
                    origName = it.OrigName
                }
            }
        }
        return origName
    }

    /**
     * A property takes precedence over the owner annotation. An empty result tells name to fall
     * back to the class name.
     */
    private fun GetOrigTypeName(): String {
        // Check if there is an introspection annotation attached
        if (_prop != null) {
            val prop = _prop!!
            val annotation = prop.annotations.find { it is XojoIntrospection } as XojoIntrospection?
            if (annotation != null) {
                if (annotation.OrigType != "") {
                    return annotation.OrigType
                }
            }
            // An unannotated property, or one with an empty OrigType, reports its Kotlin property
            // name, so name returns that name instead of a type name.
            return prop.name
        }
        // Check ownerAnnotation
        if (_ownerAnnotation != null) {
            return _ownerAnnotation!!.OrigType
        }
        return ""
    }
}
