package com.privora.android

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

@Suppress("MemberVisibilityCanBePrivate")
//
// 'Time' Picker hook class
//
class _MobileTimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * Must be set before the dialog is shown; when it is missing, the dialog opens at the current time and a chosen time is ignored.
     */
    var DateTimePicker: mobiledatetimepicker? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Set the default value of the TimePickerDialog
        val curr = DateTimePicker?._selectedDate
        var hour = 0
        var minute = 0
        // Without a selected date the dialog opens at the current time.
        if (curr == null) {
            val c = Calendar.getInstance()
            hour = c.get(Calendar.HOUR_OF_DAY)
            minute = c.get(Calendar.MINUTE)
        } else {
            hour = curr.hour.toInt()
            minute = curr.minute.toInt()
        }

        // Create a new instance of TimePickerDialog and return it
        val is24hour = DateFormat.is24HourFormat(activity)
        return TimePickerDialog(activity, this, hour, minute, is24hour)
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (DateTimePicker == null) return
        val now = datetime.now()
        // The picker gives only hour and minute, so the date part is today's date.
        val selectedTime = datetime(now.year, now.month, now.day, invoke(hourOfDay), invoke(minute))
        DateTimePicker!!._selectedDate = selectedTime
        DateTimePicker!!.timecaption = selectedTime.tostring(datetime.formatstyles.none, datetime.formatstyles.medium)
        DateTimePicker!!._setButtonText()
        // Runs only if hook_datechanged supplied a callback, which also sets dateTimePicker.
        dateChangedMethod?.invoke(dateTimePicker!!, selectedTime)
    }

    private var dateTimePicker: mobiledatetimepicker? = null
    private var dateChangedMethod: ((mobiledatetimepicker, datetime) -> Unit)? = null
    fun hook_datechanged(dtp: mobiledatetimepicker, dateChanged: ((mobiledatetimepicker, datetime) -> Unit)?) {
        dateTimePicker = dtp
        dateChangedMethod = dateChanged
    }

}
