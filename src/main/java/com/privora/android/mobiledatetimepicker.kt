/*
 * Turns a Material button into a date or time chooser: a tap opens a Material date picker in
 * dateonly mode and a time-picker fragment otherwise, and the button's caption reflects the mode.
 * Layout, lock, visibility, accessibility and focus members are handed to one _MobileUIControl
 * helper, while look properties write straight to the button's tint, stroke, text and icon. For
 * dates, minimumdate and maximumdate become UTC-midnight bounds, and a confirmed day is shifted to
 * local midnight, stored in _selectedDate, shown as the date caption and passed to the callback
 * set by hook_datechanged. Time mode hands that same callback to the fragment.
 */
package com.privora.android

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.TextViewCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Implements mobileuicontrol partly by delegation to uiControl and partly through its own button
 * properties; both constructors end in MaterialButton's constructor.
 */
open class mobiledatetimepicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
: MaterialButton(context, attrs, defStyleAttr), mobileuicontrol {
    private var nameValue: xojostring = com.privora.android.invoke("")
    /**
     * Receives this view so that positioning, lock, enabled, visible, accessibility, refresh and
     * focus calls act on the button itself.
     */
    private val uiControl = _MobileUIControl(this)

    init {
        // Clearing the transformation method keeps the captions and formatted dates exactly as
        // set, so the button style cannot, for example, upper-case them.
        transformationMethod = null
        // Only dateonly opens the date picker; timeonly, the only other value the displaymode
        // setter accepts, opens the time fragment.
        setOnClickListener {
            if (displaymode == displaymodes.dateonly) DisplayDatePicker()
            else DisplayTimePicker()
        }
    }

    /**
     * Starts as the no-op dummy_changed, so the picker can invoke it without a null check until
     * hook_datechanged replaces it.
     */
    private var dateChangedMethod: ((me: mobiledatetimepicker, value: datetime) -> Unit) = this::dummy_changed

    /*
     * Init properties
     */

    constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button_UnelevatedButton), defStyleAttr = com.google.android.material.R.style.Widget_MaterialComponents_Button_UnelevatedButton) {
        // Removes the bottom inset the button style reserves, so the drawn button fills the height
        // it is given.
        insetBottom = 0
    }

    /**
     * Returns the same instance, letting code that calls a control like a function get the control
     * back.
     */
    operator fun invoke(): mobiledatetimepicker = this

    /*
     * Init UIControl
     */

    override fun _ApplyPositioning() = uiControl._ApplyPositioning()

    override fun _setName(s: xojostring) = uiControl._setName(s)
    /**
     * The opening event is forwarded to the helper's _CallOpeningMethod, which runs what
     * hook_opening registered.
     */
    override fun _CallOpeningEvent() = uiControl._CallOpeningMethod()

    @XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
    override var name: xojostring
        get() = uiControl.name
        set(value) { nameValue = value }

    @XojoIntrospection(OrigName="Left", OrigType="Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(value) { uiControl.left = value }

    @XojoIntrospection(OrigName="Top", OrigType="Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(value) { uiControl.top = value }

    @XojoIntrospection(OrigName="Width", OrigType="Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(value) { uiControl.width = value }

    @XojoIntrospection(OrigName="Height", OrigType="Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(value) { uiControl.height = value }

    @XojoIntrospection(OrigName="LockLeft", OrigType="Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(value) { uiControl.lockleft = value }

    @XojoIntrospection(OrigName="LockRight", OrigType="Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(value) { uiControl.lockright = value }

    @XojoIntrospection(OrigName="LockTop", OrigType="Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(value) { uiControl.locktop = value }

    @XojoIntrospection(OrigName="LockBottom", OrigType="Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(value) { uiControl.lockbottom = value }

    @XojoIntrospection(OrigName="Enabled", OrigType="Boolean")
    override var enabled: Boolean
        get() = uiControl.enabled
        /**
         * The JVM setter for enabled would be setEnabled(boolean), which collides with
         * View.setEnabled, so it is renamed; the suppression allows a JVM name on an overriding
         * member.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) { uiControl.enabled = value }

    @XojoIntrospection(OrigName="Visible", OrigType="Boolean")
    override var visible: Boolean
        get() = uiControl.visible
        set(value) { uiControl.visible = value }

    @XojoIntrospection(OrigName="AccessibilityHint", OrigType="String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(value) { uiControl.accessibilityhint = value }

    @XojoIntrospection(OrigName="AccessibilityLabel", OrigType="String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(value) { uiControl.accessibilitylabel = value }

    /**
     * Held here rather than in uiControl.
     */
    @XojoIntrospection(OrigName="Parent", OrigType="MobileUIControl")
    override var parent: mobileuicontrol? = null

    override fun hook_opening(opening: (me: mobilecontrol) -> Unit) = uiControl.hook_opening(opening)

    override fun hook_closing(closing: (me: mobilecontrol) -> Unit) = uiControl.hook_closing(closing)

    /*
     * Properties
     */

    @XojoIntrospection(OrigName="AdjustTextSizeToFit", OrigType="Boolean")
    open var adjusttextsizetofit: Boolean = false
        set(value) {
            field = value
            // Uniform auto-size scales the caption to fit the button's bounds; NONE returns to the
            // fixed textSize.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, if (value) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }

    @XojoIntrospection(OrigName="BackgroundColor", OrigType="ColorGroup")
    open var backgroundcolor: colorgroup? = null
        set(value) {
            field = value
            // A single-color state list gives the same tint in every state; null removes the tint.
            if (value != null) backgroundTintList = ColorStateList.valueOf(value.tocolor())
            else backgroundTintList = null
        }

    @XojoIntrospection(OrigName="BorderColor", OrigType="ColorGroup")
    open var bordercolor: colorgroup? = null
        set(value) {
            field = value
            // Only the stroke color changes; with borderwidth 0 no border is drawn whatever the
            // color.
            if (value != null) strokeColor = ColorStateList.valueOf(value.tocolor())
            else strokeColor = null
        }

    @XojoIntrospection(OrigName="BorderWidth", OrigType="Integer")
    open var borderwidth: xojonumber = com.privora.android.invoke(0)
        set(value) {
            field = value
            // Passed straight to MaterialButton as the stroke width.
            strokeWidth = value.toInt()
        }

    @XojoIntrospection(OrigName="DateCaption", OrigType="String")
    open var datecaption: xojostring = com.privora.android.invoke("Choose a Date")
        set(value) {
            field = value
            // The caption is rebuilt at once, but a new datecaption shows only while displaymode
            // is dateonly.
            _setButtonText()
        }

    @XojoIntrospection(OrigName="TimeCaption", OrigType="String")
    open var timecaption: xojostring = com.privora.android.invoke("Choose a Time")
        set(value) {
            field = value
            _setButtonText()
        }

    @XojoIntrospection(OrigName="CaptionFont", OrigType="Font")
    open var captionfont: font? = font.systemfont()
        set(value) {
            // A null font is rejected before anything changes, and the field is assigned last, so
            // a failed set keeps the old font.
            if (value == null) throw nilobjectexception()
            typeface = value._mFont

            // useaccessibilityfontsize is read only here, so changing it takes effect the next
            // time captionfont is set.
            if (useaccessibilityfontsize) textSize = font.accessibilityfontsize().toFloat()
            else {
                val intSize = value.size.toFloat()
                // A font size of 0 falls back to 14; TextView.setTextSize(float) treats the number
                // as scaled pixels.
                textSize = if (intSize == 0f) 14f else intSize
            }
            field = value
        }

    @XojoIntrospection(OrigName="CaptionColor", OrigType="ColorGroup")
    open var captioncolor: colorgroup? = null
        set(value) {
            field = value
            // A null color leaves the current text color in place.
            if (value != null) setTextColor(value.tocolor())
        }

    @XojoIntrospection(OrigName="CornerSize", OrigType="Integer", Computed=true)
    open var cornersize: xojonumber
        get() = cornerRadius.integer()
        set(value) {  cornerRadius = value.toInt() }

    @XojoIntrospection(OrigName="Icon", OrigType="Picture", Computed=true)
    open var icon: picture? = null
        set(value) {
            field = value
            // The cast selects the Drawable overload of setIcon.
            if (value == null) setIcon(null as Drawable?)
            else {
                setIcon(value.getDrawable)
                iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                // DST tint mode keeps the drawable's own colors, so the button's icon tint does
                // not recolor the picture.
                iconTintMode = PorterDuff.Mode.DST
            }
        }

    @XojoIntrospection(OrigName="DisplayMode", OrigType="DisplayModes")
    open var displaymode: displaymodes? = displaymodes.dateonly
        set(value) {
            if (value == null) throw nilobjectexception()
            // dateandtime is rejected, so only dateonly and timeonly are ever stored.
            if (value == displaymodes.dateandtime) throw unsupportedoperationexception("DisplayModes.DateAndTime not supported on Android.")
            field = value
            _setButtonText()
        }

    fun _setButtonText() {
        if (displaymode == displaymodes.dateonly) text = datecaption.toString()
        else text = timecaption.toString()
    }

    /**
     * Writing this field directly skips the caption refresh that selecteddate performs; the date
     * picker writes it and then refreshes the caption itself.
     */
    var _selectedDate: datetime? = null

    @XojoIntrospection(OrigName="SelectedDate", OrigType="DateTime")
    var selecteddate: datetime?
        get() = _selectedDate
        set(value) {
            _selectedDate = value
            _setButtonText()
        }
    /**
     * Read only when the date picker opens, so a change applies from the next tap on.
     */
    @XojoIntrospection(OrigName="MaximumDate", OrigType="DateTime")
    open var maximumdate: datetime? = null
    @XojoIntrospection(OrigName="MinimumDate", OrigType="DateTime")
    open var minimumdate: datetime? = null

    @XojoIntrospection(OrigName="Symbol", OrigType="String")
    open var symbol: xojostring = com.privora.android.invoke("")
        set(value) {
            field = value
            // An empty symbol clears the icon through the icon setter.
            if (value.isempty()) { icon = null ; return }
            // The 24-sized system image takes the current text color at the time of setting; if
            // none is found, return leaves the previous icon shown.
            icon = picture.systemimage(value, com.privora.android.invoke(24), currentTextColor) ?: return
        }

    @XojoIntrospection(OrigName="UseAccessibilityFontSize", OrigType="Boolean")
    open var useaccessibilityfontsize: Boolean = false

    /**
     * The handle is the button view itself.
     */
    @XojoIntrospection(OrigName="Handle", OrigType="Ptr")
    override fun handle(): Any? = this

    /*
     * Methods
     */

    @XojoIntrospection(OrigName="Refresh")
    override fun refresh() { uiControl.refresh() }
    @XojoIntrospection(OrigName="SetFocus")
    override fun setfocus() { uiControl.setfocus() }
    @XojoIntrospection(OrigName="ClearFocus")
    override fun clearfocus() { uiControl.clearfocus() }

    /*
     * Private methods
     */

    private fun DisplayDatePicker() {
        val builder = MaterialDatePicker.Builder.datePicker()
        val constraintsBuilder = CalendarConstraints.Builder()
        // Each limit is reduced once to the UTC midnight of its calendar day, the unit the
        // picker's validators compare.
        val minDate = minimumdate?.let { _utcDay(it) }
        val maxDate = maximumdate?.let { _utcDay(it) }

        // With both limits, allOf accepts a day only if both validators do: on or after minDate
        // and on or before maxDate. setStart and setEnd also keep the calendar from scrolling to
        // months outside that span.
        if (minimumdate != null && maximumdate != null) {
            val forward = DateValidatorPointForward.from(minDate!!)
            val backward = DateValidatorPointBackward.before(maxDate!!)
            val listValidators = arrayOf<CalendarConstraints.DateValidator>(forward, backward)
            constraintsBuilder.setValidator(CompositeDateValidator.allOf(listValidators.toList()))

            constraintsBuilder.setStart(minDate)
            constraintsBuilder.setEnd(maxDate)
        } else if (minimumdate != null) {
            val forward = DateValidatorPointForward.from(minDate!!)
            constraintsBuilder.setValidator(forward)
            constraintsBuilder.setStart(minDate)
        } else if (maximumdate != null) {
            val backward = DateValidatorPointBackward.before(maxDate!!)
            constraintsBuilder.setValidator(backward)
            constraintsBuilder.setEnd(maxDate)
        }

        // A stored date both opens the calendar on its month and preselects it.
        if (_selectedDate != null) {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Calendar months count from 0, so month 3 becomes index 2.
            c.set(_selectedDate!!.year.toInt(), _selectedDate!!.month.toInt() - 1, _selectedDate!!.day.toInt())
            val utcTime = c.timeInMillis

            constraintsBuilder.setOpenAt(utcTime)
            builder.setSelection(utcTime)
        }

        // Constraints are always set, and with no limits the builder's defaults apply.
        builder.setCalendarConstraints(constraintsBuilder.build())

        val picker = builder.build()

        picker.addOnPositiveButtonClickListener {
            // Get dates in Xojo format
            val tz = TimeZone.getDefault()
            // The picker returns the chosen day as UTC midnight in milliseconds. Adding the
            // negated offset in effect, daylight saving included, turns it into local midnight on
            // the same day: at UTC+2 the offset is -7,200,000, so a selection of
            // 1,700,006,400,000 becomes 1,699,999,200,000.
            val offset = tz.getOffset(it) * -1
            val d = Date(it + offset)
            // The datetime is built from the local-midnight Date, so its fields name the day the
            // user tapped.
            val tmpDate = datetime(d)
            _selectedDate = tmpDate
            // The date caption is replaced by the chosen date in medium style, and that caption
            // remains until datecaption is set again.
            datecaption = _selectedDate!!.tostring(datetime.formatstyles.medium, datetime.formatstyles.none)

            _setButtonText()

            // Notify the date-changed hook
            dateChangedMethod.invoke(this, tmpDate)
        }

        // The screen's fragment manager shows the dialog. A picker made in code has the screen
        // wrapped in a theme, so then the current screen is taken.
        val screen = (context as? mobilescreen) ?: mobileapplication.currentActivity() as mobilescreen
        // The picker's own string serves as its fragment tag.
        picker.show(screen.supportFragmentManager, picker.toString())
    }

    private fun _utcDay(d: datetime): Long {
        // The picker compares UTC-midnight days, so a limit is rebuilt from its date fields alone.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Clearing first zeroes the hour, minute, second and millisecond, so the result is exact
        // midnight.
        c.clear()
        c.set(d.year.toInt(), d.month.toInt() - 1, d.day.toInt())
        return c.timeInMillis
    }

    private fun DisplayTimePicker() {
        val screen = (context as? mobilescreen) ?: mobileapplication.currentActivity() as mobilescreen
        // The fragment gets this control and the callback held at this moment; a later
        // hook_datechanged does not reach a fragment that is already open.
        val timePicker = _MobileTimePickerFragment()
        timePicker.DateTimePicker = this
        timePicker.hook_datechanged(this, dateChangedMethod)
        timePicker.show(screen.supportFragmentManager, "timePicker")
    }

    /*
     * Events
     */

    open fun hook_datechanged(dateChanged: ((me: mobiledatetimepicker, value: datetime) -> Unit)) {
        // Only one callback is kept, and each call replaces the previous one for both pickers.
        dateChangedMethod = dateChanged
    }

    /**
     * Ignores both arguments and serves as the default callback.
     */
    internal fun dummy_changed(me: mobiledatetimepicker, value: datetime) {}

    /*
     * Enums
     */

    enum class displaymodes (val value: xojonumber): _EnumInteger {
        /**
         * Each mode carries an integer that IntegerValue returns; dateandtime exists but the
         * displaymode setter refuses it.
         */
        dateandtime (com.privora.android.invoke(0)),
        dateonly    (com.privora.android.invoke(1)),
        timeonly    (com.privora.android.invoke(2));

        override fun IntegerValue(): xojonumber = value

        companion object {
            /**
             * Returns the first entry with a matching integer; an unknown value makes first throw
             * NoSuchElementException.
             */
            operator fun invoke(value: xojonumber): displaymodes = entries.first { it.value == value }
        }
    }

    /*
     * Init methods
     */

    @Suppress("unused")
    companion object {
        @JvmStatic
        fun _DebugInit() {
            @Suppress("UNUSED_VARIABLE")
            val keep = 42
        }

        /**
         * Casts a value, or the contents of a variant, to this control. Null input throws
         * nilobjectexception at once; a variant holding null throws NullPointerException in the
         * cast, which becomes nilobjectexception; any other type becomes illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobiledatetimepicker {
            if (tocast == null) throw nilobjectexception()
            return try {
                if (tocast is xojovariant) tocast.variantvalue as mobiledatetimepicker
                else tocast as mobiledatetimepicker
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
