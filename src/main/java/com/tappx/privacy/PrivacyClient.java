/*
 * Bundles the consent store, which is asked for the consent screen content, with the repository
 * that keeps the GDPR consent string; PrivacyListener carries the accepted, declined and failed
 * outcomes.
 */
package com.tappx.privacy;

import com.tappx.ads.core.internal.data.ConsentRepository;
import com.tappx.ads.core.internal.data.ConsentStore;

public class PrivacyClient {
    public interface PrivacyListener {
        void onAccepted(String html, String gdprConsent);
        void onDeclined();
        void onFailed();
    }

    public final ConsentStore store;
    public final ConsentRepository consentRepository;

    public PrivacyClient(ConsentStore store, ConsentRepository consentRepository) {
        this.store = store;
        this.consentRepository = consentRepository;
    }

    

}
