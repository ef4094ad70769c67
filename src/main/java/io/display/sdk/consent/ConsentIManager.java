/*
 * Keeps a JSON snapshot of five IAB consent values, along with the SDK's own saved consent state.
 * The constructor first fills consentValues from cde. It then registers a listener on the default
 * shared preferences that re-reads a value into consentValues whenever one of those keys changes,
 * so the snapshot follows later writes. Last, it loads state, wording, timestamp and the changed
 * flag from the private "io.display.sdk" preferences. getAndFlush reports that saved state and
 * clears the changed flag, so wording and timestamp are reported once per change.
 */
package io.display.sdk.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.huawei.hianalytics.abc.abc.cde;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentIManager {

    /**
     * Default preferences that hold the IAB keys; the listener below is registered on this
     * instance.
     */
    public SharedPreferences defaultPrefs;
    /**
     * Keyed by the same names as the preference keys it mirrors; it starts empty and holds only
     * the entries whose put succeeded.
     */
    public JSONObject consentValues = new JSONObject();
    public SharedPreferences appPrefs;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners; without this strong reference the listener could be collected and updates would
     * silently stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * These four are loaded once in the constructor from appPrefs; in the shown code only
     * getAndFlush changes any of them, and only changed.
     */
    public ConsentState state;
    public String consentWording;
    public long lastChangeTs;
    public boolean changed;

    public ConsentIManager(final Context context) {
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Initial values come from cde; later updates from the listener read the preference
            // store directly, except for SubjectToGDPR.
            consentValues.put("IABConsent_CMPPresent", cde.getCmpPresentValue(context));
            consentValues.put("IABConsent_SubjectToGDPR", cde.getSubjectToGdpr_2(context));
            consentValues.put("IABConsent_ConsentString", cde.getConsentString1(context));
            consentValues.put("IABConsent_ParsedPurposeConsents", cde.getPurposesString1(context));
            consentValues.put("IABConsent_ParsedVendorConsents", cde.getVendorsString1(context));
        } catch (JSONException e) {
            // A failed put is logged and the remaining puts are skipped, which leaves
            // consentValues partly filled.
            Log.e("io.display.sdk.consent", e.getLocalizedMessage());
        }

        // Captured so the listener can ignore callbacks from any other preferences instance.
        final SharedPreferences registeredPrefs = this.defaultPrefs;
        registeredPrefs.registerOnSharedPreferenceChangeListener(prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences prefs, String key) {
                if(prefs.equals(registeredPrefs) && key != null)
                    try {
                        // A null key, sent when the preferences are cleared, is skipped above.
                        switch (key) {
                            // Keys not listed here are ignored. Missing values fall back to false
                            // or an empty string, so removing IABConsent_ConsentString stores ""
                            // rather than deleting the entry.
                            case "IABConsent_CMPPresent":
                                consentValues.put(
                                        "IABConsent_CMPPresent",
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .getBoolean("IABConsent_CMPPresent", false)
                                );
                                break;
                            case "IABConsent_SubjectToGDPR":
                                // Unlike the other cases, this value is fetched again from cde
                                // instead of read from the changed preference.
                                consentValues.put("IABConsent_SubjectToGDPR", cde.getSubjectToGdpr_2(context));
                                break;
                            case "IABConsent_ConsentString":
                                consentValues.put(
                                        "IABConsent_ConsentString",
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .getString("IABConsent_ConsentString", "")
                                );
                                break;
                            case "IABConsent_ParsedPurposeConsents":
                                consentValues.put(
                                        "IABConsent_ParsedPurposeConsents",
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .getString("IABConsent_ParsedPurposeConsents", "")
                                );
                                break;
                            case "IABConsent_ParsedVendorConsents":
                                consentValues.put(
                                        "IABConsent_ParsedVendorConsents",
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .getString("IABConsent_ParsedVendorConsents", "")
                                );
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("io.display.sdk.consent", e.getLocalizedMessage());
                    }
            }
        });

        // SDK-private store for its own consent state, separate from the default preferences that
        // hold the IAB keys.
        appPrefs = context.getSharedPreferences("io.display.sdk", Context.MODE_PRIVATE);

        ConsentState tempState;
        try {
            // A stored name that is not a ConsentState constant, such as "FOO", makes valueOf
            // throw, and the state falls back to UNKNOWN; a missing key yields UNKNOWN directly.
            tempState = ConsentState.valueOf(
                    appPrefs.getString("consentState", ConsentState.UNKNOWN.name())
            );
        } catch (IllegalArgumentException e) {
            tempState = ConsentState.UNKNOWN;
        }
        state = tempState;

        consentWording = appPrefs.getString("consentWordingChanged", "");

        // 0 when no change timestamp has been stored.
        lastChangeTs = appPrefs.getLong("consentLastChangeTs", 0);

        changed = appPrefs.getBoolean("consentChanged", false);
    }

    /**
     * Builds a new object on each call with state and changed, adding wording and lastChangedTs
     * only while changed is true. The flag is then cleared in memory and, asynchronously through
     * apply, in appPrefs, so a second call returns changed false without those two fields. Because
     * clearing comes after every put, a JSONException returns null and leaves the flag set.
     */
    public JSONObject getAndFlush() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("changed", changed);
            if (changed) {
                json.put("wording", consentWording);
                // The output key is lastChangedTs, while the value is stored under
                // consentLastChangeTs.
                json.put("lastChangedTs", lastChangeTs);
                // reset last consent change flag
                appPrefs.edit().putBoolean("consentChanged", false).apply();
                changed = false;
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
