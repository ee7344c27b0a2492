/*
 * Shows a scrollable table whose rows each have a main text and a detail text, with an optional
 * picture on either side, backed by the ListValues array of tableData entries. Row methods read or
 * change an entry in ListValues, and the setters that affect drawing then call SyncData, which
 * asks the adapter to redraw and may resize the control. The adapter built by CreateAdapter
 * applies each row's colors, fonts, alignment and pictures every time a row is drawn. An optional
 * header view takes list position 0, so click, scroll and selection code converts between list
 * positions and row indices. Position, size, locks, visibility, focus and lifecycle hooks are
 * forwarded to the shared _MobileUIControl helper.
 */
package com.privora.android

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

/**
 * A [androidmobiletable] is a custom view that extends [ListView].
 * @param context The context of the view.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
 */
open class androidmobiletable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr), mobileuicontrol {

    /**
     * Init blocks and property initializers run in declaration order, so this block only installs
     * the click listener; the lambda reads fields such as _selectedrowindex when a tap happens, by
     * which time they are initialized.
     */
    init {
        this.setOnItemClickListener { adapterView, view, position, l ->
            var rowindex = position
            // The header occupies list position 0, so with a header, tapping the first data row
            // gives position 1 and row 0, and tapping the header itself gives -1.
            if (hasheader){ rowindex -= 1 }
            // Writes the backing field directly instead of going through selectedrowindex, so
            // there is no bounds check and no setSelection call, and a header tap stores -1.
            _selectedrowindex = xojonumber(rowindex, _integertype)
            // Fires on every tap, including a tap on the row that is already selected.
            if (this.selectionChangedMethod != null) { this.selectionChangedMethod?.invoke(this) }
        }
    }

    /**
     * The no-argument constructor wraps the current activity in a Material Components themed
     * context.
     */
    constructor() : this(
        ContextThemeWrapper(
            mobileapplication.currentActivity(),
            com.google.android.material.R.style.Theme_MaterialComponents
        ),
        null,
        com.google.android.material.R.style.Theme_MaterialComponents
    )

    companion object {
        // Accepts a variant, whose variantvalue is unwrapped and cast, or a table instance. Null
        // input gives nilobjectexception and any other type gives illegalcastexception, so callers
        // only ever see these two exceptions.
        operator fun invoke(tocast: Any?): androidmobiletable {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as androidmobiletable
                } else if (tocast is androidmobiletable) {
                    tocast
                } else {
                    throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }

    /**
     * Holds the geometry, lock, visibility, accessibility and event state that the overrides below
     * forward to.
     */
    private val uiControl = _MobileUIControl(this)

    override fun _CallOpeningEvent() {
        uiControl._CallOpeningMethod()
    }

    override fun _setName(s: xojostring) {
        uiControl._setName(s)
    }

    /**
     * Read-only for callers; the value comes from uiControl and is set through _setName.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = ""()
        get() {
            return uiControl.name
        }

    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() {
            return uiControl.left
        }
        set(value: xojonumber) {
            uiControl.left = value
        }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() {
            return uiControl.top
        }
        set(value: xojonumber) {
            uiControl.top = value
        }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() {
            return uiControl.width
        }
        set(value: xojonumber) {
            uiControl.width = value
            // Changing the width builds a new adapter over the same ListValues and installs it, so
            // every row is drawn again.
            CreateAdapter()
        }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() {
            return uiControl.height
        }
        set(value: xojonumber) {
            uiControl.height = value
        }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() {
            return uiControl.lockleft
        }
        set(value: Boolean) {
            uiControl.lockleft = value
        }
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() {
            return uiControl.lockright
        }
        set(value: Boolean) {
            uiControl.lockright = value
        }
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() {
            return uiControl.locktop
        }
        set(value: Boolean) {
            uiControl.locktop = value
        }
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() {
            return uiControl.lockbottom
        }
        set(value: Boolean) {
            uiControl.lockbottom = value
        }
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() {
            return uiControl.enabled
        }
        /**
         * Renames the JVM setter so this property's setter does not clash with
         * View.setEnabled(boolean).
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_") set(value: Boolean) {
            uiControl.enabled = value
        }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() {
            return uiControl.visible
        }
        set(value: Boolean) {
            uiControl.visible = value
        }
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() {
            return uiControl.accessibilityhint
        }
        set(value: xojostring) {
            uiControl.accessibilityhint = value
        }
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() {
            return uiControl.accessibilitylabel
        }
        set(value: xojostring) {
            uiControl.accessibilitylabel = value
        }

    /**
     * The parent [mobileuicontrol] of this control.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent : mobileuicontrol? = null

    /**
     * Requires refreshing the control.
     */
    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() {
        uiControl.refresh()
    }

    /**
     * Sets the focus on the control.
     */
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {
        uiControl.setfocus()
    }

    /**
     * Clears the focus on the control.
     */
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() {
        uiControl.clearfocus()
    }

    override fun _ApplyPositioning() {
        uiControl._ApplyPositioning()
    }

    // Public Events

    override fun hook_opening(opening: (self: mobilecontrol) -> kotlin.Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (self: mobilecontrol) -> kotlin.Unit) {
        uiControl.hook_closing(closing)
    }

    // androidmobiletable

    private fun CreateAdapter(){
        // Passes ListValues itself as the adapter's backing list, so edits to ListValues appear
        // once notifyDataSetChanged is called.
        Adapter = object : ArrayAdapter<tableData>(
            context,
            R.layout.mobiletable_row,
            R.id.mobiletable_rowtext,
            ListValues
        ) {
            // Views may be recycled through convertView, so every attribute set here is set on
            // both branches; otherwise a recycled row would keep the previous row's visibility,
            // colors or picture.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // ListView removes header positions before calling its adapter, so position here
                // is already a row index in ListValues.
                val listRow = ListValues.get(position)
                // The base call inflates or reuses the row and fills the text view from the row
                // object's toString, which the next lines overwrite.
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<View>(R.id.mobiletable_rowtext) as TextView
                val detailView = view.findViewById<View>(R.id.mobiletable_detailtext) as TextView
                textView.setText(listRow.text)
                detailView.setText(listRow.detail)
                textView.gravity = listRow.textAlignment.gravity
                // An empty text collapses its view with GONE so a detail-only row takes no space
                // for the main line.
                if (listRow.text == "") {
                    textView.visibility = View.GONE
                } else {
                    textView.visibility = View.VISIBLE
                }
                if (listRow.detail == "") {
                    detailView.visibility = View.GONE
                } else {
                    detailView.visibility = View.VISIBLE
                }
                // The else branch resets recycled rows to the clear color rather than leaving a
                // previous row's background.
                if (listRow.backgroundColor != Int.clear) {
                    view.setBackgroundColor(listRow.backgroundColor)
                } else {
                    view.setBackgroundColor(Int.clear)
                }
                var rowColor = listRow.textColor
                // Only the exact default black is swapped for white in dark mode; any other chosen
                // color is drawn as it is.
                if (rowColor == Int.black  && Int.isdarkmode()) {
                    rowColor = Int.white
                }
                textView.setTextColor(rowColor)
                // A null rowtextfont falls back to a 14-point system font.
                var textFont = this@androidmobiletable._TextFont
                if (textFont == null) {
                    textFont = font.systemfont(14())
                }
                if (listRow.bold) {
                    // Bold works on a duplicate, so the shared row font stays regular for the
                    // other rows.
                    textFont = textFont!!._DupAsBold()
                }
                textView.typeface = textFont!!._mFont
                // The font size is applied in density-independent units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFont.size.toDouble().toFloat())
                rowColor = listRow.detailColor
                if (rowColor == Int.black && Int.isdarkmode()) {
                    rowColor = Int.white
                }
                detailView.setTextColor(rowColor)
                // Same fallback for the detail line, using the small system font size; the row's
                // bold flag also makes the detail bold.
                var detailFont = this@androidmobiletable._DetailFont
                if (detailFont == null) {
                    detailFont = font.systemfont(font.smallsystemfontsize())
                }
                if (listRow.bold){
                    detailFont = detailFont!!._DupAsBold()
                }

                detailView.typeface = detailFont!!._mFont
                detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, detailFont.size.toDouble().toFloat())

                // This is all for the images on either side of the rows

                val imageViewL = view.findViewById<View>(R.id.mobiletable_image_left) as ImageView
                // Margins are scaled by this density factor; for example a margin of 5 with a
                // factor of 2.0 gives 10 pixels on every side. The margin is truncated to an
                // integer before scaling, so 5.7 becomes 5.
                val dsd = mobileapplication._DisplayScaledDensity()
                // Clearing the drawable keeps a recycled row from showing another row's picture;
                // its margins are left as they were.
                if (listRow.rowPicLeft == null) { imageViewL.setImageDrawable(null) }
                else {
                    (imageViewL.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                        (listRow.rowPicMarginLeft.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginLeft.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginLeft.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginLeft.toInt() * dsd).roundToInt()
                    )
                    imageViewL.setImageDrawable(listRow.rowPicLeft!!.getDrawable)
                }
                val imageViewR = view.findViewById<View>(R.id.mobiletable_image_right) as ImageView
                // The right picture follows the same rules with its own margin value.
                if (listRow.rowPicRight == null) { imageViewR.setImageDrawable(null) }
                else {
                    (imageViewR.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                        (listRow.rowPicMarginRight.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginRight.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginRight.toInt() * dsd).roundToInt(),
                        (listRow.rowPicMarginRight.toInt() * dsd).roundToInt()
                    )
                    imageViewR.setImageDrawable(listRow.rowPicRight!!.getDrawable)
                }

                return view
            }
        }
        // Installs the new adapter on the list.
        setAdapter(Adapter)
    }

    /**
     * Null until the constructor's init block calls CreateAdapter; SyncData relies on that having
     * happened.
     */
    var Adapter: ArrayAdapter<tableData>? = null

    // Public Properties

    // The initial value is not used by this control.
    open var initialvalue: xojostring
        get() = ""()
    set(value) {}

    /**
     * Holds the per-row state read by getView. Colors default to black text on a clear background,
     * and both picture margins default to 5. tag and celltag are caller data and are never drawn.
     */
    inner class tableData(
        var text: String = "",
        var detail: String = "",
        var bold: Boolean = false,
        var textColor: Int = Int.black,
        var detailColor: Int = Int.black,
        var backgroundColor: Int = Int.clear,
        var tag: xojovariant = xojovariant(),
        var celltag: xojovariant = xojovariant(),
        var textAlignment: alignments = alignments.left,
        var rowPicLeft: picture? = null,
        var rowPicRight: picture? = null,
        var rowPicMarginLeft: xojonumber = 5(),
        var rowPicMarginRight: xojonumber = 5(),
    )

    /**
     * Index in this array equals the row index used by every row method; the header is never
     * stored here.
     */
    var ListValues = xojoarray<tableData>()

    /**
     * Must stay below the ListValues declaration because CreateAdapter hands that array to the
     * adapter. In dark mode the separator becomes a light gray line one pixel high.
     */
    init {
        CreateAdapter()
        if (Int.isdarkmode()) {
            divider = ColorDrawable(Int.lightgray)
            dividerHeight = 1
        }
        setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // firstVisibleItem counts the header when one is shown, so it is shifted back to a
                // row index; a visible header counts as row 0.
                _lastscrollposition = xojonumber(if (hasheader) maxOf(0, firstVisibleItem - 1) else firstVisibleItem, _integertype)
            }
        })
    }

    /**
     * Inflated without being attached; it only becomes part of the list when hasheader is set to
     * true.
     */
    var HeaderView: View = mobileapplication
        .currentActivity()
        .layoutInflater.inflate(
            R.layout.mobiletable_header, this, false
        )

    private var _hasheader = false

    /**
     * HeaderAdded keeps repeated true assignments from adding the header twice. Toggling this
     * changes how row indices map to list positions in the click, scroll and selection code.
     */
    @XojoIntrospection(OrigName = "HasHeader", OrigType = "Boolean")
    open var hasheader: Boolean
        get() { return _hasheader }

        set(value) {
            _hasheader = value
            if (value) {
                if (!HeaderAdded) {
                    addHeaderView(HeaderView)
                    HeaderAdded = true
                }
            } else {
                removeHeaderView(HeaderView)
                HeaderAdded = false
            }
        }

    private var HeaderAdded = false

    var _header: xojostring = ""()

    @XojoIntrospection(OrigName = "Header", OrigType = "String")
    open var header: xojostring
        get() { return _header }
        set(value) {
            _header = value
            // Fails with a null error if the header layout has no view with the header id.
            val text = HeaderView.findViewById<TextView>(R.id.header)!!
            text.setText(value.toString())
        }

    /**
     * The initial font is not applied to the header view until headerfont is assigned.
     */
    private var _headerFont: font? = font.systemfont(16.0())

    @XojoIntrospection(OrigName = "HeaderFont", OrigType = "Font")
    open var headerfont: font?
        get() { return _headerFont }
        set(value) {
            // When null is assigned, the stored value stays null and the size comes from a
            // 16-point bold system font. Only the size is applied to the header text, not the
            // typeface.
            var f = value
            if (f == null) {
                f = font.boldsystemfont(16.0())
            }
            _headerFont = value
            val text = HeaderView.findViewById<TextView>(R.id.header)!!
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, f!!.size.toDouble().toFloat())
        }

    private var _separatorColor = colorgroup(Int.black)

    @XojoIntrospection(OrigName = "SeparatorColor", OrigType = "ColorGroup")
    open var separatorcolor: colorgroup
        get() { return _separatorColor}
        set(value) {
            _separatorColor = value
            // ListView takes the divider height from the new drawable, so the chosen thickness is
            // applied again afterwards.
            divider = ColorDrawable(_separatorColor.tocolor())
            dividerHeight = separatorthickness.toInt()
        }

    /**
     * Counts data rows only; the header is not included.
     */
    @XojoIntrospection(OrigName = "RowCount", OrigType = "Integer")
    open val rowcount: xojonumber
        get() { return xojonumber(ListValues.size, _integertype) }

    @XojoIntrospection(OrigName = "LastRowIndex", OrigType = "Integer")
    open val lastrowindex: xojonumber
        get() { return xojonumber(ListValues.size - 1, _integertype) }

    /**
     * Starts at -1 and changes only when a row is added, not when rows are removed.
     */
    var _lastaddedrowindex: xojonumber = -(1())
    /**
     * Starts at -1 and is updated by the scroll listener to the first visible row.
     */
    var _lastscrollposition: xojonumber = -(1())

    @XojoIntrospection(OrigName = "SeparatorThickness", OrigType = "Integer")
    open var separatorthickness: xojonumber = 1()
        set(value) {
            field = value
            dividerHeight = separatorthickness.toInt()
        }

    @XojoIntrospection(OrigName = "LastAddedRowIndex", OrigType = "Integer")
    open val lastaddedrowindex: xojonumber
        get() { return _lastaddedrowindex}

    /**
     * Setting converts the row to a list position, so with a header row 2 scrolls to position 3.
     * The getter returns the last first-visible row that the scroll listener saw, so a read
     * straight after setting can still show the old value.
     */
    @XojoIntrospection(OrigName = "ScrollPosition", OrigType = "Integer")
    open var scrollposition: xojonumber
        get() { return _lastscrollposition}
        set(value) { smoothScrollToPosition(if (hasheader) value.toInt() + 1 else value.toInt()) }

    /**
     * A null value makes getView fall back to a system font; the setter redraws through SyncData.
     */
    private var _TextFont: font? = font.systemfont(14.0())
    @XojoIntrospection(OrigName = "RowTextFont", OrigType = "Font")
    open var rowtextfont: font?
        get() { return _TextFont}
        set(value) {
            _TextFont = value
            SyncData()
        }

    private var _DetailFont: font? = font.systemfont(font.smallsystemfontsize())
    @XojoIntrospection(OrigName = "RowDetailFont", OrigType = "Font")
    open var rowdetailfont: font?
        get() { return _DetailFont}
        set(value) {
            _DetailFont = value
            SyncData()
        }

    private var _selectedrowindex: xojonumber = -(1())
    @XojoIntrospection(OrigName = "SelectedRowIndex", OrigType = "Integer")
    open var selectedrowindex: xojonumber
        get() { return _selectedrowindex}
        set(value) {
            // Any negative value only stores -1. An index past the last row throws, and otherwise
            // the list is moved to that row, shifted by one when a header is shown. For example,
            // row 0 with a header calls setSelection(1).
            val rowInt = value.toInt()
            if (rowInt < 0) {
                _selectedrowindex = -(1())
            } else if (rowInt > ListValues.size - 1) {
                throw outofboundsexception()
            } else {
                setSelection(if (hasheader) rowInt + 1 else rowInt)
                _selectedrowindex = value
            }
            // Runs after both the clearing and the selecting paths, even when the value did not
            // change.
            if (this.selectionChangedMethod != null) { this.selectionChangedMethod?.invoke(this) }
        }

    @XojoIntrospection(OrigName = "SelectedRowText", OrigType = "String")
    open var selectedrowtext: xojostring
        get() {
            // Returns an empty string when nothing is selected or the table is empty.
            return if (selectedrowindex >= 0() && rowcount > 0()) {
                rowtextat(_selectedrowindex)
            } else {
                ""()
            }
        }
        set(value) {
            rowtextat(_selectedrowindex, value)
        }

    /**
     * Holds one handler; each call to hook_selectionchanged replaces the previous one.
     */
    private var selectionChangedMethod: ((androidmobiletable) -> kotlin.Unit)? = null

    // Methods

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        // Returns the view itself.
        return this
    }


    /**
     * Each entry carries an Android horizontal gravity that getView applies to the row text.
     */
    enum class alignments(val gravity: Int) {
        left(Gravity.START),
        center(Gravity.CENTER_HORIZONTAL),
        right(Gravity.END),
        justified(Gravity.FILL_HORIZONTAL),
        natural(Gravity.NO_GRAVITY);

        companion object {
            private val map = alignments.entries.associateBy(alignments::gravity)
            /**
             * Looks up an entry by its gravity value, not by its position in the enum, and throws
             * IllegalArgumentException when no entry matches.
             */
            operator fun invoke(value: xojonumber) = map[value.toInt()] ?: throw IllegalArgumentException()
        }
    }

    @XojoIntrospection(OrigName = "AddRow")
    open fun addrow(item: xojostring, detail: xojostring = ""()) {
        // Appends at the end; on an empty table the new row gets index 0, which becomes
        // lastaddedrowindex.
        ListValues.add(tableData(item.toString(),detail.toString()))
        _lastaddedrowindex = xojonumber(ListValues.size - 1, _integertype)
        SyncData()
    }

    @XojoIntrospection(OrigName = "AddRowAt")
    open fun addrowat(row: xojonumber, item: xojostring, detail: xojostring = ""()) {
        try {
            val rowInt = row.toInt()
            // Valid indices run from 0 to the current row count, where the count itself appends;
            // later rows shift down by one. _selectedrowindex is left unchanged.
            ListValues.add(rowInt, tableData(item.toString(),detail.toString()))
            _lastaddedrowindex = xojonumber(rowInt, _integertype)
            SyncData()
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailTagAt", OrigType = "Variant")
    open fun rowdetailtagat(row: xojonumber): xojovariant {
        return try {
            // Reads the celltag slot, which is separate from the row tag read by rowtagat.
            ListValues.get(row.toInt()).celltag
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailTagAt")
    open fun rowdetailtagat(row: xojonumber, value: xojovariant?) {
        try {
            // No redraw is requested because tags are not drawn.
            ListValues.get(row.toInt()).celltag = value!!
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailAt", OrigType = "String")
    open fun rowdetailat(row: xojonumber): xojostring {
        return try {
            xojostring(ListValues.get(row.toInt()).detail)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailAt")
    open fun rowdetailat(row: xojonumber, value: xojostring) {
        try {
            // Setting an empty detail hides the detail line on the next redraw.
            ListValues.get(row.toInt()).detail = (value).toString()
            SyncData()
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowPictureAt", OrigType = "Picture")
    open fun rowpictureat(row: xojonumber, onRight: Boolean = false): picture? {
        return try {
            // onRight picks the right-hand picture; otherwise the left-hand picture is returned.
            if (onRight) {
                ListValues.get(row.toInt()).rowPicRight
            } else {
                ListValues.get(row.toInt()).rowPicLeft
            }
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowPictureAt")
    open fun rowpictureat(row: xojonumber, onRight: Boolean, marginSize: xojonumber, pic: picture?) {
        try {
            // Stores the picture and its margin for the chosen side only; assigning null removes
            // that side's picture on redraw.
            if (onRight) {
                ListValues.get(row.toInt()).rowPicRight = pic
                ListValues.get(row.toInt()).rowPicMarginRight = marginSize
            } else {
                ListValues.get(row.toInt()).rowPicLeft = pic
                ListValues.get(row.toInt()).rowPicMarginLeft = marginSize
            }
            SyncData()
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * Uses the default margin of 5.
     */
    fun rowpictureat(row: xojonumber, onRight: Boolean, pic: picture?){
        rowpictureat(row, onRight, 5(), pic)
    }

    /**
     * Places the picture on the left with the default margin.
     */
    fun rowpictureat(row: xojonumber, pic: picture?){
        rowpictureat(row, false, pic)
    }

    @XojoIntrospection(OrigName = "RowTextAlignmentAt", OrigType = "Alignments")
    open fun rowtextalignmentat(row: xojonumber): alignments? {
        return try {
            ListValues.get(row.toInt()).textAlignment
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTextAlignmentAt")
    open fun rowtextalignmentat(row: xojonumber, value: alignments?) {
        // A null alignment is rejected before the row index is checked.
        if (value == null) throw nilobjectexception()
        try {
            ListValues.get(row.toInt()).textAlignment = value
            SyncData()
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTextAt", OrigType = "String")
    open fun rowtextat(row: xojonumber): xojostring {
        return try {
            xojostring(ListValues.get(row.toInt()).text)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTextAt")
    open fun rowtextat(row: xojonumber, value: xojostring) {
        try {
            // Setting an empty text hides the main text line on the next redraw.
            ListValues.get(row.toInt()).text = (value).toString()
            SyncData()
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    /**
     * Redraws every row. When lockbottom is set and a parent exists, the height is set so the
     * bottom edge meets the parent's; for example, a parent height of 800 and a top of 100 give a
     * height of 700.
     */
    private fun SyncData() {
        Adapter!!.notifyDataSetChanged()
        if (this.parent != null) {
            if (lockbottom) {
                val newHeight = (parent!!.height - top)
                height = newHeight
            }
        }
    }

    @XojoIntrospection(OrigName = "RemoveAllRows")
    open fun removeallrows() {
        // Clear the list and re-sync
        ListValues.clear()
        SyncData()
    }

    @XojoIntrospection(OrigName = "RemoveRowAt")
    open fun removerowat(row: xojonumber) {
        try {
            // The row is removed before the selection is checked, so an invalid index throws
            // without touching the selection.
            ListValues.removeAt(row.toInt())
            // Removing the selected row or any row above it clears the selection to -1; with row 3
            // selected, removing row 1 clears it, while removing row 5 keeps 3. No
            // selection-changed handler is called.
            if (row <= _selectedrowindex) {_selectedrowindex = -(1())}
            SyncData()
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowBoldAt", OrigType = "Boolean")
    open fun rowboldat(row: xojonumber): Boolean {
        return try {
            ListValues.get(row.toInt()).bold
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowBoldAt")
    open fun rowboldat(row: xojonumber, value: Boolean) {
        try {
            // The bold flag makes both the text and the detail bold when the row is drawn.
            ListValues.get(row.toInt()).bold = value
            SyncData()
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowBackgroundColorAt", OrigType = "Color")
    open fun rowbackgroundcolorat(row: xojonumber): Int {
        return try {
            ListValues.get(row.toInt()).backgroundColor
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowBackgroundColorAt")
    open fun rowbackgroundcolorat(row: xojonumber, value: Int) {
        try {
            // The clear color stands for no background, and recycled rows are reset to it.
            ListValues.get(row.toInt()).backgroundColor = value
            SyncData()
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTextColorAt", OrigType = "Color")
    open fun rowtextcolorat(row: xojonumber): Int {
        return try {
            ListValues.get(row.toInt()).textColor
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTextColorAt")
    open fun rowtextcolorat(row: xojonumber, value: Int) {
        try {
            // Exact black text is drawn white in dark mode; other colors are drawn as given.
            ListValues.get(row.toInt()).textColor = value
            SyncData()
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailColorAt", OrigType = "Color")
    open fun rowdetailcolorat(row: xojonumber): Int {
        return try {
            ListValues.get(row.toInt()).detailColor
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowDetailColorAt")
    open fun rowdetailcolorat(row: xojonumber, value: Int) {
        try {
            // The same dark mode swap from black to white applies to the detail color.
            ListValues.get(row.toInt()).detailColor = value
            SyncData()
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTagAt", OrigType = "Variant")
    open fun rowtagat(row: xojonumber): xojovariant {
        return try {
            ListValues.get(row.toInt()).tag
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "RowTagAt")
    open fun rowtagat(row: xojonumber, value: xojovariant?) {
        try {
            // No redraw is requested because the tag is not drawn.
            ListValues.get(row.toInt()).tag = value!!
        } catch(e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    // EVENT: SelectionChanged

    open fun hook_selectionchanged(selectionchanged: (self: androidmobiletable) -> kotlin.Unit){
        // The handler is called on taps and on assignments to selectedrowindex, with this table as
        // its argument.
        selectionChangedMethod = selectionchanged
    }


}
