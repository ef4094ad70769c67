/*
 * Shows a dialog with a number wheel for the sleep-timer length and saves the picked number as an
 * Int in the default shared preferences. The caller must supply the starting number under
 * EXTRA_INITIAL_VALUE and the preference key under EXTRA_PREF_KEY. The wheel opens at the starting
 * number and is limited to 1 to 100. OK writes the wheel's value under that key, and Cancel writes
 * nothing.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.tr.R

class SleepTimerDurationDialogFragment : DialogFragment() {

    lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        val title: CharSequence? = getString(R.string.TRANS_PREF_SLEEP_TIMER)
        // getInt returns 0 when the argument is absent, and 0 is below the wheel's minimum.
        val initialValue = requireArguments().getInt(EXTRA_INITIAL_VALUE)

        // The view is inflated without a parent because the AlertDialog builder attaches it
        // through setView.
        binding = PreferenceSleepTimerDialogBinding.bind(layoutInflater.inflate(R.layout.preference_sleep_timer_dialog, null, false))

        // The summary text is formatted with an empty argument, so only its words appear next to
        // the wheel.
        binding.minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        binding.number.apply {
            // The bounds are set before value so that the starting number is fitted to the range 1
            // to 100.
            minValue = 1
            maxValue = 100
            // Scrolling past 100 continues at 1, and scrolling below 1 continues at 100.
            wrapSelectorWheel = true
            value = initialValue
        }

        return AlertDialog.Builder(context, R.style.BestAlertDialog).setTitle(title)
                .setView(binding.rootView)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    prefs.edit {
                        putInt(requireArguments().getString(EXTRA_PREF_KEY), binding.number.value)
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
