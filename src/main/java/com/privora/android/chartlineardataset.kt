package com.privora.android

/**
 * One series of values for the line, bar, stacked and area modes of mobilechart: value i belongs to
 * the chart's label i. The series is drawn in datacolor with the end points and line type of style.
 */
public open class chartlineardataset()  : chartdataset()  {
    private var _datapoints: xojoarray<xojonumber> = xojoarray()

    public constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, datapoints: xojoarray<xojonumber>?) : this() {
        this.constructor(label, datacolor, fill, datapoints)
    }

    @XojoIntrospection(OrigName = "Constructor")
    public constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, vararg datapoints: xojonumber) : this() {
        this.constructor(label, datacolor, fill, xojoarray<xojonumber>().apply { addAll(datapoints) })
    }

    public fun constructor(label: xojostring, datacolor: colorgroup?, fill: Boolean, datapoints: xojoarray<xojonumber>?): Unit {
        this.label = label
        this.datacolor = datacolor
        this.fill = fill
        // As in chartcirculardataset, the caller's array is kept, so later row changes act on it.
        if (datapoints != null) {
            this._datapoints = datapoints
        }
    }

    @XojoIntrospection(OrigName = "CornerSize", OrigType = "Double")
    public open var cornersize: xojonumber = com.privora.android.invoke(0.0)

    @XojoIntrospection(OrigName = "Prefix", OrigType = "String")
    public open var prefix: xojostring = "".invoke()

    @XojoIntrospection(OrigName = "Suffix", OrigType = "String")
    public open var suffix: xojostring = "".invoke()

    @XojoIntrospection(OrigName = "Style", OrigType = "ChartLinearStyle")
    public open var style: chartlinearstyle = chartlinearstyle()

    @XojoIntrospection(OrigName = "AddRow")
    public open fun addrow(value: xojonumber): Unit {
        this._datapoints.add(value)
    }

    @XojoIntrospection(OrigName = "AddRowAt")
    public open fun addrowat(index: xojonumber, value: xojonumber): Unit {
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

    @XojoIntrospection(OrigName = "RowAt", OrigType = "Double")
    public open fun rowat(index: xojonumber): xojonumber {
        try {
            return this._datapoints[index.toInt()]
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowAt")
    public open fun rowat(index: xojonumber, value: xojonumber): Unit {
        try {
            this._datapoints[index.toInt()] = value
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * The values as plain doubles, in row order, for the chart's JSON.
     */
    public val data: List<Double>
        get() = this._datapoints.map { it.toDouble() }

    public companion object {
        /**
         * A variant is unwrapped before the cast. A nil argument raises nilobjectexception, and a
         * value of another type raises illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): chartlineardataset = if (tocast == null) {
            throw nilobjectexception()
        } else {
            try {
                when (tocast) {
                    is xojovariant -> tocast.variantvalue as chartlineardataset
                    is chartlineardataset -> tocast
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
