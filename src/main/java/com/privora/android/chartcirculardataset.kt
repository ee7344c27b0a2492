/*
 * Holds a labelled chart data set whose values and colors sit in two parallel lists that are meant
 * to line up row by row. The constructor function fills both lists, and the row methods (add,
 * insert, get, set, remove) then work on them index by index. Index failures become
 * outofboundsexception. The data and colorsWithTransparency properties turn the lists into plain
 * doubles and color strings for drawing. The companion object casts loose values, including
 * variants, into this type.
 */
package com.privora.android

public open class chartcirculardataset()  : chartdataset()  {
    private var _datapoints: xojoarray<xojonumber>? = null
    private var _colors: xojoarray<colorgroup>? = null

    /**
     * Leaves both lists null, so the row methods that use safe calls do nothing, and count,
     * lastindex, rowat and data throw NullPointerException until constructor is called.
     */
    public constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(label: xojostring, datapoints: xojoarray<xojonumber>?, colors: xojoarray<*>?) : this() {
        // Hands all the setup to the constructor function, so a subclass that overrides it also
        // controls this path.
        this.constructor(label, datapoints, colors)
    }

    public fun constructor(label: xojostring, datapoints: xojoarray<xojonumber>?, colors: xojoarray<*>?): Unit {
        this.label = label
        this._datapoints = datapoints
        if (colors == null) {
            this._colors = null
        } else {
            // Colors may be given as colorgroup or as plain Int color values
            val converted = xojoarray<colorgroup>().apply {
                for (value in colors) {
                    when (value) {
                        is colorgroup -> add(value)
                        is Int -> add(colorgroup(value))
                        // Null entries are dropped, so three given colors with one null become two
                        // colorgroups, and later color indexes no longer match the data indexes.
                        null -> {}
                        else -> throw IllegalArgumentException("Unsupported color type: ${value!!::class.java.name}")
                    }
                }
            }
            this._colors = converted
        }
    }

    @XojoIntrospection(OrigName = "AddRow")
    public open fun addrow(value: xojonumber, valuecolor: colorgroup?): Unit {
        // Each add is skipped on its own when its list is null, so one list can grow while the
        // other does not.
        this._datapoints?.add(value)
        this._colors?.add(valuecolor)
    }

    @XojoIntrospection(OrigName = "AddRowAt")
    public open fun addrowat(index: xojonumber, value: xojonumber, valuecolor: colorgroup?): Unit {
        // An index is accepted only up to the current last index, so with 3 rows, index 3 is
        // rejected here rather than appended.
        if (index.toInt() > _datapoints!!.lastIndex) {
            throw outofboundsexception()
        }
        // This check comes before any insert, so a null color leaves both lists unchanged.
        if (valuecolor == null) {
            throw nilobjectexception()
        }
        this._datapoints?.add(index.toInt(),value)
        this._colors.add(index.toInt(),valuecolor)
    }

    @XojoIntrospection(OrigName = "ColorAt", OrigType = "ColorGroup")
    public open fun colorat(index: xojonumber): colorgroup? {
        try {
            // Returns null instead of throwing when no color list exists.
            return this._colors?.get(index.toInt())
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "ColorAt")
    public open fun colorat(index: xojonumber, value: colorgroup?): Unit {
        try {
            this._colors[index.toInt()] = (value)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    public open fun count(): xojonumber = this._datapoints?.count!!

    @XojoIntrospection(OrigName = "LastIndex", OrigType = "Integer")
    public open fun lastindex(): xojonumber = this._datapoints?.lastindex()!!

    @XojoIntrospection(OrigName = "RemoveAllRows")
    public open fun removeallrows(): Unit {
        this._datapoints?.removeallrows()
        this._colors?.removeallrows()
    }

    @XojoIntrospection(OrigName = "RemoveRowAt")
    public open fun removerowat(index: xojonumber): Unit {
        try {
            // Data points are removed first, so if the color removal then fails, the two lists are
            // left one row apart.
            this._datapoints?.removerowat(index)
            this._colors?.removerowat(index)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowAt", OrigType = "Double")
    public open fun rowat(index: xojonumber): xojonumber? {
        try {
            return this._datapoints!![index.toInt()]
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowAt")
    public open fun rowat(index: xojonumber, value: xojonumber): Unit {
        try {
            this._datapoints?.set(index.toInt(),value)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * Builds a new read-only list of doubles on each read, so editing it does not change the data
     * set.
     */
    public val data: List<Double> get() {
        val _data = mutableListOf<Double>()
        for (item in this._datapoints!!) {
            _data.add(item.toDouble())
        }
        return _data.toList()
    }

    public val colorsWithTransparency: List<String> get() {
        val colorList = mutableListOf<String>()
        if (this._colors != null) {
            // A transparency of 25 gives an alpha of 1 - 25/100 = 0.75; 0 means fully opaque.
            val alpha = 1.0 - (this@chartcirculardataset.transparency.toDouble() / 100.0)
            for (item in this._colors!!) {
                // Each color goes through colorToHex and then colorToRgba with the shared alpha,
                // so the output keeps the order of the colors.
                val color = colorToHex(item.tocolor())
                val colorWithAlpha = colorToRgba(color, alpha)
                colorList.add(colorWithAlpha)
            }
        }
        return colorList.toList()
    }

    public companion object {
        /**
         * Variants are unwrapped to their stored value. A null input or a null stored value gives
         * nilobjectexception, and any other type gives illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): chartcirculardataset = if (tocast == null) {
            throw nilobjectexception()
        } else {
            try {
                when (tocast) {
                    is xojovariant -> tocast.VariantValue as chartcirculardataset
                    is chartcirculardataset -> tocast
                    else -> {
                        throw illegalcastexception()
                    }
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        public fun _DebugInit(  ) {
            val keep = 42
        }
    }
}
