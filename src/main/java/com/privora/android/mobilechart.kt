/*
 * Shows a chart inside a WebView by loading a page that embeds the Chart.js library, then drawing
 * a canvas from a JSON configuration built on the Kotlin side. Setters and list edits store state
 * in private fields and call scheduleRefresh, which posts at most one refreshAll per UI-loop turn.
 * refreshAll picks a builder by mode and turns datasets, labels, colours and fonts into JSON,
 * which executeChartRender wraps in a script that replaces window.chartInstance, held back until
 * the page has finished loading. The page calls back through the AndroidChart bridge for taps and
 * errors. topicture reads the canvas back as a PNG for the requested-picture hook, and layout,
 * focus and visibility members pass through to a _MobileUIControl helper.
 */
package com.privora.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.view.ContextThemeWrapper
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * MobileChart — Chart.js Wrapper für Android
 * 
 * Features:
 * - Multi-Dataset, Labels, Grid, Modes, Title, Legend, Popover, Click-Handler
 * - AllowInteraction pro Dataset (Klick auf Datenpunkt)
 * - AllowPopover pro Dataset (Tooltip)
 * - Backdrop Image (Picture)
 * - Dark/Light Mode Support
 * - Prefix/Suffix pro Dataset
 * - Dynamische Grid-Sichtbarkeit X/Y
 */
public open class mobilechart(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : WebView(context, attrs, defStyleAttr), mobileuicontrol {

    /**
     * Holds the position, size, lock, focus and accessibility state that the overridden control
     * members below only forward to.
     */
    private val uiControl: _MobileUIControl = _MobileUIControl(this)

    /**
     * Reads come from uiControl, so the initial value of this property is never returned; the name
     * is changed through _setName.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = "".invoke()
        get() = uiControl.name


    // =========================================================================
    // FIELDS
    // =========================================================================
    private var isReady = false
    /**
     * The newest render that arrived before the page finished loading; a later call overwrites it,
     * so only the last configuration is drawn once onPageFinished runs.
     */
    private var pendingRender: (() -> Unit)? = null
    /**
     * Stored datasets of every kind; each builder draws only the subclass that fits the current
     * mode, so switching mode leaves the others stored but undrawn.
     */
    private val _datasets = mutableListOf<chartdataset>()
    private val _labels = mutableListOf<xojostring>()
    /**
     * True from the moment a refresh is posted until it runs; setting title, mode and adding three
     * datasets in one UI pass therefore queues one refresh instead of five.
     */
    private var refreshPending = false
    private var _allowPopover: Boolean = true
    private var _autoCalculateYAxis: Boolean = true
    /**
     * When set, the backdrop image is drawn inside the chart area and the background colour plugin
     * is left out.
     */
    private var _backdrop: picture? = null
    private val _DefaultBackgroundColor: colorgroup = colorgroup(Int.white)
    /**
     * Null until backgroundcolor is assigned, and while it is null no background fill is drawn;
     * assigning null later stores the default group, not null.
     */
    private var _BackgroundColor: colorgroup? = null
    private var _format: xojostring = "".invoke()
    /**
     * The colour setters below skip null, so this field and the other colour fields that start
     * non-null stay non-null, which the JSON builders rely on when they apply !!.
     */
    private var _GridColor: colorgroup? = colorgroup(Color.parseColor("#A6A6A6"))
    private var _hasAnimation: Boolean = true
    private var _hasLegend: Boolean = true
    private var _isGridVisible: Boolean = true
    private var _isYAxisVisible: Boolean = true
    private var _isXAxisVisible: Boolean = true
    private var _LegendColor: colorgroup? = colorgroup.invoke(colorgroup(Color.parseColor("#808080")))
    private var _LegendFont: font? = null
    /**
     * Overwritten with the font's size whenever legendfont is given a non-null font.
     */
    private var _LegendFontSize: xojonumber = 12.0.invoke()
    private var _Mode: modes = modes.bar
    private var _PopoverBackgroundColor: colorgroup? = colorgroup(Int.black)
    private var _PopoverTextColor: colorgroup? = colorgroup(Int.white)
    private var _TextColor: colorgroup? = colorgroup(Int.black)
    private var _TextFont: font? = null
    private var _Title: xojostring = "".invoke()
    private var _TitleColor: colorgroup? = colorgroup(Int.black)
    private var _TitleFont: font? = null
    /**
     * Overwritten with the font's size whenever titlefont is given a non-null font.
     */
    private var _TitleFontSize: xojonumber = 12.0.invoke()
    /**
     * Each hook slot holds one handler; assigning through the matching hook_ method replaces the
     * previous one.
     */
    private var _appearanceChangedMethod: ((mobilechart, Boolean) -> Unit)? = null
    private var errorMethod: ((mobilechart, chartdataset?) -> Unit)? = null
    private var pressedMethod: ((mobilechart, chartdataset?, xojonumber) -> Unit)? = null
    private var requestedPictureMethod: ((mobilechart, picture) -> Unit)? = null

    /**
     * The WebView is configured during construction, while the page load itself is posted to the
     * message queue.
     */
    init {
        setupWebView()
    }

    /**
     * Each entry carries a fixed integer, returned by IntegerValue and mapped back by the
     * companion invoke.
     */
    enum class modes(val value: xojonumber) : _EnumInteger {
        line(0.invoke()),
        bar(1.invoke()),
        radar(2.invoke()),
        pie(3.invoke()),
        doughnut(4.invoke()),
        polararea(5.invoke()),
        bubble(6.invoke()),
        scatter(7.invoke()),
        stacked(8.invoke()),
        ; 

        companion object {
            /**
             * Uses first, so a number that matches no entry throws NoSuchElementException.
             */
            operator fun invoke(value: xojonumber): modes = entries.first { it.value == value }
        }

        override fun IntegerValue(): xojonumber = value
    }

    /**
     * Delegates with defStyleAttr 0, so only attributes from the layout and the theme apply.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) 

    /**
     * Returns the same instance, letting the control be used in call syntax where a value is
     * expected.
     */
    public operator fun invoke(): mobilechart = this


    // =========================================================================
    // MOBILEUICONTROL IMPLEMENTATION
    // =========================================================================

    public override fun _CallOpeningEvent(): Unit {
        // Forwards to the helper, which runs the opening handler registered through hook_opening.
        uiControl._CallOpeningMethod()
    }

    public override fun _setName(s: xojostring): Unit {
        uiControl._setName(s)
    }

    /**
     * Like the other layout and state properties that follow, this keeps no value of its own and
     * reads and writes uiControl.
     */
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    public override var left: xojonumber
        get() = uiControl.left
        set(value) { uiControl.left = value }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    public override var top: xojonumber
        get() = uiControl.top
        set(value) { uiControl.top = value }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    public override var width: xojonumber
        get() = uiControl.width
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    public override var height: xojonumber
        get() = uiControl.height
        set(value) { uiControl.height = value }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    public override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) { uiControl.lockleft = value }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    public override var lockright: Boolean
        get() = uiControl.lockright
        set(value) { uiControl.lockright = value }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    public override var locktop: Boolean
        get() = uiControl.locktop
        set(value) { uiControl.locktop = value }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    public override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) { uiControl.lockbottom = value }

    /**
     * The JvmName on the setter keeps it from clashing on the JVM with the view's own
     * setEnabled(Boolean); the suppression allows JvmName on an override.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    public override var enabled: Boolean
        get() = uiControl.enabled
        @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    public override var visible: Boolean
        get() = uiControl.visible
        set(value) { uiControl.visible = value }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    public override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    public override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) { uiControl.accessibilitylabel = value }

    /**
     * Unlike the other control members, the parent is stored on this object and not in uiControl.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    public override var parent: mobileuicontrol? = null

    @XojoIntrospection(OrigName = "Refresh")
    public override fun refresh(): Unit {
        // Forwards to the helper; it does not rebuild the chart, which happens through
        // scheduleRefresh or refreshAll.
        uiControl.refresh()
    }

    public override fun _ApplyPositioning(): Unit {
        uiControl._ApplyPositioning()
    }

    public override fun hook_opening(opening: (mobilecontrol) -> Unit): Unit {
        uiControl.hook_opening(opening)
    }

    public override fun hook_closing(closing: (mobilecontrol) -> Unit): Unit {
        uiControl.hook_closing(closing)
    }

    /**
     * The view itself serves as the native handle.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    public override fun handle(): Any? = this

    @XojoIntrospection(OrigName = "SetFocus")
    public override fun setfocus(): Unit {
        uiControl.setfocus()
    }

    @XojoIntrospection(OrigName = "ClearFocus")
    public override fun clearfocus(): Unit {
        uiControl.clearfocus()
    }


    // =========================================================================
    // PRIVATE HELPERS
    // =========================================================================

    private fun scheduleRefresh(): Unit {
        // Only the first call while a refresh is pending posts a runnable; later calls in the same
        // UI pass just set fields, which the posted refresh then reads.
        if (!refreshPending) {
            refreshPending = true; post { 
                // Cleared before rendering, so changes made while the render runs schedule a new
                // refresh.
                refreshPending = false
                // With no datasets the posted refresh does nothing, so the error hook that
                // refreshAll fires on an empty list is not reached from here.
                if (_datasets.isNotEmpty()) { refreshAll() } 
            }
        }
    }


    // =========================================================================
    // PROPERTIES
    // =========================================================================

    @XojoIntrospection(OrigName = "AllowPopover", OrigType = "Boolean", Computed = true)
    public open var allowpopover: Boolean
        get() = _allowPopover
        set(value) { _allowPopover = value; scheduleRefresh() }

    /**
     * Written inverted as beginAtZero on the y axis: true lets Chart.js choose the lower bound,
     * false forces the axis to start at zero.
     */
    @XojoIntrospection(OrigName = "AutoCalculateYAxis", OrigType = "Boolean", Computed = true)
    public open var autocalculateyaxis: Boolean
        get() = _autoCalculateYAxis
        set(value) { _autoCalculateYAxis = value; scheduleRefresh() }

    /**
     * Read when the render action runs, not when it is queued, so a backdrop set while the page
     * loads still appears.
     */
    @XojoIntrospection(OrigName = "Backdrop", OrigType = "Picture", Computed = true)
    public open var backdrop: picture?
        get() = _backdrop
        set(value) { _backdrop = value; scheduleRefresh() }

    /**
     * Assigning null stores _DefaultBackgroundColor, so after any assignment the background fill
     * plugin is active unless a backdrop is set.
     */
    @XojoIntrospection(OrigName = "BackgroundColor", OrigType = "ColorGroup", Computed = true)
    public open var backgroundcolor: colorgroup?
        get() = _BackgroundColor
        set(value) { if (value != null) { _BackgroundColor = value } else { _BackgroundColor = _DefaultBackgroundColor };scheduleRefresh() }

    /**
     * Counts every stored dataset, including hidden ones and those of kinds the current mode does
     * not draw.
     */
    @XojoIntrospection(OrigName = "DatasetCount", OrigType = "Integer", Computed = true, CanWrite = false)
    public open val datasetcount: xojonumber get() = _datasets.size.invoke()

    /**
     * Returns -1 when no dataset is stored.
     */
    @XojoIntrospection(OrigName = "DatasetLastIndex", OrigType = "Integer", Computed = true, CanWrite = false)
    public open val datasetlastindex: xojonumber get() = _datasets.lastIndex.invoke()

    @XojoIntrospection(OrigName = "Format", OrigType = "String", Computed = true)
    public open var format: xojostring
        get() = _format
        set(value) { _format = value; scheduleRefresh() }

    /**
     * A null value is ignored, but a refresh is still scheduled.
     */
    @XojoIntrospection(OrigName = "GridColor", OrigType = "ColorGroup", Computed = true)
    public open var gridcolor: colorgroup?
        get() = _GridColor
        set(value) { if (value != null) { _GridColor = value }; scheduleRefresh() }

    @XojoIntrospection(OrigName = "HasAnimation", OrigType = "Boolean", Computed = true)
    public open var hasanimation: Boolean
        get() = _hasAnimation
        set(value) { _hasAnimation = value; scheduleRefresh() }

    @XojoIntrospection(OrigName = "HasLegend", OrigType = "Boolean", Computed = true)
    public open var haslegend: Boolean
        get() = _hasLegend
        set(value) { _hasLegend = value; scheduleRefresh() }

    /**
     * Drives grid.display on both axes in linear, stacked, scatter and bubble modes; the circular
     * builders emit no scales.
     */
    @XojoIntrospection(OrigName = "IsGridVisible", OrigType = "Boolean", Computed = true)
    public open var isgridvisible: Boolean
        get() = _isGridVisible
        set(value) { _isGridVisible = value; scheduleRefresh() }

    @XojoIntrospection(OrigName = "IsYAxisVisible", OrigType = "Boolean", Computed = true)
    public open var isyaxisvisible: Boolean
        get() = _isYAxisVisible
        set(value) { _isYAxisVisible = value; scheduleRefresh() }

    @XojoIntrospection(OrigName = "IsXAxisVisible", OrigType = "Boolean", Computed = true)
    public open var isxaxisvisible: Boolean
        get() = _isXAxisVisible
        set(value) { _isXAxisVisible = value; scheduleRefresh() }

    /**
     * Labels are shared by all datasets and give the categories of linear, circular and radar
     * charts; scatter and bubble configs leave them out.
     */
    @XojoIntrospection(OrigName = "LabelCount", OrigType = "Integer", Computed = true, CanWrite = false)
    public open val labelcount: xojonumber get() = _labels.size.invoke()

    @XojoIntrospection(OrigName = "LabelLastIndex", OrigType = "Integer", Computed = true, CanWrite = false)
    public open val labellastindex: xojonumber get() = _labels.lastIndex.invoke()

    @XojoIntrospection(OrigName = "LegendColor", OrigType = "ColorGroup", Computed = true)
    public open var legendcolor: colorgroup?
        get() = _LegendColor
        set(value) { if (value != null) { _LegendColor = value }; scheduleRefresh() }

    /**
     * A non-null font copies its size into the legend size, so legendfontsize must be set after
     * legendfont to keep a different size; null keeps the current size and drops the family.
     */
    @XojoIntrospection(OrigName = "LegendFont", OrigType = "Font", Computed = true)
    public open var legendfont: font?
        get() = _LegendFont
        set(value) { _LegendFont = value;if (_LegendFont != null) {_LegendFontSize = _LegendFont!!.size };scheduleRefresh() }

    @XojoIntrospection(OrigName = "LegendFontSize", OrigType = "Double", Computed = true)
    public open var legendfontsize: xojonumber
        get() = _LegendFontSize
        set(value) { _LegendFontSize = value; scheduleRefresh() }

    /**
     * Selects the JSON builder, the Chart.js type string and the dataset subclass that
     * renderedDatasets maps taps against.
     */
    @XojoIntrospection(OrigName = "Mode", OrigType = "MobileChart.Modes")
    public open var mode: modes
        get() = _Mode
        set(value) { _Mode = value; scheduleRefresh() }

    @XojoIntrospection(OrigName = "PopoverBackgroundColor", OrigType = "ColorGroup", Computed = true)
    public open var popoverbackgroundcolor: colorgroup?
        get() = _PopoverBackgroundColor
        set(value) { if (value != null) { _PopoverBackgroundColor = value }; scheduleRefresh() }

    @XojoIntrospection(OrigName = "PopoverTextColor", OrigType = "ColorGroup", Computed = true)
    public open var popovertextcolor: colorgroup?
        get() = _PopoverTextColor
        set(value) { if (value != null) { _PopoverTextColor = value }; scheduleRefresh() }

    @XojoIntrospection(OrigName = "TextColor", OrigType = "ColorGroup", Computed = true)
    public open var textcolor: colorgroup?
        get() = _TextColor
        set(value) { if (value != null) { _TextColor = value }; scheduleRefresh() }

    /**
     * Applied as tick font on both axes only in linear and stacked modes; scatter and bubble ticks
     * get colour only.
     */
    @XojoIntrospection(OrigName = "TextFont", OrigType = "Font", Computed = true)
    public open var textfont: font?
        get() = _TextFont
        set(value) { _TextFont = value; scheduleRefresh() }

    /**
     * An empty title leaves the title block out of the plugins JSON.
     */
    @XojoIntrospection(OrigName = "Title", OrigType = "String", Computed = true)
    public open var title: xojostring
        get() = _Title
        set(value) { _Title = value; scheduleRefresh() }

    @XojoIntrospection(OrigName = "TitleColor", OrigType = "ColorGroup", Computed = true)
    public open var titlecolor: colorgroup?
        get() = _TitleColor
        set(value) { if (value != null) { _TitleColor = value }; scheduleRefresh() }

    /**
     * Same rule as legendfont: a non-null font replaces titlefontsize with its own size.
     */
    @XojoIntrospection(OrigName = "TitleFont", OrigType = "Font", Computed = true)
    public open var titlefont: font?
        get() = _TitleFont
        set(value) { _TitleFont = value;if (_TitleFont != null) {_TitleFontSize = _TitleFont!!.size };scheduleRefresh() }

    @XojoIntrospection(OrigName = "TitleFontSize", OrigType = "Double", Computed = true)
    public open var titlefontsize: xojonumber
        get() = _TitleFontSize
        set(value) { _TitleFontSize = value; scheduleRefresh() }


    // =========================================================================
    // METHODS
    // =========================================================================

    @XojoIntrospection(OrigName = "AddDataset")
    public open fun adddataset(dataset: chartdataset?): Unit {
        // A null dataset throws before the list changes, so no refresh is scheduled.
        if (dataset == null) { throw nilobjectexception() }; _datasets.add(dataset)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddDatasetAt")
    public open fun adddatasetat(index: xojonumber, dataset: chartdataset?): Unit {
        // The index must name an existing slot, so with an empty list lastIndex is -1 and even
        // index 0 throws; appending goes through adddataset.
        if (dataset == null) { throw nilobjectexception() }; if (index.toInt() > _datasets.lastIndex)  { throw outofboundsexception() }; _datasets.add(index.toInt(), dataset)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddDatasets")
    public open fun adddatasets(datasets: xojoarray<chartdataset>?): Unit {
        // The whole array is appended in order; a null array throws before anything is added.
        if (datasets == null) { throw nilobjectexception() }; _datasets.addAll(datasets)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddDatasets")
    public open fun adddatasets(vararg datasets: chartdataset?): Unit {
        // Datasets are added one by one, so with (a, null, b) dataset a is already stored when the
        // null throws, and no refresh is scheduled.
        datasets.forEach { if (it == null) { throw nilobjectexception() };_datasets.add(it) }
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddLabel")
    public open fun addlabel(name: xojostring): Unit {
        _labels.add(name)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddLabelAt")
    public open fun addlabelat(index: xojonumber, name: xojostring): Unit {
        // Same bound as adddatasetat: with three labels index 2 inserts before the last one and
        // index 3 throws.
        if (index.toInt() > _labels.lastIndex)  { throw outofboundsexception() }; _labels.add(index.toInt(), name)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddLabels")
    public open fun addlabels(names: xojoarray<xojostring>?): Unit {
        // Labels are appended in order after any existing ones.
        if (names == null) { throw nilobjectexception() }; _labels.addAll(names)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "AddLabels")
    public open fun addlabels(vararg names: xojostring): Unit {
        _labels.addAll(names)
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "DatasetAt", OrigType = "ChartDataset")
    public open fun datasetat(index: xojonumber): chartdataset? {
        // Returns the stored object itself, so changing its properties changes the chart at the
        // next refresh.
        if (index.toInt() > _datasets.lastIndex)  { throw outofboundsexception() }; return _datasets[index.toInt()]
    }

    @XojoIntrospection(OrigName = "Datasets", OrigType = "Iterable")
    public open fun datasets(): xojoarray<xojovariant> {
        // A fresh array is built on each call, so adding to or removing from it does not change
        // the chart's own list.
        val variants = xojoarray<xojovariant>();
        _datasets.forEach { variants.add(xojovariant(it)) }
        return variants
    }

    @XojoIntrospection(OrigName = "LabelAt")
    public open fun labelat(index: xojonumber): xojostring {
        if (index.toInt() > _labels.lastIndex)  { throw outofboundsexception() }; return _labels[index.toInt()]
    }

    @XojoIntrospection(OrigName = "Labels", OrigType = "Iterable")
    public open fun labels(): xojoarray<xojovariant> {
        val variants = xojoarray<xojovariant>();
        _labels.forEach { variants.add(xojovariant(it)) }
        return variants
    }

    @XojoIntrospection(OrigName = "RemoveAllDatasets")
    public open fun removealldatasets(): Unit {
        // Clearing schedules a refresh, but scheduleRefresh skips rendering while the list is
        // empty.
        _datasets.clear()
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "RemoveAllLabels")
    public open fun removealllabels(): Unit {
        _labels.clear()
        scheduleRefresh()
    }

    @XojoIntrospection(OrigName = "RemoveDatasetAt")
    public open fun removedatasetat(index: xojonumber): Unit {
        // Both bounds are checked first, so for a list of two, indices -1 and 2 throw
        // outofboundsexception and 0 or 1 remove.
        if (index.toInt() < 0)  { throw outofboundsexception() }; if (index.toInt() > _datasets.lastIndex)  { throw outofboundsexception() }; if (index.toInt() in _datasets.indices)
        { _datasets.removeAt(index.toInt())
        scheduleRefresh() }
    }

    @XojoIntrospection(OrigName = "RemoveLabelAt")
    public open fun removelabelat(index: xojonumber): Unit {
        // Same checks as removedatasetat, applied to the label list.
        if (index.toInt() < 0)  { throw outofboundsexception() }; if (index.toInt() > _labels.lastIndex)  { throw outofboundsexception() }; if (index.toInt() in _labels.indices)
        { _labels.removeAt(index.toInt())
        scheduleRefresh() }
    }

    @XojoIntrospection(OrigName = "ToPicture")
    public fun topicture(width: xojonumber = -1.0.invoke(), height: xojonumber = -1.0.invoke()): Unit {
        // Without a window the page cannot render, so the error hook fires at once and no script
        // runs.
        if (!isAttachedToWindow) { 
            errorMethod?.invoke(this, null)
            return 
        }
        
        // Prefers the chart instance's own PNG export and falls back to the raw canvas, returning
        // null when neither exists.
        val js = """
            (function() {
                try {
                    if (window.chartInstance) {
                        return window.chartInstance.toBase64Image('image/png', 1.0);
                    }
                    var canvas = document.getElementById('chart');
                    if (canvas) {
                        return canvas.toDataURL('image/png');
                    }
                } catch(e) {
                    console.error('toPicture error:', e);
                    if (typeof AndroidChart !== 'undefined') {
                        AndroidChart.onChartError(-1);
                    }
                }
                return null;
            })();
        """.trimIndent()
        
        // Posted so the script runs on the UI thread; evaluateJavascript also calls its result
        // callback there.
        post {
            evaluateJavascript(js) { result ->
                try {
                    // The callback receives the script's value JSON-encoded, so a script null
                    // arrives as the text null rather than as a Kotlin null.
                    if (result == null || result == "null" || result.isEmpty()) {
                        errorMethod?.invoke(this, null)
                        return@evaluateJavascript
                    }
                    
                    // A returned string arrives wrapped in JSON quotes; removing them leaves the
                    // data URL, of the form data:image/png;base64,<payload>.
                    val base64 = result.trim().removeSurrounding("\"")
                    
                    // A data URL always has a comma between header and payload, so a string
                    // without one cannot be decoded.
                    if (base64.isEmpty() || base64 == "null" || !base64.contains(",")) {
                        errorMethod?.invoke(this, null)
                        return@evaluateJavascript
                    }
                    
                    // Keeps the Base64 payload after the first comma.
                    val imageData = base64.substringAfter(",")
                    val bytes = android.util.Base64.decode(imageData, android.util.Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not an image it can read,
                    // which the next check turns into an error callback.
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    
                    if (bitmap == null) { 
                        errorMethod?.invoke(this, null)
                        return@evaluateJavascript 
                    }
                    
                    // The picture receives a mutable ARGB_8888 copy; the decoded original is
                    // recycled right away to free its pixels.
                    val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    bitmap.recycle()
                    
                    // Skalieren falls gewünscht
                    val finalBitmap = if (width > 0L && height > 0L && mutableBitmap != null) {
                        // Only when both sizes are positive: width 300 and height 200 yield
                        // exactly 300×200 with filtering, whatever the canvas proportions; the
                        // unscaled copy is then recycled.
                        val scaled = Bitmap.createScaledBitmap(mutableBitmap, width.toInt(), height.toInt(), true)
                        mutableBitmap.recycle()
                        scaled
                    } else {
                        mutableBitmap
                    }
                    
                    // When no requested-picture hook is set, the finished bitmap is not handed
                    // anywhere.
                    requestedPictureMethod?.invoke(this, picture(finalBitmap))
                    
                } catch (ex: Exception) { 
                    // Any exception during decoding or scaling is reported as an error with no
                    // dataset.
                    errorMethod?.invoke(this, null)
                }
            }
        }
    }


    // =========================================================================
    // HOOKS
    // =========================================================================

    public fun appearanceChanged(dark: Boolean): Unit {
        // The hook runs before the refresh is posted, so colour groups it changes are already in
        // place when the chart JSON is built.
        _appearanceChangedMethod?.invoke(this, dark)
        // The colour groups are read when the chart JSON is built, so the chart is drawn again to
        // show the colours of the new mode.
        scheduleRefresh()
    }

    /**
     * Each hook_ method stores one handler, replacing any handler set before.
     */
    public open fun hook_appearancechanged(appearancechanged: (mobilechart, Boolean) -> Unit): Unit {
        _appearanceChangedMethod = appearancechanged
    }

    public fun hook_error(error: (mobilechart, chartdataset?) -> Unit): Unit {
        errorMethod = error
    }

    public fun hook_pressed(pressed: (mobilechart, chartdataset?, xojonumber) -> Unit): Unit {
        pressedMethod = pressed
    }

    public fun hook_requestedpicture(requestedpicture: (mobilechart, picture) -> Unit): Unit {
        requestedPictureMethod = requestedpicture
    }


    // =========================================================================
    // JAVASCRIPT INTERFACE
    // =========================================================================

    @JavascriptInterface
    public fun onDataPointClicked(datasetIndex: Int, dataIndex: Int): Unit {
        // Bridge methods are called on a WebView background thread, so the work is posted to the
        // UI thread before the lists and hooks are touched.
        post {
            // The page reports indices into the datasets it was given, not into _datasets: stored
            // [hidden linear A, linear B, circular C] in bar mode make index 0 mean B.
            val shown = renderedDatasets()
            // An index outside the rendered list, such as one from a render made before a later
            // edit, invokes nothing.
            if (datasetIndex >= 0 && datasetIndex < shown.size) {
                pressedMethod?.invoke(this, shown[datasetIndex], dataIndex.invoke())
            }
        }
    }

    /**
     * Must apply the same type and visibility filters as the config builders, or taps map to the
     * wrong dataset; radar uses circular datasets here just as buildRadarConfig does.
     */
    private fun renderedDatasets(): List<chartdataset> {
        return when (mode) {
            modes.scatter, modes.bubble -> _datasets.filterIsInstance<chartscatterdataset>().filter { it.isvisible }
            modes.pie, modes.doughnut, modes.polararea, modes.radar -> _datasets.filterIsInstance<chartcirculardataset>().filter { it.isvisible }
            else -> _datasets.filterIsInstance<chartlineardataset>().filter { it.isvisible }
        }
    }

    @JavascriptInterface
    public fun onChartError(datasetIndex: Int): Unit {
        post {
            // The page sends 0 for size problems and -1 for caught exceptions; an index outside
            // the stored list reaches the hook as null.
            val ds = if (datasetIndex >= 0 && datasetIndex < _datasets.size) _datasets[datasetIndex] else null
            errorMethod?.invoke(this, ds)
        }
    }


    // =========================================================================
    // WEBVIEW SETUP
    // =========================================================================

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView(): Unit {
        // JavaScript is needed for Chart.js and for the rendering scripts evaluated later; file
        // and content access stay off because the library is embedded in the page.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        // Exposes the @JavascriptInterface methods of this view to the page under the name
        // AndroidChart, which the scripts test for before calling.
        addJavascriptInterface(this, "AndroidChart")
        webViewClient = object : WebViewClient() {
            // Every render queued before this point collapsed into pendingRender, which runs once
            // here and is then cleared.
            override fun onPageFinished(view: WebView?, url: String?): Unit { 
                super.onPageFinished(view, url)
                isReady = true
                pendingRender?.invoke()
                pendingRender = null
            }
        }
        // Deferred to the message queue so it runs after construction; the asset base URL gives
        // the page a file origin while the library arrives inline from generateHtmlTemplate.
        post { loadDataWithBaseURL("file:///android_asset/", generateHtmlTemplate(), "text/html", "UTF-8", null) }
    }


    // =========================================================================
    // CHART RENDERING
    // =========================================================================

    public fun refreshAll(): Unit {
        // Unlike the posted refresh, a direct call with no datasets reports an error with no
        // dataset.
        if (_datasets.isEmpty()) {
            errorMethod?.invoke(this, null)
            return
        }
        
        // The JSON is built now from the current state, while the script may run later if the page
        // is still loading.
        val configJson = buildChartConfig()
        executeChartRender(configJson)
    }

    public fun destroyChart(): Unit {
        // Destroys only the JavaScript chart object; the page stays loaded and the next render
        // creates a new instance.
        val js = """
            if (window.chartInstance) {
                window.chartInstance.destroy();
                window.chartInstance = null;
            }
        """.trimIndent()
        post { evaluateJavascript(js, null) }
    }

    protected override fun onDetachedFromWindow(): Unit {
        super.onDetachedFromWindow()
        // isReady stays true after detaching, so a render after reattaching runs at once on the
        // loaded page.
        destroyChart()
    }

    @SuppressLint("WrongThread")
    private fun getBackdropBase64(): String? {
        // No backdrop means null, which leaves the image plugin out of the render script.
        val pic = _backdrop ?: return null
        
        return try {
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument has no effect on the output.
            pic.getBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            // NO_WRAP keeps the Base64 on one line, which the single-quoted JavaScript string it
            // is placed into requires.
            val base64 = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
            "data:image/png;base64,$base64"
        } catch (_: Exception) {
            // Any failure while encoding is treated as if no backdrop were set, so the background
            // colour plugin may apply instead.
            null
        }
    }

    private fun executeChartRender(configJson: String): Unit {
        // Everything in this lambda, including reading the backdrop, happens when the action runs,
        // which may be after onPageFinished rather than now.
        val renderAction: () -> Unit = {
            // 1. Backdrop handling (Image as background)
            val backdropBase64 = getBackdropBase64()
            val hasBackdrop = backdropBase64 != null
            
            val backdropPlugin = if (hasBackdrop) {
                """
            const backdropImage = new Image();
            backdropImage.src = '$backdropBase64';
            
            const backdropPlugin = {
                id: 'customCanvasBackgroundImage',
                beforeDraw: (chart) => {
                    const ctx = chart.ctx;
                    if (backdropImage.complete) {
                        const {top, left, width, height} = chart.chartArea;
                        ctx.drawImage(backdropImage, left, top, width, height);
                    }
                }
            };
            """
            } else {
                "const backdropPlugin = null;"
            }
            
            // 2. Background color handling (only if no backdrop)
            val backgroundColorPlugin = if (!hasBackdrop && _BackgroundColor != null) {
                // The fill uses destination-over, so it is drawn behind whatever is already on the
                // canvas and covers the whole canvas, while a backdrop is stretched to the chart
                // area only.
                val bgColor = _BackgroundColor!!
                """
            const backgroundColorPlugin = {
                id: 'customCanvasBackgroundColor',
                beforeDraw: (chart) => {
                    const ctx = chart.ctx;
                    const canvas = chart.canvas;
                    ctx.save();
                    ctx.globalCompositeOperation = 'destination-over';
                    ctx.fillStyle = '${chartdataset.colorToHex(bgColor.tocolor())}';
                    ctx.fillRect(0, 0, canvas.width, canvas.height);
                    ctx.restore();
                }
            };
            """
            } else {
                "const backgroundColorPlugin = null;"
            }
            
            val js = """
            (function() {
                $backdropPlugin
                $backgroundColorPlugin
                
                if (window.chartInstance) {
                    window.chartInstance.destroy();
                }
                
                try {
                    const canvas = document.getElementById('chart');
                    const ctx = canvas.getContext('2d');
                    const config = $configJson;
                    
                    // Check Canvas bounds
                    if (canvas.width < 50 || canvas.height < 50) {
                        if (typeof AndroidChart !== 'undefined') {
                            AndroidChart.onChartError(0);
                        }
                        return;
                    }
                    
                    // Add onClick handler with allowInteraction check
                    config.options.onClick = function(event, elements) {
                        if (elements && elements.length > 0) {
                            const element = elements[0];
                            const datasetIndex = element.datasetIndex;
                            const dataIndex = element.index;
                            
                            var dataset = config.data.datasets[datasetIndex];
                            if (dataset.allowInteraction === false) {
                                return;
                            }
                            
                            if (typeof AndroidChart !== 'undefined') {
                                AndroidChart.onDataPointClicked(datasetIndex, dataIndex);
                            }
                        }
                    };
                    
                    // Add Legend-Filter
                    if (config.options && config.options.plugins && config.options.plugins.legend) {
                        config.options.plugins.legend.labels = config.options.plugins.legend.labels || {};
                        config.options.plugins.legend.labels.filter = function(item, data) {
                            if (item.datasetIndex === undefined || item.datasetIndex === null) return true;
                            var dataset = data.datasets[item.datasetIndex];
                            return dataset.legendVisible !== false;
                        };
                    }
                    
                    // --- Prefix/Suffix support ---
                    // Y-axis ticks callback
                    if (config.options && config.options.scales && config.options.scales.y && config.options.scales.y.ticks) {
                        var prefixes = [];
                        var suffixes = [];
                        config.data.datasets.forEach(function(ds) {
                            prefixes.push(ds.prefix || '');
                            suffixes.push(ds.suffix || '');
                        });
                        var hasPrefix = prefixes.some(function(p) { return p.length > 0; });
                        var hasSuffix = suffixes.some(function(s) { return s.length > 0; });
                        if (hasPrefix || hasSuffix) {
                            var tickPrefix = prefixes.find(function(p) { return p.length > 0; }) || '';
                            var tickSuffix = suffixes.find(function(s) { return s.length > 0; }) || '';
                            config.options.scales.y.ticks.callback = function(value) {
                                return tickPrefix + value + tickSuffix;
                            };
                        }
                    }
                    
                    // Add Tooltip-Filter
                    if (config.options && config.options.plugins && config.options.plugins.tooltip) {
                        config.options.plugins.tooltip.filter = function(tooltipItem) {
                            if (tooltipItem.datasetIndex === undefined || tooltipItem.datasetIndex === null) return true;
                            var dataset = config.data.datasets[tooltipItem.datasetIndex];
                            return dataset.allowPopover !== false;
                        };
                    }
                    
                    // Add Plugins
                    config.plugins = config.plugins || [];
                    if (backdropPlugin) config.plugins.push(backdropPlugin);
                    if (backgroundColorPlugin) config.plugins.push(backgroundColorPlugin);
                    
                    window.chartInstance = new Chart(ctx, config);
                    
                    // Check drawing area bounds
                    const chartArea = window.chartInstance.chartArea;
                    if (!chartArea || chartArea.width <= 0 || chartArea.height <= 0) {
                        if (typeof AndroidChart !== 'undefined') {
                            AndroidChart.onChartError(0);
                        }
                    }
                    
                } catch (e) {
                    console.error('Chart.js Error:', e.message, e.stack);
                    if (typeof AndroidChart !== 'undefined') {
                        AndroidChart.onChartError(-1);
                    }
                }
            })();
        """.trimIndent()
        post { evaluateJavascript(js, null) }
        }
        // Before the page has loaded, the action is stored instead of run, because the canvas and
        // the Chart global do not exist yet.
        if (isReady) { 
            renderAction() 
        } else { 
            // Replaces any earlier waiting action, so only the last configuration is drawn on
            // load.
            pendingRender = renderAction 
        }
    }

    /**
     * Stacked mode is drawn as a bar chart; the stacking itself comes from the stacked flags in
     * the scales and the stack value on each dataset.
     */
    private fun getChartTypeString(): String {
        return when (mode) {
            modes.line      -> "line"
            modes.bar       -> "bar"
            modes.stacked   -> "bar"
            modes.radar     -> "radar"
            modes.pie       -> "pie"
            modes.doughnut  -> "doughnut"
            modes.polararea -> "polarArea"
            modes.bubble    -> "bubble"
            modes.scatter   -> "scatter"
        }
    }

    /**
     * none maps to a JSON false instead of a style name; the other entries map to Chart.js point
     * style names.
     */
    private fun endpointToPointStyle(endpoint: chartlinearstyle.endpoints): Any {
        return when (endpoint) {
            chartlinearstyle.endpoints.none -> false
            chartlinearstyle.endpoints.bullet -> "circle"
            chartlinearstyle.endpoints.cross -> "cross"
            chartlinearstyle.endpoints.crossrot -> "crossRot"
            chartlinearstyle.endpoints.dash -> "dash"
            chartlinearstyle.endpoints.line -> "line"
            chartlinearstyle.endpoints.rect -> "rect"
            chartlinearstyle.endpoints.rectrounded -> "rectRounded"
            chartlinearstyle.endpoints.rectrot -> "rectRot"
            chartlinearstyle.endpoints.star -> "star"
            chartlinearstyle.endpoints.triangle -> "triangle"
        }
    }

    /**
     * Returns plain strings, which JSONArray can serialise.
     */
    private fun getLabels(): List<String> {
        return _labels.map { it.toString() }
    }

    /**
     * Radar shares the dataset subclass of the circular modes but has its own builder, because it
     * needs border and fill settings per dataset.
     */
    private fun buildChartConfig(): String {
        return when (mode) {
            modes.scatter,
            modes.bubble     -> buildScatterConfig()
            modes.pie,
            modes.doughnut,
            modes.polararea  -> buildCircularConfig()
            modes.radar      -> buildRadarConfig()
            modes.stacked    -> buildLinearConfig(true)
            else             -> buildLinearConfig(false)
        }
    }

    /**
     * Serves both line and bar types; stacked adds stacking to the scales and to every dataset.
     */
    private fun buildLinearConfig(stacked: Boolean): String {
        val config = JSONObject().apply {
            put("type", getChartTypeString())
            put("data", JSONObject().apply {
                put("labels", JSONArray(getLabels()))
                put("datasets", JSONArray().apply {
                    // Hidden datasets are left out entirely rather than sent with a hidden flag,
                    // which is why taps are mapped through renderedDatasets.
                    _datasets.filterIsInstance<chartlineardataset>().filter { it.isvisible }.forEach { dataset ->
                        put(buildLinearDatasetJson(dataset, stacked))
                    }
                })
            })
            put("options", buildOptionsJson(stacked))
        }
        return config.toString()
    }

    private fun buildCircularConfig(): String {
        val config = JSONObject().apply {
            put("type", getChartTypeString())
            put("data", JSONObject().apply {
                put("labels", JSONArray(getLabels()))
                put("datasets", JSONArray().apply {
                    // Each circular dataset supplies one colour per value through
                    // colorsWithTransparency, giving every slice its own colour.
                    _datasets.filterIsInstance<chartcirculardataset>().filter { it.isvisible }.forEach { dataset ->
                        put(JSONObject().apply {
                            put("label", dataset.label.toString())
                            put("legendVisible", dataset.islegendvisible)
                            put("allowInteraction", dataset.allowinteraction)
                            put("allowPopover", dataset.allowpopover)
                            put("data", JSONArray(dataset.data))
                            put("backgroundColor", JSONArray(dataset.colorsWithTransparency))
                            put("borderWidth", 2)
                        })
                    }
                })
            })
            put("options", buildCircularOptionsJson())
        }
        return config.toString()
    }

    /**
     * Radar datasets carry no legendVisible, allowInteraction or allowPopover keys; the page's
     * filters test for === false, so missing keys count as shown and allowed.
     */
    private fun buildRadarConfig(): String {
        val config = JSONObject().apply {
            put("type", getChartTypeString())
            put("data", JSONObject().apply {
                put("labels", JSONArray(getLabels()))
                put("datasets", JSONArray().apply {
                    _datasets.filterIsInstance<chartcirculardataset>().filter { it.isvisible }.forEach { dataset ->
                        put(JSONObject().apply {
                            put("label", dataset.label.toString())
                            put("data", JSONArray(dataset.data))
                            // Every visible dataset must have a datacolor here, because a null one
                            // throws and stops the whole config build; the linear and scatter
                            // builders require the same.
                            put("borderColor", chartdataset.colorToHex(dataset.datacolor!!.tocolor()))
                            put("borderWidth", 2)
                            // With fill off, a transparent rgba colour is written so no area is
                            // painted under the line.
                            put("fill", dataset.fill)
                            if (dataset.fill) {
                                put("backgroundColor", dataset.colorWithTransparency)
                            } else {
                                put("backgroundColor", "rgba(0, 0, 0, 0)")
                            }
                        })
                    }
                })
            })
            put("options", buildCircularOptionsJson())
        }
        return config.toString()
    }

    /**
     * Scatter and bubble data carry their own x and y values, so no labels are sent.
     */
    private fun buildScatterConfig(): String {
        val config = JSONObject().apply {
            put("type", getChartTypeString())
            put("data", JSONObject().apply {
                put("datasets", JSONArray().apply {
                    _datasets.filterIsInstance<chartscatterdataset>().filter { it.isvisible }.forEach { dataset ->
                        put(buildScatterDatasetJson(dataset))
                    }
                })
            })
            put("options", buildScatterOptionsJson())
        }
        return config.toString()
    }

    /**
     * Builds one line or bar dataset; the same object serves both chart types, so line-only keys
     * such as tension are also sent for bars.
     */
    private fun buildLinearDatasetJson(dataset: chartlineardataset, stacked: Boolean): JSONObject {
        return JSONObject().apply {
            put("label", dataset.label.toString())
            put("legendVisible", dataset.islegendvisible)
            put("allowInteraction", dataset.allowinteraction)
            put("allowPopover", dataset.allowpopover)
            // Prefix and suffix are written only when non-empty; the page then uses the first
            // non-empty prefix and suffix found for every y tick, so with prefixes "" and "EUR " a
            // tick of 10 reads EUR 10.
            if (!dataset.prefix.isempty()) put("prefix", dataset.prefix.toString())
            if (!dataset.suffix.isempty()) put("suffix", dataset.suffix.toString())
            put("data", JSONArray(dataset.data))
            put("borderColor", chartdataset.colorToHex(dataset.datacolor!!.tocolor()))
            put("borderWidth", 1)
            put("fill", dataset.fill)
            if (dataset.fill) {
                put("backgroundColor", dataset.colorWithTransparency)
            } else {
                put("backgroundColor", "rgba(0, 0, 0, 0)")
            }
            // A tension of 0.4 draws curved segments between points instead of straight ones.
            put("tension", 0.4)
            // Points use the transparent variant of the colour even when fill is off.
            put("pointBackgroundColor", dataset.colorWithTransparency)
            put("pointStyle", endpointToPointStyle(dataset.style.endpoint))
            put("pointRadius", 5)
            put("pointHoverRadius", 6)
            when (dataset.style.line) {
                chartlinearstyle.linetypes.solid -> { }
                // Dashes and gaps of 2.5 pixels each.
                chartlinearstyle.linetypes.dashed -> put("borderDash", JSONArray(listOf(2.5, 2.5)))
                // Keeps the point markers but draws no connecting line.
                chartlinearstyle.linetypes.none -> put("showLine", false)
            }
            // Written only for a positive corner size; Chart.js uses it to round bar corners.
            if (dataset.cornersize > 0.invoke()) put("borderRadius", dataset.cornersize.toDouble())
            // Every dataset gets the same stack id, so all of them stack together in one column
            // per label.
            if (stacked) put("stack", "true")
        }
    }

    private fun buildScatterDatasetJson(dataset: chartscatterdataset): JSONObject {
        return JSONObject().apply {
            put("label", dataset.label.toString())
            put("legendVisible", dataset.islegendvisible)
            put("allowInteraction", dataset.allowinteraction)
            put("allowPopover", dataset.allowpopover)
            put("data", JSONArray().apply {
                dataset.datapoints.forEach { point ->
                    put(JSONObject().apply {
                        put("x", point.x.toDouble())
                        put("y", point.y.toDouble())
                        // The radius is sent only in bubble mode, where it sets each bubble's
                        // size; scatter points use pointRadius.
                        if (mode == modes.bubble) put("r", point.radius.toDouble())
                    })
                }
            })
            if (dataset.fill) {
                put("backgroundColor", dataset.colorWithTransparency)
            } else {
                put("backgroundColor", "rgba(0, 0, 0, 0)")
            }
            put("borderColor", chartdataset.colorToHex(dataset.datacolor!!.tocolor()))
            put("borderWidth", 1)
            put("pointStyle", endpointToPointStyle(dataset.style.endpoint))
            put("pointRadius", 5)
            when (dataset.style.line) {
                // Scatter charts need showLine set to draw connecting lines, so solid writes true
                // here, whereas the linear builder writes nothing for solid.
                chartlinearstyle.linetypes.solid -> put("showLine", true)
                chartlinearstyle.linetypes.dashed -> { put("showLine", true); put("borderDash", JSONArray(listOf(2.5, 2.5))) }
                chartlinearstyle.linetypes.none -> put("showLine", false)
            }
            // A hit radius of 0 keeps taps from selecting this dataset's points; the page's
            // onClick also skips datasets whose allowInteraction is false.
            if (!dataset.allowinteraction) put("pointHitRadius", 0)
        }
    }

    /**
     * Linear and stacked options: fill the container without a fixed aspect ratio, and give both
     * axes visibility, stacking, grid and tick settings.
     */
    private fun buildOptionsJson(stacked: Boolean): JSONObject {
        return JSONObject().apply {
            put("responsive", true)
            put("maintainAspectRatio", false)
            put("animation", _hasAnimation)
            put("plugins", buildPluginsJson())
            put("scales", JSONObject().apply {
                put("x", JSONObject().apply {
                    put("display", _isXAxisVisible)
                    put("stacked", stacked)
                    put("grid", JSONObject().apply {
                        put("display", isgridvisible)
                        // The getters are used here, which is safe only because the colour setters
                        // never store null.
                        put("color", chartdataset.colorToHex(gridcolor!!.tocolor()))
                    })
                    put("ticks", JSONObject().apply {
                        put("color", chartdataset.colorToHex(textcolor!!.tocolor()))
                        _TextFont?.let { f ->
                            put("font", JSONObject().apply {
                                put("family", f.name.toString())
                                put("size", f.size.toDouble())
                            })
                        }
                    })
                })
                put("y", JSONObject().apply {
                    put("display", _isYAxisVisible)
                    put("stacked", stacked)
                    // With autocalculateyaxis true this writes false, letting Chart.js choose the
                    // lower bound from the data.
                    put("beginAtZero", !_autoCalculateYAxis)
                    put("grid", JSONObject().apply {
                        put("display", _isGridVisible)
                        put("color", chartdataset.colorToHex(gridcolor!!.tocolor()))
                    })
                    put("ticks", JSONObject().apply {
                        put("color", chartdataset.colorToHex(textcolor!!.tocolor()))
                        _TextFont?.let { f ->
                            put("font", JSONObject().apply {
                                put("family", f.name.toString())
                                put("size", f.size.toDouble())
                            })
                        }
                    })
                })
            })
            // Index mode without intersect makes a tap select the items of every dataset at the
            // nearest label, so the page's onClick reports the first of them, elements[0].
            put("interaction", JSONObject().apply { put("intersect", false); put("mode", "index") })
        }
    }

    /**
     * Pie, doughnut, polar-area and radar charts get no scales block, so grid, axis and text
     * settings do not apply to them.
     */
    private fun buildCircularOptionsJson(): JSONObject {
        return JSONObject().apply {
            put("responsive", true)
            put("maintainAspectRatio", false)
            put("animation", _hasAnimation)
            put("plugins", buildPluginsJson())
        }
    }

    /**
     * Both axes are numeric here; the x axis is declared linear and placed at the bottom, and no
     * tick fonts are set.
     */
    private fun buildScatterOptionsJson(): JSONObject {
        return JSONObject().apply {
            put("responsive", true)
            put("maintainAspectRatio", false)
            put("animation", _hasAnimation)
            put("plugins", buildPluginsJson())
            put("scales", JSONObject().apply {
                put("x", JSONObject().apply {
                    put("display", _isXAxisVisible)
                    put("type", "linear")
                    put("position", "bottom")
                    put("grid", JSONObject().apply {
                        put("display", _isGridVisible)
                        put("color", chartdataset.colorToHex(gridcolor!!.tocolor()))
                    })
                    put("ticks", JSONObject().apply {
                        put("color", chartdataset.colorToHex(textcolor!!.tocolor()))
                    })
                })
                put("y", JSONObject().apply {
                    put("display", _isYAxisVisible)
                    put("beginAtZero", !_autoCalculateYAxis)
                    put("grid", JSONObject().apply {
                        put("display", _isGridVisible)
                        put("color", chartdataset.colorToHex(gridcolor!!.tocolor()))
                    })
                    put("ticks", JSONObject().apply {
                        put("color", chartdataset.colorToHex(textcolor!!.tocolor()))
                    })
                })
            })
        }
    }

    /**
     * Shared by every mode: legend, optional title and tooltip settings, all taken from the
     * control's own fields.
     */
    private fun buildPluginsJson(): JSONObject {
        return JSONObject().apply {
            put("legend", JSONObject().apply {
                put("display", _hasLegend)
                put("labels", JSONObject().apply {
                    put("color", chartdataset.colorToHex(legendcolor!!.tocolor()))
                    put("font", JSONObject().apply {
                        // The font family is written only when a legend font is set; the size is
                        // always written.
                        _LegendFont?.let { put("family", it.name.toString()) }
                        put("size", _LegendFontSize.toDouble())
                    })
                })
            })
            // The title block is written only for a non-empty title.
            if (!title.isempty()) {
                put("title", JSONObject().apply {
                    put("display", true); put("text", title.toString())
                    put("color", chartdataset.colorToHex(titlecolor!!.tocolor()))
                    put("font", JSONObject().apply {
                        _TitleFont?.let { put("family", it.name.toString()) }
                        put("size", _TitleFontSize.toDouble())
                    })
                })
            }
            put("tooltip", JSONObject().apply {
                // Switches every tooltip on or off; the page adds a filter that also hides
                // tooltips of datasets whose allowPopover is false.
                put("enabled", _allowPopover)
                put("backgroundColor", chartdataset.colorToHex(popoverbackgroundcolor!!.tocolor()))
                put("titleColor", chartdataset.colorToHex(popovertextcolor!!.tocolor()))
                put("bodyColor", chartdataset.colorToHex(popovertextcolor!!.tocolor()))
            })
        }
    }

    /**
     * The canvas fills a container that fills the body, with scrolling and zoom disabled, so with
     * responsive on and no fixed aspect ratio the chart follows the view's size.
     */
    private fun generateHtmlTemplate(): String {
        return """
            <!DOCTYPE html>
            <html>
                <head>
                    <meta charset="UTF-8">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                    <style>
                        * { margin: 0; padding: 0; box-sizing: border-box; }
                        html, body { width: 100%; height: 100%; overflow: hidden; }
                        .chart-container {
                            width: 100%;
                            height: 100%;
                            position: relative;
                        }
                        canvas { display: block; }
                    </style>
                </head>
                <body>
                    <div class="chart-container">
                        <canvas id="chart"></canvas>
                    </div>
                    <script>
                        ${getChartJsMinified()}
                    </script>
                </body>
            </html>
        """.trimIndent()
    }

    private fun getChartJsMinified(): String {
        // The whole library is read from a raw resource and inlined into the page each time the
        // template is generated, so the page needs no network access.
        return context.resources.openRawResource(R.raw.chart_umd_min_js_4_5_1).bufferedReader().use { it.readText() }
    }

    companion object {
        @JvmStatic
        fun _DebugInit(): Unit { var keep = 42 }

        /**
         * Casting an unrelated object throws illegalcastexception, and a null argument throws
         * nilobjectexception before any cast.
         */
        public operator fun invoke(tocast: Any?): mobilechart {
            if (tocast == null) { throw nilobjectexception() }
            // A variant is unwrapped and cast; a ClassCastException from that cast is reported as
            // illegalcastexception.
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as mobilechart
                    is mobilechart -> tocast
                    else -> throw illegalcastexception()
                }
            }
            catch (ex: NullPointerException) { throw nilobjectexception() }
            catch (ex: ClassCastException) { throw illegalcastexception() }
        }
    }

    /**
     * Creates the control from code without layout attributes.
     */
    constructor(context: Context) : this(context, null, 0)

    /**
     * Takes the context from mobileapplication.currentActivity() and wraps it in a
     * ContextThemeWrapper with a Material button style, so the view can be built without a context
     * argument.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button) 
}
