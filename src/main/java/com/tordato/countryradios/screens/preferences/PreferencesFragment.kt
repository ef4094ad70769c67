package com.tordato.countryradios.screens.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.XmlRes
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.TimePreferenceDialogFragmentCompat
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.preference.WebViewPreferenceDialogFragmentCompat
import com.garlano.ituner.utils.UIUtils
import com.garlano.ituner.utils.UserAlarmUseCase
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreferenceDialogFragment
import com.tordato.countryradios.screens.permissions.RequestAlarmPermissionsDialog
import com.tordato.radios.tr.R

/**
 * The preferences (the preferences tab, or the settings window with the preferences XML it
 * chooses): applies night mode, announces a new default country, sets or cancels the alarm clock
 * and starts or cancels the sleep timer. The alarm and the sleep timer ask for their permissions
 * first ([RequestAlarmPermissionsDialog]) and switch on when they are granted.
 */
class PreferencesFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /** The switch that waits for the alarm permissions, switched on when they are granted. */
    private var waitingForPermissions: SwitchPreferenceCompat? = null

    /**
     * The switch that asked for permissions is switched on when the success broadcast arrives. It
     * is cleared first, so a second broadcast does nothing.
     */
    private val permissionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val switch = waitingForPermissions ?: return
            waitingForPermissions = null
            switch.isChecked = true
            // Setting isChecked does not call the change listener. The alarm gets scheduled
            // through onSharedPreferenceChanged, but the sleep timer has to be started here.
            if (switch.key == getString(R.string.pref_key_sleep_timer)) {
                startSleepTimer()
            }
        }
    }

    private val preferences: SharedPreferences
        get() = preferenceManager.sharedPreferences!!

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The arguments choose the XML. Without ARG_PREFERENCES_RES, or without arguments,
        // R.xml.preferences is used.
        setPreferencesFromResource(arguments?.getInt(ARG_PREFERENCES_RES, R.xml.preferences) ?: R.xml.preferences, rootKey)

        findPreference<ListPreference>(getString(R.string.pref_key_default_country))?.also { list ->
            val countries = Country.getAll(MyApplication.getInstance().daoSession)
            // Names are shown and codes are stored, both in the same country order.
            list.entries = countries.map { it.name }.toTypedArray()
            list.entryValues = countries.map { it.code }.toTypedArray()
        }

        // Switching off is always accepted. Switching on is accepted only with the permissions;
        // otherwise it is refused and the permission dialog asks.
        findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_alarm_enabled))?.setOnPreferenceChangeListener { preference, on ->
            on == false || hasPermissionsOrAsk(preference as SwitchPreferenceCompat, UserAlarmUseCase.hasAlarmAndNotificationPermissions(requireContext()))
        }

        findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_sleep_timer))?.apply {
            // The switch follows the stored start timestamp, not its own saved value.
            isChecked = isSleepTimerStarted()
            setOnPreferenceChangeListener { preference, on ->
                if (on == false) {
                    UserSleepTimerUseCase.cancelSleepTimer(requireContext(), preferences)
                    true
                } else if (hasPermissionsOrAsk(preference as SwitchPreferenceCompat, UserAlarmUseCase.canSetExactAlarmsOrTimers(requireContext()))) {
                    startSleepTimer()
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This comes after super.onCreate, which creates the preference manager. From here to
        // onDestroy the fragment also hears the broadcast sent while the permission dialog is
        // open.
        preferences.registerOnSharedPreferenceChangeListener(this)
        EventsHelper.registerReceiver(requireContext(), permissionsReceiver, ALARM_PERMISSIONS_SUCCESS)
    }

    override fun onDestroy() {
        // Unregistered in the reverse order of registration.
        EventsHelper.unregisterReceiver(requireContext(), permissionsReceiver)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is missing, and 0 leaves the background as it is.
        arguments?.getInt(ARG_BG_COLOR)?.takeIf { it != 0 }?.also {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), it))
        }
    }

    /**
     * Returns granted. When it is false, the switch is remembered for permissionsReceiver and the
     * change is refused for now.
     */
    private fun hasPermissionsOrAsk(switch: SwitchPreferenceCompat, granted: Boolean): Boolean {
        if (!granted) {
            waitingForPermissions = switch
            RequestAlarmPermissionsDialog().show(childFragmentManager, RequestAlarmPermissionsDialog::class.java.simpleName)
        }
        return granted
    }

    /**
     * A start timestamp of 0 means no timer is running.
     */
    private fun isSleepTimerStarted(): Boolean =
        preferences.getLong(getString(R.string.pref_key_sleep_timer_started_timestamp), 0) != 0L

    /**
     * The end time is now plus the duration: 30 minutes ends at now + 1,800,000 ms. The Long
     * factor keeps large minute counts from overflowing Int. Storing the timestamp also checks the
     * switch through onSharedPreferenceChanged.
     */
    private fun startSleepTimer() {
        val now = System.currentTimeMillis()
        val minutes = preferences.getInt(getString(R.string.pref_key_sleep_timer_duration), UserSleepTimerUseCase.DEFAULT_DURATION_MINUTES)
        preferences.edit { putLong(getString(R.string.pref_key_sleep_timer_started_timestamp), now) }
        UserSleepTimerUseCase.startSleepTimer(requireContext(), preferences, now + minutes * 60_000L)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Changes that arrive while the fragment has no context are ignored.
        val context = context ?: return
        when (key) {
            getString(R.string.pref_key_night_mode) -> UIUtils.applyNightMode(requireActivity())
            getString(R.string.pref_key_default_country) ->
                EventsHelper.sendEvent(context, "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED")
            // A new alarm time reschedules the alarm; a disabled alarm is cancelled.
            getString(R.string.pref_key_alarm_enabled), getString(R.string.pref_key_alarm_time) ->
                if (sharedPreferences.getBoolean(getString(R.string.pref_key_alarm_enabled), false)) {
                    UserAlarmUseCase.scheduleAlarm(context)
                } else {
                    UserAlarmUseCase.cancelAlarm(context)
                }
            // the timer ended (SleepTimerFinishedReceiver) or was cancelled
            getString(R.string.pref_key_sleep_timer_started_timestamp) ->
                findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_sleep_timer))?.isChecked = isSleepTimerStarted()
        }
    }

    /**
     * The app's own preference types get their dialogs here; all others go to the library.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        val dialog = when (preference) {
            is TimePreference -> TimePreferenceDialogFragmentCompat.newInstance(preference.key)
            is NumberPickerPreference -> SleepTimerPreferenceDialogFragment().apply { arguments = bundleOf("key" to preference.key) }
            is WebViewPreference -> WebViewPreferenceDialogFragmentCompat.newInstance(preference.key)
            else -> return super.onDisplayPreferenceDialog(preference)
        }
        // androidx preference dialogs find their preference through the target fragment.
        @Suppress("DEPRECATION")
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, DIALOG_TAG)
    }

    companion object {
        private const val ARG_BG_COLOR = "ARG_BG_COLOR"
        private const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"
        /**
         * The tag androidx's own preference dialogs use.
         */
        private const val DIALOG_TAG = "androidx.preference.PreferenceFragment.DIALOG"
        /**
         * Broadcast when the alarm permissions are granted; permissionsReceiver switches the
         * waiting switch on.
         */
        const val ALARM_PERMISSIONS_SUCCESS = "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS"

        @JvmStatic
        fun newInstance(@ColorRes bgColor: Int, @XmlRes preferencesRes: Int) = PreferencesFragment().apply {
            arguments = bundleOf(ARG_BG_COLOR to bgColor, ARG_PREFERENCES_RES to preferencesRes)
        }
    }
}
