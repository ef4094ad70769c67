/*
 * Shows a time-picker dialog and saves the chosen time as text in the default shared preferences.
 * The caller must put a LocalTime under EXTRA_INITIAL_VALUE and a preference key under
 * EXTRA_PREF_KEY in the arguments. The picker opens at that time, and OK writes the new time under
 * that key, while Cancel writes nothing.
 */
package com.tordato.countryradios.preference.alarm

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.garlano.ituner.ui.view.SamsungTimePicker
import java.time.LocalTime

class AlarmTimeDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateDialog and read again by the OK listener, so it must not be touched
     * before the dialog is created.
     */
    lateinit var picker: SamsungTimePicker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        picker = SamsungTimePicker(context)
        // Follows the device's 12/24-hour setting, and this only changes how the picker shows the
        // time.
        picker.setIs24HourView(DateFormat.is24HourFormat(context))
        // The cast throws if the argument is absent or is not a LocalTime.
        val initialValue = requireArguments().getSerializable(EXTRA_INITIAL_VALUE) as LocalTime
        picker.currentHour = initialValue.hour
        picker.currentMinute = initialValue.minute

        return AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val prefKey = requireArguments().getString(EXTRA_PREF_KEY)
                    // Hour and minute are joined without padding, so hour 7 and minute 5 are
                    // stored as "7:5".
                    val timeString = "${picker.currentHour}:${picker.currentMinute}"
                    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    prefs.edit {
                        putString(prefKey, timeString)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    companion object {
        const val EXTRA_INITIAL_VALUE = "com.tordato.EXTRA_INITIAL_VALUE"
        const val EXTRA_PREF_KEY = "com.tordato.EXTRA_PREF_KEY"
    }
}
