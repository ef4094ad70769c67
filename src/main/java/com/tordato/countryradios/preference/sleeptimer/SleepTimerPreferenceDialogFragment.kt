/*
 * Runs the dialog for a NumberPickerPreference, showing the sleep-timer wheel. The preference
 * framework first calls onCreateDialogView, which inflates the layout and sets the label. It then
 * calls onBindDialogView, which keeps the binding and loads the preference's stored value into a
 * wheel limited to 1 to 100. When the dialog closes with OK, onDialogClosed passes the picked
 * value to the change listener and saves it only if the listener accepts it.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.tr.R

class SleepTimerPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    /**
     * Set in onBindDialogView and later read by onDialogClosed.
     */
    lateinit var binding: PreferenceSleepTimerDialogBinding

    public override fun onBindDialogView(view: View) = super.onBindDialogView(view).also {
        binding = PreferenceSleepTimerDialogBinding.bind(view)

        binding.number.apply {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            value = (preference as NumberPickerPreference).value
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            binding.number.clearFocus() // Ensure any text edits are applied

            val value = binding.number.value
            val preference: NumberPickerPreference = preference as NumberPickerPreference

            // Persist the new value
            if (preference.callChangeListener(value)) {
                preference.value = value
            }
        }
    }

    public override fun onCreateDialogView(context: Context): View {
        // This local binding shadows the field and is used only to set up the label.
        val binding = PreferenceSleepTimerDialogBinding.bind(layoutInflater.inflate(R.layout.preference_sleep_timer_dialog, null, false))
        binding.minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        return binding.rootView
    }
}
