package com.garlano.ituner.media.service2.dependencies.equalizer

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R

/**
 * Watches the equalizer setting (pref_key_eq, a preset number, "-1" for none) in the app's
 * settings.
 */
class EqualizerPreferencesListenerImpl(private val context: Context) : EqualizerPreferencesListener {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced lambda could be collected.
     */
    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    override fun subscribe(onPresetChanged: (Short) -> Unit) {
        val key = context.getString(R.string.pref_key_eq)
        // Fires for every changed key; only pref_key_eq passes, and toShort throws on a stored
        // value that is no short.
        listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) onPresetChanged(Preferences.getStringSetting(R.string.pref_key_eq, "-1").toShort())
        }.also { preferences.registerOnSharedPreferenceChangeListener(it) }
    }

    override fun unsubscribe() {
        listener?.let { preferences.unregisterOnSharedPreferenceChangeListener(it) }
        listener = null
    }
}
