package com.privora.android

/**
 * One series of x/y points for the scatter and bubble modes of mobilechart; a point's radius is
 * used in bubble mode only. The points are drawn in datacolor with the end points and line type of
 * style.
 */
public open class chartscatterdataset()  : chartdataset()  {
    private var _datapoints: xojoarray<chartscatterdatapoint> = xojoarray()

    public constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, datapoints: xojoarray<chartscatterdatapoint>?) : this() {
        this.constructor(label, datacolor, fill, datapoints)
    }

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, vararg datapoints: chartscatterdatapoint) : this() {
        this.constructor(label, datacolor, fill, xojoarray<chartscatterdatapoint>().apply { addAll(datapoints) })
    }

    public fun constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, datapoints: xojoarray<chartscatterdatapoint>?): Unit {
        this.label = label
        this.datacolor = datacolor
        this.fill = fill
        // As in chartcirculardataset, the caller's array is kept, so later row changes act on it.
        if (datapoints != null) {
            this._datapoints = datapoints
        }
    }

    @XojoIntrospection(OrigName = "Style", OrigType = "ChartLinearStyle")
    public open var style: chartlinearstyle = chartlinearstyle()

    @XojoIntrospection(OrigName = "AddRow")
    public open fun addrow(value: chartscatterdatapoint?): Unit {
        if (value == null) {
            throw nilobjectexception()
        }
        this._datapoints.add(value)
    }

    @XojoIntrospection(OrigName = "AddRowAt")
    public open fun addrowat(index: xojonumber, value: chartscatterdatapoint?): Unit {
        if (value == null) {
            throw nilobjectexception()
        }
        // An index equal to the count appends; one past it raises outofboundsexception.
        this._datapoints.addrowat(index, value)
    }

    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    public open fun count(): xojonumber = this._datapoints.count

    @XojoIntrospection(OrigName = "LastIndex", OrigType = "Integer")
    public open fun lastindex(): xojonumber = this._datapoints.lastindex()

    @XojoIntrospection(OrigName = "RemoveAllRows")
    public open fun removeallrows(): Unit {
        this._datapoints.removeallrows()
    }

    @XojoIntrospection(OrigName = "RemoveRowAt")
    public open fun removerowat(index: xojonumber): Unit {
        this._datapoints.removerowat(index)
    }

    @XojoIntrospection(OrigName = "RowAt", OrigType = "ChartScatterDatapoint")
    public open fun rowat(index: xojonumber): chartscatterdatapoint {
        try {
            return this._datapoints[index.toInt()]
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowAt")
    public open fun rowat(index: xojonumber, value: chartscatterdatapoint?): Unit {
        if (value == null) {
            throw nilobjectexception()
        }
        try {
            this._datapoints[index.toInt()] = value
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * The points in row order, for the chart's JSON.
     */
    public val datapoints: List<chartscatterdatapoint>
        get() = this._datapoints.toList()

    public companion object {
        /**
         * A variant is unwrapped before the cast. A nil argument raises nilobjectexception, and a
         * value of another type raises illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): chartscatterdataset = if (tocast == null) {
            throw nilobjectexception()
        } else {
            try {
                when (tocast) {
                    is xojovariant -> tocast.variantvalue as chartscatterdataset
                    is chartscatterdataset -> tocast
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
