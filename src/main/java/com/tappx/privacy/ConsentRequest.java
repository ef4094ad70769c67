package com.tappx.privacy;

import com.tappx.ads.core.internal.data.ConsentStore;

/**
 * Holds the consent store through which the user's consent choice is reported.
 */
public class ConsentRequest {
    /**
     * Reports whether the consent choice reached the store.
     */
    public interface ConsentCallback {
        void onResult(boolean success);
    }

    public final ConsentStore consentState;

    public ConsentRequest(ConsentStore consentState) {
        this.consentState = consentState;
    }


}
