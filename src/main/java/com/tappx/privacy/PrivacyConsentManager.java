/*
 * Keeps the user's privacy consent in shared preferences and coordinates the consent screen.
 * Choices from the user or developer go through updateChoice, which saves the choice with a
 * timestamp, flags it for sync and sends it through the consent store, clearing the flag on
 * success. ensureConsent first expires consent older than a year, then uses the shared ReadyQueue
 * to run checkConsent. Stored answers decide directly; otherwise the store is asked for the
 * consent content, and an accepted response opens the consent activity. While a flow runs, the
 * queue holds other callbacks back; a decline, a failure or a lost context releases them.
 */
package com.tappx.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tappx.ads.core.internal.ErrorCallback;
import com.tappx.ads.core.internal.SuccessCallback;
import com.tappx.ads.core.internal.TextCodec;
import com.tappx.ads.core.internal.log.Logger;
import com.tappx.sdk.android.PrivacyConsentActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class PrivacyConsentManager {
    public static final int MARK_CHOICE_MIN_LENGTH = 5;
    /**
     * Consent whose stored timestamp is further than this (365 days, in seconds) from now is wiped
     * by expireOldConsent.
     */
    public static final long YEAR_SECONDS = TimeUnit.DAYS.toSeconds(365);
    public final ConsentRequest consentRepository;
    public final Preferences preferences;
    public final PrivacyClient client;
    public final ReadyQueue readyQueue;
    /**
     * Prevents syncConsent from starting a second request while one is in flight; the callback
     * clears it whether the request succeeds or fails.
     */
    public boolean syncing;
    public PrivacyConsentManager(
            Preferences preferences,
            PrivacyClient client,
            ReadyQueue readyQueue,
            ConsentRequest consentRepository) {
        this.preferences = preferences;
        this.client = client;
        this.readyQueue = readyQueue;
        this.consentRepository = consentRepository;
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private void expireOldConsent() {
        long timestamp = preferences.getConsentTimestamp();
        if (timestamp <= 0) {
            return; // No consent timestamp stored.
        }
        // Math.abs also expires a timestamp more than a year in the future, for example after a
        // clock change. Only the accepted flag and the pending-sync flag are removed; the
        // timestamp stays.
        if (Math.abs(nowSeconds() - timestamp) > YEAR_SECONDS) {
            preferences.prefs.edit().remove("tappx_privacy_accepted").remove("tappx_sync_required").apply();
        }
    }

    public void grantUser() {
        updateChoice(ConsentChoice.GRANTED_USER);
    }

    public void denyUser() {
        updateChoice(ConsentChoice.DENIED_USER);
    }

    public boolean isAutoDisclaimer() {
        return preferences.prefs.getBoolean("tappx_privacy_autoDisclaimer", false);
    }

    public void showDisclaimer() {
        preferences.setShowDisclaimer(true);
    }

    public ConsentSnapshot getConsentState() {
        Boolean consent = preferences.getConsent();
        ConsentChoice choice = preferences.getChoice();
        String gdpr = preferences.prefs.getString("tappx_privacy_gdpr_consent", null);
        long timestamp = preferences.getConsentTimestamp();
        return new ConsentSnapshot(consent, choice, gdpr, timestamp);
    }

    /**
     * Consent needs both an explicit TRUE (null means unanswered) and a granted choice.
     */
    public boolean hasConsent() {
        if (!Boolean.TRUE.equals(preferences.getConsent())) {
            return false;
        }
        return preferences.getChoice().isGranted();
    }
    public String getMarkChoice() {
        String mark = preferences.prefs.getString("tappx_mark_choice", null);
        // Returns the stored mark only when it is longer than five characters; a shorter or
        // missing value gives null.
        if ((mark != null) && (mark.length() > 5)) {
            return mark;
        } else {
            return null;
        }
    }

    /**
     * Sends the saved choice only when a sync is pending, none is running and a choice exists. The
     * age sent is the seconds since the choice was saved, floored at zero: a timestamp 90 s ago
     * sends 90, and one in the future sends 0. On error the sync flag stays set, so a later call
     * tries again.
     */
    public void syncConsent() {
        if (syncing) {
            return;
        }
        if (!preferences.prefs.getBoolean("tappx_sync_required", false)) {
            return;
        }
        ConsentChoice choice = preferences.getChoice();
        if (choice == ConsentChoice.MISSING_ANSWER) {
            return; // No choice has been saved, canceling.
        }

        syncing = true;

        long timestamp = preferences.getConsentTimestamp();
        long diffSeconds = nowSeconds() - timestamp;
        long safeDiff = Math.max(diffSeconds, 0);

        final ConsentRequest.ConsentCallback callback = new ConsentRequest.ConsentCallback() {
            @Override
            public void onResult(boolean complete) {
                if (complete) {
                    preferences.prefs.edit().putBoolean("tappx_sync_required", false).apply();
                }
                syncing = false;
            }
        };

        consentRepository.consentState.request(
                safeDiff,
                choice,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        callback.onResult(true);
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void onError(Object error) {
                        callback.onResult(false);
                    }
                }
        );
    }

    private void updateChoice(ConsentChoice choice) {
        // Selecting the current choice again does nothing, so no sync is triggered.
        if (preferences.getChoice() == choice) {
            return;
        }

        preferences.setChoice(choice);
        preferences.setShowDisclaimer(false);

        // The sync flag and timestamp must be written before syncConsent runs, because it reads
        // both.
        preferences.prefs.edit().putBoolean("tappx_sync_required", true).apply();
        preferences.prefs.edit().putLong("tappx_consent_timestamp", nowSeconds()).apply();

        syncConsent();
    }

    public void grantDeveloper() {
        // Clears the developer override in preferences before the developer choice is saved.
        preferences.clearDeveloperOverride();
        updateChoice(ConsentChoice.GRANTED_DEVELOPER);
    }

    public void denyDeveloper() {
        preferences.clearDeveloperOverride();
        updateChoice(ConsentChoice.DENIED_DEVELOPER);
    }

    public void runWhenReady(Runnable callback) {
        readyQueue.runWhenReady(callback);
    }

    public void setGdprConsent(String value) {
        preferences.prefs.edit().putString("tappx_privacy_gdpr_consent", value).apply();
    }

    public void setAutoDisclaimer(boolean autoDisclaimer) {
        preferences.prefs.edit().putBoolean("tappx_privacy_autoDisclaimer", autoDisclaimer).apply();
    }

    /**
     * Asks the store for the consent content. An accepted response saves consent as true with its
     * HTML and passes that HTML on, and any other response saves false. An error only reports
     * failure and leaves stored consent untouched.
     */
    private void requestConsent(final ConsentResultListener listener) {
        final PrivacyClient.PrivacyListener privacyListener = new PrivacyClient.PrivacyListener() {
            @Override
            public void onDeclined() {
                preferences.setConsent(false, null);
                listener.onDeclined();
            }

            @Override
            public void onAccepted(String html, String gdprConsent) {
                preferences.setConsent(true, html);
                listener.onAccepted(html, gdprConsent);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        };

        client.store.request(
                new SuccessCallback() {
                    public void onSuccess(Object value) {
                        ConsentResponse state = (ConsentResponse) value;

                        String gdprConsent = state.getGdprConsent();
                        if (gdprConsent != null) {
                            // Save any GDPR response regardless of whether consent is accepted.
                            client.consentRepository.setGdprConsent(gdprConsent);
                        }

                        if (state.isAccepted()) {
                            // The response's extra value, not its GDPR string, is passed as the
                            // listener's second argument.
                            privacyListener.onAccepted(state.getHtml(), state.getExtra());
                        } else {
                            privacyListener.onDeclined();
                        }
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void onError(Object error) {
                        privacyListener.onFailed();
                    }
                }
        );
    }

    /**
     * Stored answers decide unless renewal is requested: false declines and true goes to
     * showStoredConsent. A null answer, or a set renewal flag, asks the store again.
     */
    private void checkConsent(final ConsentResultListener listener) {
        boolean renew = preferences.prefs.getBoolean("tappx_privacy_renew", false);
        Boolean consent = preferences.getConsent();
        if (Boolean.FALSE.equals(consent) && !renew) {
            listener.onDeclined();
            return;
        } else if (Boolean.TRUE.equals(consent) && !renew) {
            // Consent was already given and no renewal is requested.
            showStoredConsent(listener);
            return;
        }

        requestConsent(listener);
    }



    public interface ConsentResultListener {
        void onAccepted(String html, String gdprConsent);
        void onDeclined();
        void onFailed();
    }



    /**
     * When any choice has been saved, this path declines and no screen is shown. With no choice,
     * it reuses the stored HTML, or fetches it when none is stored.
     */
    private void showStoredConsent(ConsentResultListener listener) {
        ConsentChoice choice = preferences.getChoice();
        String html = preferences.prefs.getString("tappx_privacy_consent_html", null);
        if(choice != ConsentChoice.MISSING_ANSWER){
            listener.onDeclined();
        } else {
            if(html == null){
                requestConsent(listener);
            } else {
                listener.onAccepted(html, null);
            }
        }

    }

    /**
     * The context is held weakly, so a queued flow does not keep an activity alive. The flow runs
     * at once unless another flow holds the queue. initCallback is queued only after the flow
     * starts, so it runs once this flow releases the queue, or at once if the flow already has.
     */
    public void ensureConsent(final Context context, final Runnable initCallback) {
        final WeakReference<Context> reference = new WeakReference<Context>(context);

        expireOldConsent();

        Runnable onPrivacyInitFinished = new Runnable() {
            @Override
            public void run() {
                showConsentFlow(reference);
                if(initCallback != null)
                    readyQueue.runWhenReady(initCallback);
            }
        };

        readyQueue.runWhenReady(onPrivacyInitFinished);
    }

    private void showConsentFlow(final WeakReference<Context> reference) {
        // The queue is held before any outcome can call reset, so callbacks queued meanwhile wait
        // for this flow to end.
        readyQueue.markReady();

        ConsentResultListener onConsent = new ConsentResultListener() {
            @Override
            public void onAccepted(String html, String markChoice) {
                Context context = reference.get();
                // If the context has been collected, no screen can open, so the queue is released
                // instead.
                if (context == null) {
                    readyQueue.reset();
                } else {
                    showConsentScreen(context, html, markChoice);
                }
            }

            @Override
            public void onDeclined() {
                readyQueue.reset();
            }

            @Override
            public void onFailed() {
                readyQueue.reset();
            }
        };

        this.checkConsent(onConsent);
    }

    private void showConsentScreen(Context context, String html, String markChoice) {
        Intent intent = ConsentIntents.createIntent(context, html, markChoice);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A failed start is logged with the activity's class names instead of being thrown.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            String desc = TextCodec.decode("dfKcWOaG8KPoMfm5zts08Qlu05+R8BIzO3YcOMbimy7M7b66oYD1J20myZSpOoOWRYcUsjDmTjtwSPWh2TgTXA");
            Logger.log(desc, PrivacyConsentActivity.class.getName(), PrivacyConsentActivity.class.getSimpleName());
        }
    }

    /**
     * Bypasses the ready queue and the saved choice. Stored accepted HTML is shown again. With no
     * answer, or true without HTML, the store is asked, and only an accepted response opens the
     * screen. A stored false does nothing.
     */
    public void showConsentIfNeeded(final Context context) {
        Boolean consent = preferences.getConsent();

        final boolean showingStoredConsent = Boolean.TRUE.equals(consent);
        final String storedHtml = preferences.prefs.getString("tappx_privacy_consent_html", null);

        if (showingStoredConsent && storedHtml != null) {
            showConsentScreen(context, storedHtml, null);

        } else if (!Boolean.FALSE.equals(consent)) {
            ConsentResultListener listener = new ConsentResultListener() {
                @Override
                public void onAccepted(String html, String markChoice) {
                    // Shows the html just received.
                    showConsentScreen(context, html, markChoice);
                }

                @Override
                public void onDeclined() { /* no-op */ }

                @Override
                public void onFailed() { /* no-op */ }
            };

            requestConsent(listener);
        }
    }

    /**
     * Stores whether privacy applies, the mark choice when given, and the version. A version
     * different from the stored one (default 0) re-enables the disclaimer: for example, stored 2
     * and new 3 saves 3 and calls showDisclaimer.
     */
    public void applyPrivacyState(boolean persistent, int version, String markChoice) {
        preferences.prefs.edit().putInt(
                "tappx_privacy_applies", preferences.toAppliesValue(persistent)
        ).apply();

        if (markChoice != null) {
            preferences.prefs
                    .edit()
                    .putString("tappx_mark_choice", markChoice)
                    .apply();
        }

        int oldVersion = preferences.prefs.getInt("tappx_privacy_version", 0);
        if (oldVersion != version) {
            preferences.prefs.edit().putInt("tappx_privacy_version", version).apply();
            showDisclaimer();
        }
    }


}
