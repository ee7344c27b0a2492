/*
 * Wraps a JSON document held as either an org.json JSONObject or a JSONArray, with keyed methods
 * for objects and indexed methods for arrays. An empty item becomes an object on its first keyed
 * write, or an array on its first add or addat. Values going in pass through
 * ConvertVariantToBaseType, and values coming out pass through ConvertResultToVariant or
 * ConvertResultToJSONItem. Nested containers come back as new items that wrap the same JSONObject
 * or JSONArray instance, so editing a child item also changes its parent. The companion's
 * generatejson and parsejson convert between dictionaries or arrays and JSON text by recursing
 * through nested containers.
 */
package com.privora.android

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The document lives in _jsonObj or _jsonArr. isarray tests only _jsonArr, so the keyed methods
 * refuse any item whose array field is set. Some array methods also require _jsonObj to be null.
 */
open class jsonitem {
    /**
     * Object root, null while the item is empty or is an array. ConvertVariantToBaseType reads it
     * to store this exact instance inside a parent. tostring(options) writes it on a fresh copy.
     */
    internal var _jsonObj: JSONObject? = null
    /**
     * Array root, null while the item is empty or holds an object. Any non-null value here makes
     * isarray true.
     */
    private var _jsonArr: JSONArray?  = null

    /**
     * When true, the tostring getter writes single-line JSON and ignores indentspacing.
     */
    @XojoIntrospection(OrigName = "Compact", OrigType = "Boolean")
    open var compact: Boolean = true

    /**
     * Spaces per nesting level passed to org.json's indented toString, used only when compact is
     * false. The default is 4.
     */
    @XojoIntrospection(OrigName = "IndentSpacing", OrigType = "Integer")
    open var indentspacing: xojonumber = 4()

    /**
     * Both roots stay null, so count returns 0 and tostring returns an empty string until a write
     * picks a root.
     */
    constructor() {}

    /**
     *
     * @param c Char -- not used
     */
    constructor(c: Char) : this()

    /** [ValueType]: Parse a JSON string and create a [jsonitem] from it.
     *
     * If the topmost section of the JSON is an array, this [jsonitem] is created as an array.
     *
     * Otherwise it is created as a JSON Object.
     *
     * @param jsonText [xojostring]: the JSON to be parsed
     */
    @XojoIntrospection(OrigName = "Constructor")
    constructor(jsonText: xojostring) : this() {
        // Delegates to the open member function of the same name, so an override in a subclass
        // runs during construction.
        this.constructor(jsonText)
    }

    /** Create a [jsonitem] as an array, wrapping an existing [JSONArray]
     *
     * @param arr [JSONArray]: the array to wrap
     */
    constructor(arr: JSONArray) : this() {_jsonArr = arr}

    /** Create a [jsonitem] as a JSON Object, wrapping an existing [JSONObject]
     *
     * @param obj [JSONObject]: the object to wrap
     */
    constructor(obj: JSONObject) : this() {_jsonObj = obj}

    /** Create a JSONItem. This constructor should be used if the root of the JSON output is a dictionary.
     *
     * @param dict [dictionary]
     */
    @XojoIntrospection(OrigName = "Constructor")
    @Throws(jsonexception::class)
    constructor(dict: dictionary?) : this() {
        // Delegates to the member function, which throws jsonexception for a null dictionary
        // before touching any field.
        this.constructor(dict)
    }

    /** Create a [jsonitem] as a JSON Object from the entries of a map
     *
     * @param map [Map]: the entries to store
     */
    constructor(map: Map<Any, Any>) : this() {
        // A NullPointerException raised while building the JSONObject from the map is rethrown as
        // nilobjectexception.
        try { _jsonObj = JSONObject(map) }
        catch (e: NullPointerException) {throw nilobjectexception(e.message) }
    }

    open fun constructor() {}

    /**
     * Picks the root type from the first non-blank character. For example, "  [1,2]" trims to
     * start with "[" and becomes an array, while any other text goes to the JSONObject parser.
     * Text the parser rejects surfaces as jsonexception with org.json's message.
     */
    open fun constructor(jsonText: xojostring) {
        val json = jsonText.toString()
        try {
            if (json.trim().take(1) == "[") { _jsonArr = JSONArray(json) }
            else { _jsonObj = JSONObject(json) }
        }
        catch (e: JSONException) { throw jsonexception(e.message) }
    }

    @Throws(jsonexception::class)
    open fun constructor(dict: dictionary?) {
        if (dict == null) {throw jsonexception("Top level JSON objects can only be dictionaries or arrays.")}
        // Fills this item in place. Nested dictionaries become child objects.
        AddDictionary(this, dict)
    }

    @Synchronized
    private fun AddDictionary(json: jsonitem, dict: dictionary): jsonitem {
        for (obj in dict) {
            val de : dictionaryentry = obj.VariantValue as dictionaryentry
            if (de.value!!.VariantValue is dictionary) {
                var j = jsonitem()
                j = AddDictionary(j, de.value!!.VariantValue as dictionary)
                json.value(de.key!!.stringvalue, xojovariant(j))
            }
            else {
                json.value(de.key!!.stringvalue, de.value)
            }
        }
        return json
    }

    /**
     * Identity call: item() returns this same instance, not a copy.
     */
    operator fun invoke(): jsonitem {
        return this
    }

    @XojoIntrospection(OrigName = "IsArray", OrigType = "Boolean")
    open fun isarray(): Boolean {
        return _jsonArr != null
    }

    @XojoIntrospection(OrigName = "Load")
    @Synchronized
    open fun load(jsonString: xojostring) {
        val json = jsonString.toString()
        try {
            if (json.trim().take(1) == "[") { _jsonArr = JSONArray(json) }
            else { _jsonObj = JSONObject(json) }
        }
        catch (e: JSONException) { throw jsonexception(e.message) }
    }

    @XojoIntrospection(OrigName = "RemoveAll")
    @Synchronized
    open fun removeall() {
        _jsonArr = null
        _jsonObj = null
    }

    /**
     * A null options uses this item's compact and indentspacing properties. Otherwise the options
     * override them, and a decimalplaces of 0 or more writes doubles with at most that many
     * decimals. An empty item gives an empty string.
     */
    open fun tostring(options: jsonoptions? = null): xojostring {
        // Without options, the getter applies this item's own compact and indentspacing.
        if (options == null) {
            return tostring
        }
        // Builds a rounded copy so this item is never changed. For example, with decimalplaces 2,
        // 3.14159 becomes 3.14 and 2.50 becomes 2.5 after stripTrailingZeros. The copy takes its
        // layout from the options and is written by the getter.
        if (options.decimalplaces.toInt() >= 0) {
            val r = jsonitem()
            r._jsonObj = _rounded(_jsonObj, options.decimalplaces.toInt()) as JSONObject?
            r._jsonArr = _rounded(_jsonArr, options.decimalplaces.toInt()) as JSONArray?
            r.compact = options.compact
            r.indentspacing = options.indentspacing
            return r.tostring
        }

        // A negative decimalplaces keeps numbers as stored and uses only the options' compact and
        // indentspacing.
        var str = ""
        if (options.compact) {
            if (_jsonObj != null) {
                str = _jsonObj.toString()
            }
            else if (_jsonArr != null) {
                str = _jsonArr.toString()
            }
        }
        else {
            if (_jsonObj != null) {
                str = _jsonObj!!.toString(options.indentspacing.toInt())
            }
            else if (_jsonArr != null) {
                str = _jsonArr!!.toString(options.indentspacing.toInt())
            }
        }
        return xojostring(str)
    }

    // A copy of a container with its doubles rounded half up to at most places decimals.
    private fun _rounded(v: Any?, places: Int): Any? = when (v) {
        is JSONObject -> JSONObject().also { o -> v.keys().forEach { o.put(it, _rounded(v.get(it), places)) } }
        is JSONArray -> JSONArray().also { a -> for (i in 0 until v.length()) a.put(_rounded(v.get(i), places)) }
        is Double, is Float -> java.math.BigDecimal.valueOf((v as Number).toDouble()).setScale(places, java.math.RoundingMode.HALF_UP).stripTrailingZeros()
        else -> v
    }

    @XojoIntrospection(OrigName = "ToString", OrigType = "String")
    open val tostring: xojostring
        get() {
            var str = ""
            if (compact) {
                if (_jsonObj != null) {
                    str = _jsonObj.toString()
                }
                else if (_jsonArr != null) {
                    str = _jsonArr.toString()
                }
            }
            else {
                if (_jsonObj != null) {
                    str = _jsonObj!!.toString(indentspacing.toInt())
                }
                else if (_jsonArr != null) {
                    str = _jsonArr!!.toString(indentspacing.toInt())
                }
            }
            return xojostring(str)
        }

    @XojoIntrospection(OrigName = "Child", OrigType = "JSONItem")
    open fun child(name: xojostring): jsonitem? {
        var json: Any?
        try {
            json = _jsonObj!!.get(name.toString())
        }
        catch (e: JSONException) {
            throw jsonexception(e.message)
        }

        return if (json is JSONArray) {
            jsonitem(json)
        }
        else if (json is JSONObject) {
            jsonitem(json)
        }
        else {
            null
        }
    }

    @XojoIntrospection(OrigName = "Child")
    @Synchronized
    open fun child(name: xojostring, value: jsonitem?) {
        try {
            // Writing a child to an empty item turns it into an object.
            if (_jsonObj == null && _jsonArr == null) {
                _jsonObj = JSONObject()
            }
            // Stores the child's underlying container, as childat does.
            _jsonObj!!.put(name.toString(), ConvertVariantToBaseType(xojovariant(value)))
        }
        catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "ChildAt", OrigType = "JSONItem")
    open fun childat(index: xojonumber): jsonitem? {
        if (!isarray()) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        try {
            val result: Any? = _jsonArr!!.get(index.toInt())
            return ConvertResultToJSONItem(result)
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "ChildAt")
    @Synchronized
    open fun childat(index: xojonumber, value: jsonitem?) {
        if (!isarray()) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        valueat(index, xojovariant(value))
    }

    @XojoIntrospection(OrigName = "HasKey", OrigType = "Boolean")
    open fun haskey(key: xojostring): Boolean {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        return if (_jsonObj == null) {
            false
        }
        else _jsonObj!!.has(key.toString())
    }

    @XojoIntrospection(OrigName = "Lookup", OrigType = "Variant")
    open fun lookup(name: xojostring, defaultValue: xojovariant?): xojovariant {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        if (_jsonObj == null) {
            return defaultValue!!
        }

        val result: Any? = _jsonObj!!.opt(name.toString())
        if (result != null && result != JSONObject.NULL) {
            return ConvertResultToVariant(result)
        }
        return defaultValue!!
    }

    @XojoIntrospection(OrigName = "KeyAt", OrigType = "String")
    open fun keyat(index: xojonumber): xojostring {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        try {
            val jNames = keys()
            return jNames[index.toInt()]
        }
        catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "Keys", OrigType = "String()")
    open fun keys(): xojoarray<xojostring> {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        if (_jsonObj == null && _jsonArr == null) {
            _jsonObj = JSONObject()
        }

        val jNames = xojoarray<xojostring>()
        val iter = _jsonObj!!.keys()
        var  key: String

        while (iter.hasNext()){
            key = iter.next() as String
            jNames.add(xojostring(key))
        }
        return jNames
    }

    @XojoIntrospection(OrigName = "Remove")
    @Synchronized
    open fun remove(name: xojostring) {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        if (_jsonObj == null) {
            throw keynotfoundexception()
        }

        val result: Any? = _jsonObj!!.remove(name.toString())
        if (result == null) {
            throw keynotfoundexception()
        }
    }

    @XojoIntrospection(OrigName = "Value", OrigType = "Variant")
    open fun value(name: xojostring): xojovariant {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        if (_jsonObj == null) {
            throw keynotfoundexception()
        }

        var json: Any? = _jsonObj!!.opt(name.toString())
        if (json == JSONObject.NULL) {
            json = null
        }

        return ConvertResultToVariant(json)
    }

    @XojoIntrospection(OrigName = "Value")
    @Synchronized
    open fun value(name: xojostring, value: xojovariant?) {
        if (isarray()) {
            throw jsonexception("JSONItem is an array.")
        }

        // The first keyed write on an empty item fixes it as an object.
        if (_jsonObj == null && _jsonArr == null) {
            _jsonObj = JSONObject()
        }

        var newval = value  // value is val...

        if (value is xojovariant) {
            if (value.VariantValue is dictionary) {
                newval = xojovariant(jsonitem(value.VariantValue as dictionary))
            }
            if (value.VariantValue is xojoarray<*>) {
                val ja = jsonitem(com.privora.android.generatejson(value.VariantValue))
                newval = xojovariant(ja)
            }
        }

        try {
            val value2 = ConvertVariantToBaseType(newval)
            _jsonObj!!.put(name.toString(), value2)
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "Add")
    @Synchronized
    open fun add(value: xojovariant?) {
        if (_jsonObj == null && _jsonArr == null) {
            _jsonArr = JSONArray()
        }

        if (_jsonObj != null) {
            throw jsonexception("JSONItem is not an array.")
        }

        var newval = value  // value is val...
        if (value is xojovariant) {
            if (value.VariantValue is dictionary) {
                newval = xojovariant(jsonitem(value.VariantValue as dictionary))
            }
        }

        try {
            _jsonArr!!.put(ConvertVariantToBaseType(newval))
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    fun count(): xojonumber {
        if (_jsonObj != null) {
            return xojonumber(_jsonObj!!.length(), _integertype)
        }
        else if (_jsonArr != null) {
            return xojonumber(_jsonArr!!.length(), _integertype)
        }

        return 0()
    }

    @XojoIntrospection(OrigName = "LastRowIndex", OrigType = "Integer")
    fun lastrowindex(): xojonumber {
        var count: Int
        var iter: MutableIterator<*>
        if (isarray()) {
            count = _jsonArr!!.length()
            return xojonumber(count - 1, _integertype)
        }

        if (_jsonObj == null) {
            return -(1())
        }

        count = 0
        iter = _jsonObj!!.keys()
        while (iter.hasNext()){
            iter.next()
            count++
        }

        return xojonumber(count - 1, _integertype)
    }

    @XojoIntrospection(OrigName = "AddAt")
    @Synchronized
    open fun addat(index: xojonumber, value: xojovariant?) {
        if (_jsonObj == null && _jsonArr == null) {
            _jsonArr = JSONArray()
        }

        if (_jsonObj != null) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        // The shift runs from the end down to index+1. For [a,b,c] at index 1, put(3,c) gives
        // [a,b,c,c] and put(2,b) gives [a,b,b,c], then the new value lands at 1: [a,new,b,c]. At
        // index equal to the length the loop does nothing and put appends.
        try {
            // shift the elements after the insertion point up by one
            for (x in _jsonArr!!.length() downTo index.toInt() + 1) {
                _jsonArr!!.put(x, _jsonArr!!.get(x - 1))
            }
            _jsonArr!!.put(index.toInt(), ConvertVariantToBaseType(value))
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "RemoveAt")
    @Synchronized
    open fun removeat(index: xojonumber) {
        // Requires an array root with no object root; an empty item is rejected rather than
        // created.
        if (_jsonObj != null || _jsonArr == null) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        _jsonArr!!.remove(index.toInt())
    }

    @XojoIntrospection(OrigName = "ValueAt", OrigType = "Variant")
    open fun valueat(index: xojonumber): xojovariant {
        if (_jsonObj != null || _jsonArr == null) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        try {
            var result: Any? = _jsonArr!!.get(index.toInt())
            if (result == JSONObject.NULL) {
                result = null
            }

            return ConvertResultToVariant(result)
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    @Synchronized
    open fun valueat(index: xojonumber, value: xojovariant?) {
        if (!isarray()) {
            throw jsonexception("JSONItem is not an array.")
        }

        if (index.toInt() < 0 || index.toInt() > _jsonArr!!.length()) {
            throw outofboundsexception()
        }

        try {
            _jsonArr!!.put(index.toInt(), ConvertVariantToBaseType(value))
        } catch (e: JSONException) {
            throw jsonexception(e.message)
        }
    }

    /**
     * Containers become items sharing the same instance. Int and Long become integer numbers,
     * Double and Float become double numbers, and String becomes xojostring. Any other object,
     * such as Boolean or JSONObject.NULL, is wrapped unchanged.
     */
    private fun ConvertResultToVariant(result: Any?): xojovariant {
        var jValue: Any? = null
        when (result) {
            is JSONObject -> {
                jValue = jsonitem(result)
            }
            is JSONArray -> {
                jValue = jsonitem(result)
            }
            is Int -> {
                jValue = xojonumber(result, _integertype)
            }
            is Long -> {
                jValue = xojonumber(result, _integertype)
            }
            is Double -> {
                jValue = xojonumber(result, _doubletype)
            }
            is Float -> {
                jValue = xojonumber(result, _doubletype)
            }
            is String -> {
                jValue = xojostring(result)
            }
            else -> {
                jValue = result
            }
        }
        return xojovariant(jValue)
    }

    /**
     * Containers are wrapped directly. A number becomes a new one-element array item. A String is
     * parsed as JSON text, so "[1]" yields an array item and text the parser rejects throws
     * jsonexception. Any other value gives an empty item.
     */
    private fun ConvertResultToJSONItem(result: Any?): jsonitem {
        var jValue = jsonitem()
        when (result) {
            is JSONObject -> {
                return jsonitem(result)
            }

            is JSONArray -> {
                return jsonitem(result)
            }

            is Int -> {
                jValue.add(xojovariant(xojonumber(result, _integertype)))
            }

            is Long -> {
                jValue.add(xojovariant(xojonumber(result, _integertype)))
            }

            is Double -> {
                jValue.add(xojovariant(xojonumber(result, _doubletype)))
            }

            is Float -> {
                jValue.add(xojovariant(xojonumber(result, _doubletype)))
            }

            is String -> {
                return jsonitem(xojostring(result))
            }

            else -> {
            }
        }
        return jValue
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val c = 42
        }
        /**
         * A variant is unwrapped and its content cast to jsonitem. A variant holding something
         * else becomes illegalcastexception through the ClassCastException handler. Any other
         * argument type is rejected the same way.
         */
        operator fun invoke(tocast: Any?) : jsonitem {
            if (tocast == null) {throw nilobjectexception()}

            try {
                val cast: jsonitem = when (tocast) {
                    is xojovariant ->
                        tocast.variantvalue as jsonitem
                    is jsonitem -> tocast
                    else -> throw illegalcastexception()
                }
                return cast
            }
            catch (e: NullPointerException) {  // in case its a java null and not a Kotlin null
                throw nilobjectexception()
            }
            catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
        /**
         * A dictionary root goes through toJSONItem and an array root is built element by element;
         * both are written with tostring(options). A string is returned between two quote
         * characters with no other change, a number as its own tostring, and null as the text
         * null.
         */
        fun generatejson(value: Any?, options: jsonoptions?): xojostring {
            var root : Any? = value  // root with xojovariant stuff removed
            // A null options falls back to a fresh jsonoptions().
            var options = options ?: jsonoptions()  // handle Kotlin null

            // Only dictionary, array, null, string and number contents are unwrapped. A variant
            // holding anything else stays a variant and reaches the else branch below as
            // invalidargumentexception.
            when (value) {
                is xojovariant -> {
                    when (value.VariantValue) {
                        is dictionary -> root = value.VariantValue as dictionary
                        is xojoarray<*>-> root = value.VariantValue as xojoarray<*>
                        null -> root = null
                        is xojostring -> root = value.VariantValue as xojostring
                        is xojonumber -> root = value.VariantValue as xojonumber
                    }
                }
            }

            var jsonItems : jsonitem? = null

            when (root) {
                is dictionary -> jsonItems = toJSONItem(root)
                is xojoarray<*>-> {
                    // Dictionary elements are serialized to text and reparsed into a JSONObject.
                    // Variant elements go through ConvertVariantToBaseType, and numbers are
                    // written as doubles. An element of any type not listed is left out of the
                    // array.
                    val arr = JSONArray()
                    for (i in 0 until root.size) {
                        var arrValue = root[i]
                        if (arrValue is xojovariant) {
                            if (arrValue.VariantValue is dictionary) {
                                arrValue = arrValue.VariantValue
                            }
                        }
                        when (arrValue) {
                            is dictionary -> {
                                val j = jsonitem(arrValue)
                                val item = JSONObject(j.tostring().toString())
                                arr.put(item)
                            }

                            is xojovariant -> {
                                val v = xojovariant(arrValue)
                                arr.put(ConvertVariantToBaseType(v))
                            }

                            is xojostring -> arr.put(arrValue.toString())
                            is xojonumber -> arr.put(arrValue.toDouble())
                            is Boolean -> arr.put(arrValue)
                            null -> arr.put(null as Any?)
                        }
                    }
                    jsonItems = jsonitem(arr)
                }
                is xojostring -> return ("\""() + root + "\""())
                is xojonumber -> return root.tostring()
                null -> return xojostring("null")
                else -> throw invalidargumentexception()
            }

            return xojostring(jsonItems.tostring(options))
        }
        /**
         * An array root becomes an array of variants; any other root becomes a case-sensitive
         * dictionary.
         */
        fun parsejson(json: xojostring): xojovariant {
            val j = jsonitem(json)

            return if (j.isarray()) {
                xojovariant(toArrayList(j))
            } else {
                xojovariant(toDictionary(j))
            }

        }
        /**
         * Case-sensitive, so keys "A" and "a" stay separate entries. value() already wraps numbers
         * and strings, so those values reach the else branch as they are. Nested items recurse
         * into an array or a dictionary by their root type.
         */
        private fun toDictionary(item: jsonitem): dictionary {
            val dict = dictionary()
            dict._casesensitive = true
            for (key in item.keys()) {
                var result: Any? = null
                val jitem = item.value(key).VariantValue
                when (jitem) {
                    is jsonitem -> {
                        result = if (jitem.isarray())
                            toArrayList(jitem) else toDictionary(jitem)
                    }
                    is Int -> result = xojonumber(jitem, _integertype)
                    is Long -> result = xojonumber(jitem, _integertype)
                    is Double -> result = xojonumber(jitem, _doubletype)
                    is Float -> result = xojonumber(jitem, _doubletype)
                    is String -> result = xojostring(jitem)
                    else -> result = jitem
                }
                dict.value(xojovariant(key), xojovariant(result))
            }

            return dict
        }
        /**
         * Writes every entry through value(), which converts the scalars. Nested dictionaries
         * recurse. Arrays are rebuilt element by element into a new array item, with dictionary
         * elements, whether wrapped in a variant or not, turned into child objects.
         */
        private fun toJSONItem(dict: dictionary): jsonitem {
            val jItem = jsonitem()

            for (it in dict.keys()!!) {
                val value = dict.value(it)
                val varValue =  value.VariantValue
                val key = it!!.stringvalue

                when (varValue) {
                    is dictionary -> {
                        jItem.value(key, xojovariant(toJSONItem(varValue)))
                    }
                    is xojoarray<*> -> {
                        val jItemArray : jsonitem = jsonitem(JSONArray())
                        for (it1 in varValue) {
                            if (it1 is xojovariant) {
                                val v = it1.VariantValue
                                if (v is dictionary) {
                                    jItemArray.add(xojovariant(toJSONItem(v)))
                                }
                                else {
                                    jItemArray.add(it1)
                                }
                            }
                            else if (it1 is dictionary) {
                                jItemArray.add(xojovariant(toJSONItem(it1)))
                            }
                            else {
                                jItemArray.add(xojovariant(it1))
                            }
                        }

                        jItem.value(key, xojovariant(jItemArray))
                    }
                    else -> jItem.value(key, value)
                }
            }

            return jItem
        }
        /**
         * Reads elements 0 through count-1 with valueat. Nested items recurse. Values that match
         * no branch keep their original variant, which is then wrapped again before being added.
         */
        private fun toArrayList(item: jsonitem): xojoarray<Any> {
            val list = xojoarray<Any>()

            for (index in 0 until item.count().toInt()){
                val value = item.valueat(xojonumber(index, _integertype))
                var result: Any? = null
                val jitem =  value.VariantValue

                when (jitem) {
                    is jsonitem -> {
                        result = if (jitem.isarray())
                            toArrayList(jitem) else toDictionary(jitem)
                    }
                    is Int -> result = xojonumber(jitem, _integertype)
                    is Long -> result = xojonumber(jitem, _integertype)
                    is Double -> result = xojonumber(jitem, _doubletype)
                    is Float -> result = xojonumber( jitem , _doubletype)
                    is String -> result = xojostring(jitem)
                    else -> result = value
                }

                list.add(xojovariant(result))
            }

            return list
         }
        /**
         * Null becomes JSONObject.NULL. Numbers follow their numType: integer becomes Long, double
         * becomes Double, currency becomes bigNum. Strings become String and datetimes their
         * tostring text, while Boolean passes through. An item gives its own container, and any
         * other type throws invalidargumentexception.
         */
        private fun ConvertVariantToBaseType(value: xojovariant?): Any? {
            val varValue = value?.VariantValue
            var result : Any? = ""

            if (varValue == null) {
                result = JSONObject.NULL
            }
            else if (varValue is xojonumber) {
                when (varValue.numType) {
                    xojonumber.numtypes.integer ->
                        result = varValue.toLong()
                    xojonumber.numtypes.double ->
                        result = varValue.toDouble()
                    xojonumber.numtypes.currency ->
                        result = varValue.bigNum
                }
            }
            else if (varValue is xojostring) {
                result = varValue.toString()
            }
            else if (varValue is jsonitem) {
                // Returns the item's own container rather than a copy. An empty item is first
                // given an empty object in place, so parent and child share it from then on.
                result = if (varValue.isarray() ) varValue._jsonArr else varValue._jsonObj
                if (result == null) {
                    varValue._jsonObj = JSONObject()
                    result = varValue._jsonObj
                }
            }
            else if (varValue is dictionary) {
                result = varValue
            }
            else if (varValue is Boolean) {
                result = varValue
            }
            else if (varValue is datetime) {
                result = varValue.tostring()
            }
            else {
                throw invalidargumentexception("$varValue is not a valid JSON type")
            }

            return result
        }
    }
}
