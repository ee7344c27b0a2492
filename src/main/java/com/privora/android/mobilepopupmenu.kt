/*
 * A dropdown picker built on a Material text-input layout, with a read-only autocomplete field as
 * its input. Rows live in _items, and each add or remove calls _LoadItems. _LoadItems rebuilds the
 * dropdown adapter over a copy of the rows and redisplays the selected row's text and icon in the
 * field. Tapping a row assigns selectedrowindex and then calls the hooked selection callback. Rows
 * whose trimmed text is "-" become separators: they are drawn as dividers and skipped by
 * selection. Common control properties are forwarded to a _MobileUIControl created in init.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.divider.MaterialDivider
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

/**
 * The inflation constructor only gets a dropdown field when the layout supplies a
 * MaterialAutoCompleteTextView child, which addView then adopts. The no-argument constructor
 * creates the field itself.
 */
open class mobilepopupmenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.textInputStyle): com.google.android.material.textfield.TextInputLayout(context, attrs, defStyleAttr), mobileuicontrol {
	/**
	 * Assigned once, by addView. Reading it before any autocomplete child has been added throws,
	 * which is why the methods that build adapters or icons check _autoCompleteInitialized first.
	 */
	private lateinit var _autoCompleteTextView: MaterialAutoCompleteTextView
	private var _autoCompleteInitialized: Boolean = false
	/**
	 * The adapter gets a snapshot of this list, so edits only appear in the dropdown after
	 * _LoadItems runs.
	 */
	private var _items = ArrayList<mobilemenuitem>()
	private var _selectionChanging: Boolean = false

	/**
	 * The init block runs before this body, so _items and uiControl already exist when addView
	 * configures the field and loads rows.
	 */
	constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu), null, com.google.android.material.R.attr.textInputStyle) {
		_CreateMaterialAutoCompleteTextView()
	}
	fun invoke(): mobilepopupmenu {
		return this
	}
	// The first MaterialAutoCompleteTextView added becomes the dropdown field
	override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
		if (child is MaterialAutoCompleteTextView && !_autoCompleteInitialized) {
			_autoCompleteInitialized = true
			super.addView(child, index, params)
			_autoCompleteTextView = child
			_ConfigureMaterialAutoCompleteTextView()
		} else {
			super.addView(child, index, params)
		}
	}
	/**
	 * Adds the field through addView so the override adopts and configures it. The guard stops a
	 * second field from being created.
	 */
	private fun _CreateMaterialAutoCompleteTextView() {
		if (_autoCompleteInitialized) {
			return
		}
		val actv = MaterialAutoCompleteTextView(context)
		actv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		addView(actv)
	}
	private fun _ConfigureMaterialAutoCompleteTextView() {
		val actv = _autoCompleteTextView
		// TYPE_NULL together with a null key listener makes the field unable to take typed text,
		// so it only works as a dropdown trigger.
		actv.inputType = InputType.TYPE_NULL
		actv.keyListener = null
		actv.isCursorVisible = false
		actv.setPadding(actv.paddingLeft, 0, actv.paddingRight, 0)
		actv.ellipsize = TextUtils.TruncateAt.END
		actv.maxLines = 1
		actv.isSingleLine = true
		// Separator taps are ignored. Otherwise the selectedrowindex setter shows the row's text
		// and icon, and only then is the callback invoked. The callback gets null if the position
		// falls outside _items.
		_autoCompleteTextView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
			if (position >= 0 && position < _items.size && _items[position].isSeparator) {
				return@OnItemClickListener
			}
			_selectionChanging = true
			selectedrowindex = xojonumber(position, get_integertype())
			_selectionChanging = false
			val item = if (position >= 0 && position < _items.size) _items[position] else null
			if (selectionChangedMethod != null) {
				selectionChangedMethod?.invoke(this, item)
			}
		}
		endIconMode = com.google.android.material.textfield.TextInputLayout.END_ICON_DROPDOWN_MENU
		// Shows any rows added before the field existed.
		_LoadItems()
	}
	private fun _InitItems() {
		_items = ArrayList<mobilemenuitem>()
	}
	override fun _CallOpeningEvent() {
		uiControl._CallOpeningMethod()
	}
	override fun _setName(s: xojostring) {
		uiControl._setName(s)
	}
	/**
	 * Set in init. Every common control property and method declared below forwards to it.
	 */
	private val uiControl: _MobileUIControl
	@XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
	override var name: xojostring = com.privora.android.invoke("")
		get() = uiControl.name
	@XojoIntrospection(OrigName="Left", OrigType="Integer")
	override var left: xojonumber
		get() = uiControl.left
		set(value) {
		uiControl.left = value
	}
	@XojoIntrospection(OrigName="Top", OrigType="Integer")
	override var top: xojonumber
		get() = uiControl.top
		set(value) {
		uiControl.top = value
	}
	@XojoIntrospection(OrigName="Width", OrigType="Integer")
	override var width: xojonumber
		get() = uiControl.width
		set(value) {
		uiControl.width = value
	}
	@XojoIntrospection(OrigName="Height", OrigType="Integer")
	override var height: xojonumber
		get() = uiControl.height
		set(value) {
		uiControl.height = value
	}
	@XojoIntrospection(OrigName="LockLeft", OrigType="Boolean")
	override var lockleft: Boolean
		get() = uiControl.lockleft
		set(value) {
		uiControl.lockleft = value
	}
	@XojoIntrospection(OrigName="LockRight", OrigType="Boolean")
	override var lockright: Boolean
		get() = uiControl.lockright
		set(value) {
		uiControl.lockright = value
	}
	@XojoIntrospection(OrigName="LockTop", OrigType="Boolean")
	override var locktop: Boolean
		get() = uiControl.locktop
		set(value) {
		uiControl.locktop = value
	}
	@XojoIntrospection(OrigName="LockBottom", OrigType="Boolean")
	override var lockbottom: Boolean
		get() = uiControl.lockbottom
		set(value) {
		uiControl.lockbottom = value
	}
	@XojoIntrospection(OrigName="Enabled", OrigType="Boolean")
	override var enabled: Boolean
		get() = uiControl.enabled
		// Renamed so it does not clash with View.setEnabled(boolean)
		@Suppress("INAPPLICABLE_JVM_NAME")
		@JvmName("SetEnabled_")
		set(value) {
		uiControl.enabled = value
	}
	@XojoIntrospection(OrigName="Visible", OrigType="Boolean")
	override var visible: Boolean
		get() = uiControl.visible
		set(value) {
		uiControl.visible = value
	}
	@XojoIntrospection(OrigName="AccessibilityHint", OrigType="String")
	override var accessibilityhint: xojostring
		get() = uiControl.accessibilityhint
		set(value) {
		uiControl.accessibilityhint = value
	}
	@XojoIntrospection(OrigName="AccessibilityLabel", OrigType="String")
	override var accessibilitylabel: xojostring
		get() = uiControl.accessibilitylabel
		set(value) {
		uiControl.accessibilitylabel = value
	}
	@XojoIntrospection(OrigName="Parent", OrigType="MobileUIControl")
	override var parent: mobileuicontrol? = null
	@XojoIntrospection(OrigName="Refresh")
	override fun refresh() {
		uiControl.refresh()
	}
	@XojoIntrospection(OrigName="SetFocus")
	override fun setfocus() {
		uiControl.setfocus()
	}
	@XojoIntrospection(OrigName="ClearFocus")
	override fun clearfocus() {
		uiControl.clearfocus()
	}
	override fun _ApplyPositioning() {
		uiControl._ApplyPositioning()
	}
	override fun hook_opening(opening: (mobilecontrol) -> Unit) {
		uiControl.hook_opening(opening)
	}
	override fun hook_closing(closing: (mobilecontrol) -> Unit) {
		uiControl.hook_closing(closing)
	}
	/**
	 * Runs before the property initializers declared further down (such as _TextFont and
	 * selectedrowindex's start value), but after _items' own initializer.
	 */
	init {
		_InitItems()
		uiControl = _MobileUIControl(this)
	}
	/**
	 * Always reads as empty, and assignments are discarded.
	 */
	open var initialvalue: xojostring
		get() {
			return com.privora.android.invoke("")
		}
		set(value) {
		}
	
	/**
	 * -1 means nothing has been added since creation or the last removal.
	 */
	private var _LastAddedRowIndex = com.privora.android.invoke(1).unaryMinus()
	@XojoIntrospection(OrigName="LastAddedRowIndex", OrigType="Integer", CanWrite=false)
	open val lastaddedrowindex: xojonumber
		get() {
			return _LastAddedRowIndex
		}
	
	@XojoIntrospection(OrigName="LastRowIndex", OrigType="Integer", CanWrite=false)
	open val lastrowindex: xojonumber
		get() {
			// Derived from rowcount, so an empty menu reports -1.
			return rowcount.minus(com.privora.android.invoke(1))
		}
	
	@XojoIntrospection(OrigName="RowCount", OrigType="Integer", CanWrite=false)
	open val rowcount: xojonumber
		get() {
			return xojonumber(_items.size, get_integertype())
		}
	
	@XojoIntrospection(OrigName="SelectedRowIndex", OrigType="Integer")
	open var selectedrowindex: xojonumber = com.privora.android.invoke(1).unaryMinus()
		set(rowIndex) {
			if (rowIndex.compareTo(rowcount) > 0) {
				throw outofboundsexception()
			}
			val requested = (if (rowIndex.compareTo(com.privora.android.invoke(0)) < 0) 0 else rowIndex.toInt())
			val resolved = _NextSelectableIndex(requested)
			field = xojonumber((if (resolved >= 0) resolved else requested), get_integertype())
			if (_autoCompleteInitialized && _items.isNotEmpty() && field.toInt() < _items.size && !_items[field.toInt()].isSeparator) {
				// Passing false as the filter flag keeps setText from running the adapter filter.
				_autoCompleteTextView.setText(_items[field.toInt()].text.toString(), false)
				_UpdateFieldIcon(field.toInt())
			}
		}
	
	private var selectionChangedMethod: (((mobilepopupmenu, mobilemenuitem?) -> Unit))? = null
	@XojoIntrospection(OrigName="SelectedRowText", OrigType="String", CanWrite=false)
	open val selectedrowtext: xojostring
		get() {
			// Empty unless the stored index lies in [0, rowcount).
			return if (selectedrowindex.compareTo(com.privora.android.invoke(0)) >= 0 && rowcount.compareTo(com.privora.android.invoke(0)) > 0 && selectedrowindex.compareTo(rowcount) < 0) rowtextat(selectedrowindex) else com.privora.android.invoke("")
		}
	
	private var _TextFont: font? = font.systemfont(font.systemfontsize())
	/**
	 * Each row reuses the platform's simple_list_item_1 layout. The adapter reads
	 * _autoCompleteTextView when constructed, so it can only be built after the field exists.
	 */
	private inner class _MenuItemAdapter(private val entries: List<mobilemenuitem>) : ArrayAdapter<mobilemenuitem>(this@mobilepopupmenu.context, android.R.layout.simple_list_item_1, entries) {
		// Captured once per adapter, so every non-destructive row can be reset to these colors
		// even after a recycled view was painted red.
		private val _defaultTextColors: ColorStateList = this@mobilepopupmenu._autoCompleteTextView.textColors
		private var TYPE_ROW = 0
		private val TYPE_SEPARATOR = 1
		// When any row has an icon, icon-less rows get a blank placeholder of the same size so all
		// row text lines up.
		private val _hasIcons = entries.any { !it.isSeparator && it.icon != null }
		// Returns every entry unfiltered so the dropdown always lists all rows
		private val _passThroughFilter: Filter = object : Filter() {
			override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
				val results = Filter.FilterResults()
				results.values = entries
				results.count = entries.size
				return results
			}
			override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
				notifyDataSetChanged()
			}
		}
		// Two view types let the list recycle dividers only for separators and text views only for
		// rows, which the convertView cast in getView relies on.
		override fun getViewTypeCount(): Int = 2
		override fun getItemViewType(position: Int): Int {
			return if (entries[position].isSeparator) TYPE_SEPARATOR else TYPE_ROW
		}
		// Returning false makes the list ask isEnabled per row, so separators and disabled rows
		// cannot be clicked.
		override fun areAllItemsEnabled(): Boolean = false
		override fun isEnabled(position: Int): Boolean {
			val item = entries[position]
			return !item.isSeparator && item.enabled
		}
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val item = entries[position]
			if (item.isSeparator) {
				val divider = convertView as? MaterialDivider
				// The activity's theme, since the field's style overlay demands a text appearance a divider lacks.
				return divider ?: _CreateSeparatorView(mobileapplication.currentActivity())
			}
			// The superclass inflates or recycles the row view. Every attribute set below is
			// reassigned on each call because recycled views keep earlier values.
			val view = super<ArrayAdapter>.getView(position, convertView, parent)
			if (view is TextView) {
				view.text = item.text.toString()
				view.ellipsize = TextUtils.TruncateAt.END
				view.maxLines = 1
				view.isSingleLine = true
				// -0x10000 is the ARGB value 0xFFFF0000, opaque red, for destructive rows.
				if (item.destructive) view.setTextColor(-0x10000) else view.setTextColor(_defaultTextColors)
				// Rows pick up a font change the next time they are bound.
				this@mobilepopupmenu._TextFont?.let { view.typeface = it._mFont }
				view.compoundDrawablePadding = if (_hasIcons) _Dp(16) else 0
				view.setCompoundDrawablesRelative(_IconDrawableFor(item, _hasIcons), null, null, null)
				view.isEnabled = item.enabled
				view.alpha = if (item.enabled) 1f else 0.38f
			}
			return view
		}
		private fun _CreateSeparatorView(ctx: Context): MaterialDivider {
			val divider = MaterialDivider(ctx)
			divider.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			return divider
		}
		override fun getFilter(): Filter = _passThroughFilter
	}
	/**
	 * Replaces any earlier callback; only one is kept.
	 */
	open fun hook_selectionchanged(selectionChanged: (mobilepopupmenu, mobilemenuitem?) -> Unit) {
		selectionChangedMethod = selectionChanged
	}

	/**
	 * The displayed row comes from selectedrowindex clamped into range and moved off separators,
	 * but the stored index is not changed. With selectedrowindex -1 and rows [A, B], A is shown
	 * while the index stays -1. If every row is a separator, idx is -1 and the field text and icon
	 * are cleared.
	 */
	private fun _LoadItems() {
		if (!_autoCompleteInitialized) return
		_autoCompleteTextView.setAdapter(_MenuItemAdapter(_items.toList()))
		if (_items.isNotEmpty()) {
			val idx = _NextSelectableIndex(selectedrowindex.toInt().coerceIn(0, _items.size - 1))
			if (idx >= 0) _autoCompleteTextView.setText(_items[idx].text.toString(), false)
			else _autoCompleteTextView.setText("", false)
			_UpdateFieldIcon(idx)
		} else {
			_autoCompleteTextView.setText("", false)
			_UpdateFieldIcon(-1)
		}
	}
	// First non-separator at or after from, else the last one before it; -1 if none
	private fun _NextSelectableIndex(from: Int): Int {
		if (_items.isEmpty()) return -1
		for (i in from.coerceAtLeast(0) until _items.size) if (!_items[i].isSeparator) return i
		// Backward fallback: with rows [A, -, -] and from = 2, the forward pass finds nothing, and
		// the backward pass checks index 1 and then returns 0. A start past the end also begins
		// backward from the last row.
		for (i in (from - 1).coerceAtMost(_items.size - 1) downTo 0) if (!_items[i].isSeparator) return i
		return -1
	}
	/**
	 * Converts dp to pixels at the screen density, truncating the fraction.
	 */
	private fun _Dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
	private fun _IconDrawableFor(item: mobilemenuitem?, placeholder: Boolean): Drawable? {
		// mutate() lets the red tint of one destructive row leave other users of the same drawable
		// unchanged.
		val drawable = item?.icon?.getDrawable?.mutate()
		if (drawable == null) {
			if (!placeholder) return null
			val blank = ColorDrawable(Color.TRANSPARENT)
			// A transparent 24dp box reserves the icon slot when placeholder is true.
			blank.setBounds(0, 0, _Dp(24), _Dp(24))
			return blank
		}
		drawable.setBounds(0, 0, _Dp(24), _Dp(24))
		if (item?.destructive == true) drawable.setTint(Color.RED)
		return drawable
	}
	/**
	 * The field shows the chosen row's icon with no placeholder, and its padding drops to 0 when
	 * there is none.
	 */
	private fun _UpdateFieldIcon(index: Int) {
		if (!_autoCompleteInitialized) return
		val item = if (index >= 0 && index < _items.size) _items[index] else null
		val drawable = _IconDrawableFor(item, false)
		_autoCompleteTextView.compoundDrawablePadding = if (drawable == null) 0 else _Dp(16)
		_autoCompleteTextView.setCompoundDrawablesRelative(drawable, null, null, null)
	}

@XojoIntrospection(OrigName="TextColor", OrigType="ColorGroup")
open var textcolor: colorgroup?
		set(color) {
			// Null restores the color produced by Int.textcolor().
			if (color == null) _autoCompleteTextView.setTextColor(colorgroup(Int.textcolor()).tocolor())
			else _autoCompleteTextView.setTextColor(color.tocolor())
		}
		get() {
			// Wraps the field's current color, so reads do not return null.
			return colorgroup(_autoCompleteTextView.getCurrentTextColor())
		}

	@XojoIntrospection(OrigName="RowTextFont", OrigType="Font")
	open var textfont: font?
		get() = _TextFont
		set(value) {
			_TextFont = value
			// A null font is rejected by the non-null assertion. Dropdown rows use _TextFont when
			// they are next bound.
			_autoCompleteTextView.typeface = _TextFont!!._mFont
	}
@XojoIntrospection(OrigName="TintColor", OrigType="ColorGroup")
open var tintcolor: colorgroup?
	get() {
		// Tint maps to the outlined box's background color, and null clears it.
		return colorgroup(boxBackgroundColor)
	}
	set(color) {
		if (color == null) {
			boxBackgroundColor = Int.clear
		} else {
			boxBackgroundColor = color.tocolor()
		}
	}

	@XojoIntrospection(OrigName="Handle", OrigType="Ptr")
	override fun handle(): Any? {
		// Returns the inner autocomplete field, not this layout.
		return _autoCompleteTextView
	}
@XojoIntrospection(OrigName="AddAllRows")
open fun addallrows(items: xojoarray<xojostring>?) {
	if (items == null) {
		throw nilobjectexception()
	}
	for (rowString in items) {
		if (rowString.trim() == com.privora.android.invoke("-")) {
			_items.add(mobilemenuitem(mobilemenuitem.textseparator))
		} else {
			_items.add(mobilemenuitem(rowString))
		}
	}
	_LoadItems()
	this._LastAddedRowIndex = this.lastrowindex
}

		/**
		 * Same as the array overload, but with no null-array check.
		 */
		open fun addallrows(vararg items: xojostring) {
			for (rowString in items) {
				if (rowString.trim() == com.privora.android.invoke("-")) {
					_items.add(mobilemenuitem(mobilemenuitem.textseparator))
				} else {
					_items.add(mobilemenuitem(rowString))
				}
			}
			_LoadItems()
			this._LastAddedRowIndex = this.lastrowindex
		}
	
	@XojoIntrospection(OrigName="AddRow")
	open fun addrow(value: xojostring) {
		if (value.trim() == com.privora.android.invoke("-")) {
			addrow(mobilemenuitem.textseparator)
		} else {
			addrow(mobilemenuitem(value))
		}
	}

		@XojoIntrospection(OrigName="AddRow")
		open fun addrow(item: mobilemenuitem?) {
			// A null item fails the non-null assertion. Items whose count() is above zero are
			// refused.
			if (item!!.count().compareTo(com.privora.android.invoke(0)) > 0) {
				throw unsupportedoperationexception()
			}
			_items.add(item)
			_LoadItems()
			this._LastAddedRowIndex = this.lastrowindex
		}
	
	@XojoIntrospection(OrigName="AddRowAt")
	open fun addrowat(index: xojonumber, value: xojostring) {
		if (value.trim() == com.privora.android.invoke("-")) {
			addrowat(index, mobilemenuitem(mobilemenuitem.textseparator))
		} else {
			addrowat(index, mobilemenuitem(value))
		}
	}

		@XojoIntrospection(OrigName="AddRowAt")
		open fun addrowat(index: xojonumber, item: mobilemenuitem?) {
			if (item!!.count().compareTo(com.privora.android.invoke(0)) > 0) {
				throw unsupportedoperationexception()
			}
			try {
				_items.add(index.toInt(), item)
				_LoadItems()
				this._LastAddedRowIndex = index
			}
			catch (_exception: IndexOutOfBoundsException) {
				throw outofboundsexception()
			}
		}
	
		@XojoIntrospection(OrigName="AddSeparator")
		open fun addseparator() {
			addrow(mobilemenuitem.textseparator)
		}
	
		@XojoIntrospection(OrigName="RemoveAllRows")
		open fun removeallrows() {
			// selectedrowindex is not reset, so _LoadItems shows the clamped row once new rows
			// arrive.
			_items.clear()
			_LoadItems()
			this._LastAddedRowIndex = com.privora.android.invoke(1).unaryMinus()
		}
	
		@XojoIntrospection(OrigName="RemoveRowAt")
		open fun removerowat(index: xojonumber) {
			try {
				// Later rows shift down by one, but the stored selection index is not adjusted.
				_items.removeAt(index.toInt())
				_LoadItems()
				this._LastAddedRowIndex = com.privora.android.invoke(1).unaryMinus()
			}
			catch (_exception: IndexOutOfBoundsException) {
				throw outofboundsexception()
			}
		}
	
		@XojoIntrospection(OrigName="RowTagAt")
		open fun rowtagat(index: xojonumber, tag: xojovariant?) {
			try {
				(_items.get(index.toInt())).tag = tag!!
			}
			catch (_exception: IndexOutOfBoundsException) {
				throw outofboundsexception()
			}
		}
	
		@XojoIntrospection(OrigName="RowTagAt", OrigType="Variant")
		open fun rowtagat(index: xojonumber): xojovariant {
			try {
				val value = _items.get(index.toInt())
				// Reading a row whose tag is null throws NullPointerException, which is not
				// converted.
				return value.tag!!
			}
catch (_exception: IndexOutOfBoundsException) {
	throw outofboundsexception()
}
		}
	
	@XojoIntrospection(OrigName="RowTextAt", OrigType="String")
	open fun rowtextat(index: xojonumber): xojostring {
		// Checked explicitly, because a separator row still returns its own text.
		if (!(index.compareTo(0L) >= 0 && index.compareTo(rowcount.minus(1)) <= 0)) {
			throw outofboundsexception()
		}
		return _items.get(index.toInt()).text
	}

		@XojoIntrospection(OrigName="SelectRowWithTag")
		open fun selectrowwithtag(tag: xojovariant?) {
			// With no match, the index stays -1. The setter clamps that to 0 and then moves to the
			// first selectable row, so a miss selects the first real row rather than clearing the
			// selection.
			var index = com.privora.android.invoke(1).unaryMinus()
			for (i in 0.._items.size - 1) {
				if (!_items.get(i).isSeparator && (_items.get(i)).tag == tag) {
					index = xojonumber(i, get_integertype())
					break }
			}
			this.selectedrowindex = xojonumber(index, get_integertype())
		}
	
	@XojoIntrospection(OrigName="SelectRowWithText")
	open fun selectrowwithtext(value: xojostring) {
		var index = com.privora.android.invoke(1).unaryMinus()
		for (i in 0.._items.size - 1) {
			// Only the first matching non-separator row is taken. As with tags, a miss selects the
			// first selectable row.
			if (!_items.get(i).isSeparator && (_items.get(i)).text == value) {
				index = xojonumber(i, get_integertype())
				break
			}
		}
		this.selectedrowindex = xojonumber(index, get_integertype())
	}
	companion object {
		@JvmStatic fun `_DebugInit`() {
			val keep = 42
		}
	
		/**
		 * Accepts either a mobilepopupmenu or a variant holding one. Null input and failed casts
		 * are reported as nilobjectexception or illegalcastexception.
		 */
		fun invoke(tocast: Any?): mobilepopupmenu {
			if (tocast == null) {
				throw nilobjectexception()
			}
			else {
				try {
					if (tocast is xojovariant) {
						val variantValue = tocast.variantvalue
						return variantValue as mobilepopupmenu
					}
					else if (tocast !is mobilepopupmenu) {
						throw illegalcastexception()
					}
					return tocast
				}
				catch (_trash: NullPointerException) {
					throw nilobjectexception()
				}
				catch (_trash: ClassCastException) {
					throw illegalcastexception()
				}
			}
		}
	}
}
