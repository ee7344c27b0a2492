/*
 * Wraps one column of a database result. Typed values come from an attached SQLite cursor at a
 * fixed column index, or from a locally stored variant when no cursor is attached or the cursor
 * has no rows. Every getter makes that same two-way choice, and every setter writes only the
 * stored variant. A value set while a cursor with rows is attached is therefore not read back
 * until that cursor is gone. Cursor index errors become invalidargumentexception, and the value,
 * nativevalue and picture accessors build on the typed getters and on the codes returned by type.
 */
package com.privora.android

import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.sqlite.SQLiteException
import kotlin.jvm.JvmStatic
import org.sqlite.database.sqlite.SQLiteCursor

open class databasecolumn() {
    /*
      Additional constructor to supply the cursor and column index to get data from.
     */
    constructor( cur: SQLiteCursor?, col: Int) : this() {
        // Property initializers have already run when this body starts, so these assignments
        // replace the null cursor and the -1 index defaults.
        _cur = cur
        colIndex = col
    }

    /**
     * Create a databasecolumn with the given column name.
     */


    constructor(colName: xojostring) : this() {
        // ColName is initialized before this body runs, so assigning into it here is valid; this
        // is the name that name returns while no cursor with rows is attached.
        ColName.remAssign(colName)
    }

    constructor(_unused: Char) : this()

    /*
     Our cursor object to get data from for this column
     */
    private var _cur: SQLiteCursor? = null
    /**
     * -1 means no column has been chosen; only the cursor constructor sets a real index.
     */
    private var colIndex: Int = -1

    open fun constructor() {}

    fun _GetColValue(): xojovariant {
        return _ColValue
    }

    /**
     * Fallback storage read by every getter when the cursor is null or empty, and the only place
     * any setter writes to.
     */
    private var _ColValue = xojovariant()
    private var ColName: xojostring = "".invoke()

    fun DebugName(): String {
        return this.name.toString()
    }
    fun DebugValue(): String {
        return this.stringvalue.toString()
    }
    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A column is returned as is and a variant is unwrapped to the object it holds. Null input
         * raises nilobjectexception, and any other input, or a variant holding another kind of
         * object, raises illegalcastexception.
         */
        fun invoke(tocast:Any?):databasecolumn {
            if (tocast == null) throw nilobjectexception()

            try {
                return when (val tempBC = tocast) {
                    is xojovariant -> tempBC.variantvalue as databasecolumn
                    is databasecolumn -> tempBC
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

    }

    @XojoIntrospection(OrigName = "BooleanValue", OrigType = "Boolean")
    open var booleanvalue: Boolean
        get(){
            try {
                // Text is checked first without regard to case, so "TRUE" gives true; any other
                // value is read as an integer and only 1 counts as true, so 2 gives false.
                if ((null != _cur) && (_cur!!.count > 0)) {
                    val sqlValue = _cur!!.getString(colIndex)
                    when (sqlValue?.lowercase()) {
                        "true" -> return true
                        "false" -> return false
                        else -> return _cur!!.getInt(colIndex) == 1
                    }
                } else {
                    return _ColValue.booleanvalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                // The cursor reports an out-of-range position with this exception; it is passed on
                // as invalidargumentexception naming the column, the same pattern every getter
                // below uses.
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }

    /*
       Function to return the currency value
     */
    @XojoIntrospection(OrigName = "CurrencyValue", OrigType = "Currency")
    open var currencyvalue: xojonumber
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    // Currency is read through getDouble, so the value passes through a double
                    // before being tagged with _currencytype.
                    xojonumber(_cur!!.getDouble(colIndex), _currencytype)
                } else {
                    _ColValue.currencyvalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }
    /*
    Function to return the datetime value
   */
    @XojoIntrospection(OrigName = "DateTimeValue", OrigType = "DateTime")
    open var datetimevalue: datetime?
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    // Numeric columns are read as a long and passed to the datetime constructor,
                    // so a stored float such as 1.9 becomes 1; text is parsed by
                    // datetime.fromstring, and NULL or blob gives null.
                    when (_cur!!.getType(colIndex)) {
                        Cursor.FIELD_TYPE_INTEGER, Cursor.FIELD_TYPE_FLOAT -> {
                            val localeTime = _cur!!.getLong(colIndex)
                            datetime(localeTime)
                        }
                        Cursor.FIELD_TYPE_STRING -> {
                            datetime.fromstring(xojostring(_cur!!.getString(colIndex)))
                        }
                        else -> null // we couldn't get a valid date
                    }
                } else {
                    _ColValue.datetimevalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            // Unlike the other setters, this replaces the stored variant with a new one instead of
            // assigning into the existing one.
            _ColValue = xojovariant(value)
        }

    /*
       Function to return the double value.
     */
    @XojoIntrospection(OrigName = "DoubleValue", OrigType = "Double")
    open var doublevalue: xojonumber
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    xojonumber(_cur!!.getDouble(colIndex), _doubletype)
                } else {
                    _ColValue.doublevalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }

    /*
   Function to return the integer number value assuming it's a long value. Cannot do a getInt because it's a 32-bit value and we work with Int64 values.
     */
    @XojoIntrospection(OrigName = "Int64Value", OrigType = "Int64")
    open var int64value: xojonumber
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    xojonumber(_cur!!.getLong(colIndex), _integertype)
                } else {
                    _ColValue.int64value()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }

    /*
   Function to return an integer number value
     */
    @XojoIntrospection(OrigName = "IntegerValue", OrigType = "Integer")
    open var integervalue: xojonumber
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    // Reads the full 64-bit value with getLong and tags it with _integertype, the
                    // same read int64value uses.
                    xojonumber(_cur!!.getLong(colIndex), _integertype)
                } else {
                    _ColValue.integervalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }

    /*
    Function to return the column name as a string
   */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    open val name: xojostring
        get() {
            try {
                if ((null != _cur) && (_cur!!.count > 0)) {
                    // With a cursor the name comes from the cursor's column at colIndex, ignoring
                    // any name given to the string constructor.
                    return xojostring(_cur!!.getColumnName(colIndex))
                } else {
                    return ColName
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
    /*
    Function to return a string value. It is raw byte data for blob types.
   */
    @XojoIntrospection(OrigName = "NativeValue", OrigType = "String", CanWrite = false)
    open val nativevalue: xojostring
        get() {
            try {
                if ((null != _cur) && (_cur!!.count > 0)) {
                    // Text columns are delegated to stringvalue; the code compared here must stay
                    // in step with the mapping in type.
                    return if (type == 5.invoke()) {
                        return stringvalue
                    } else {
                        // A null blob is treated as empty, which gives an empty string.
                        val eData = _cur!!.getBlob(colIndex) ?: ByteArray(0)
                        if (eData.isEmpty()) {
                            return "".invoke()
                        }
                        else if (eData.last() == 0.toByte()) {
                            // ISO-8859-1 maps each byte to exactly one character, so every byte
                            // value survives unchanged in the resulting string.
                            xojostring(eData.copyOfRange(0,eData.lastIndex).toString(charset = Charsets.ISO_8859_1), encodings.none)
                        }
                        else {
                            xojostring(eData.toString(charset = Charsets.ISO_8859_1), encodings.none)
                        }
                    }
                } else {
                    // Without cursor rows the stored value is returned as a string, with no byte
                    // handling.
                    return _ColValue.stringvalue()
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
    //BlobType
    @XojoIntrospection(OrigName = "BlobValue", OrigType = "String")
    open var blobvalue
        get() = nativevalue
        set(value) {
            _ColValue.remAssign(value)
        }

    @XojoIntrospection(OrigName = "StringValue", OrigType = "String")
    open var stringvalue: xojostring
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    xojostring(_cur!!.getString(colIndex))
                } else {
                    _ColValue.stringvalue()
                }
            } catch (e: SQLiteException) {
                // If the cursor raises SQLiteException while producing text, the raw bytes from
                // nativevalue are returned instead. nativevalue calls back into stringvalue only
                // for text columns, so this fallback does not loop for other types.
                return this.nativevalue
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            _ColValue.remAssign(value)
        }
    /*
  Function to return the data type for the column
     */
    @XojoIntrospection(OrigName = "Type", OrigType = "Integer", CanWrite = false)
    open val type: xojonumber
        get() {
            if ((null != _cur) && (_cur!!.count > 0)) {
                try {
                    // Map the SQLite field type to the Xojo column type code
                    return when (_cur!!.getType(colIndex)) {
                        // Each cursor storage class maps to a fixed integer code, and an unknown
                        // class gives 255; nativevalue depends on the text code.
                        Cursor.FIELD_TYPE_NULL -> 0.invoke()
                        Cursor.FIELD_TYPE_INTEGER -> 3.invoke()
                        Cursor.FIELD_TYPE_FLOAT -> 6.invoke()
                        Cursor.FIELD_TYPE_STRING -> 5.invoke()
                        Cursor.FIELD_TYPE_BLOB -> 15.invoke()
                        else -> 255.invoke()
                    }
                } catch (e: CursorIndexOutOfBoundsException) {
                    throw invalidargumentexception("No column with name $name")
                }
            } else {
                //See if the value has been overridden
                val mType = _ColValue.type
                // Without cursor rows the code comes from the kind of value last stored, so after
                // a Boolean is set this returns 12, while a stored nil returns 0.
                return when (mType) {
                    xojovariant.typeboolean -> 12.invoke()
                    xojovariant.typestring -> 5.invoke()
                    xojovariant.typedouble -> 7.invoke()
                    xojovariant.typeinteger -> 3.invoke()
                    xojovariant.typecurrency -> 11.invoke()
                    xojovariant.typedatetime -> 10.invoke()
                    xojovariant.typenil -> 0.invoke()
                    else -> 255.invoke()
                }
            }
        }

    @XojoIntrospection(OrigName = "Value", OrigType = "Variant")
    open var value: xojovariant?
        get() {
            try {
                return if ((null != _cur) && (_cur!!.count > 0)) {
                    // Each storage class is routed to its typed getter, so integers come back
                    // through integervalue and blobs through nativevalue; NULL and unknown classes
                    // give an empty variant.
                    when (_cur!!.getType(colIndex)) {
                        Cursor.FIELD_TYPE_NULL -> xojovariant()
                        Cursor.FIELD_TYPE_INTEGER -> xojovariant(integervalue)
                        Cursor.FIELD_TYPE_FLOAT -> xojovariant(doublevalue)
                        Cursor.FIELD_TYPE_STRING -> xojovariant(stringvalue)
                        Cursor.FIELD_TYPE_BLOB -> xojovariant(nativevalue)
                        else -> xojovariant()
                    }
                } else {
                    _ColValue.valueasvariant
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                throw invalidargumentexception("No column with name $name")
            }
        }
        set(value) {
            // Stored only locally, like every setter; the picturevalue setters also land here.
            _ColValue.remAssign(value)
        }

    @XojoIntrospection(OrigName = "PictureValue", OrigType = "Picture")
    open val picturevalue: picture?
        get() {
            val picData = this.nativevalue
            // The picture is built by picture.fromdata from the raw bytes that nativevalue
            // returns.
            return picture.fromdata(picData)
        }
    open fun picturevalue(): picture? {
        return picturevalue
    }
    @XojoIntrospection(OrigName = "PictureValue")
    open fun picturevalue(format: picture.formats, quality: xojonumber = picture.qualitydefault, value: picture?) {
        if (value != null) {
            // The picture is encoded in the given format and quality and stored through value, so
            // it lands in the stored variant and not in the cursor. A null picture stores a
            // variant built from null.
            val picData = value.todata(format, quality)
            this.value = xojovariant(picData)
        } else {
            this.value = xojovariant(null)
        }
    }
    open fun picturevalue(format: picture.formats, value: picture?) {
        // Uses picture.qualitydefault as the quality.
        this.picturevalue(format, picture.qualitydefault, value)
    }
}
