/*
 * Creates privacy managers from one provider per process, made lazily by getInstance through
 * double-checked locking on a volatile field. Each getManager call builds a new
 * PrivacyConsentManager from SdkComponents parts and wraps it in PrivacyManagerImpl. Every manager
 * shares the provider's single ReadyQueue, so consent flows started through different managers
 * wait on one another.
 */
package com.tappx.privacy;

import android.content.Context;

import com.tappx.ads.core.internal.SdkComponents;
import com.tappx.ads.core.internal.data.ConsentRepository;
import com.tappx.ads.core.internal.data.ConsentStore;
import com.tappx.sdk.android.TappxPrivacyManager;

public final class PrivacyManagerProvider {
    public final Context context;
    public final ReadyQueue readyQueue = new ReadyQueue();

    public static volatile PrivacyManagerProvider instance;

    public static PrivacyManagerProvider getInstance(Context context) {
        PrivacyManagerProvider localValue = instance;
        if (localValue == null) {
            synchronized (PrivacyManagerProvider.class) {
                localValue = instance;
                if (localValue == null) {
                    // The application context is kept, so the singleton does not hold an activity;
                    // later calls ignore their context argument.
                    localValue = new PrivacyManagerProvider(context.getApplicationContext());
                    instance = localValue;
                }
            }
        }
        return localValue;
    }

    public PrivacyManagerProvider(Context context) {
        this.context = context;
    }

    public TappxPrivacyManager getManager() {
        PrivacyConsentManager manager = createConsentManager();
        return new PrivacyManagerImpl(manager);
    }

    /**
     * Preferences and the consent repository are each built on the SDK storage, and a consent
     * store from SdkComponents goes both into the client and into the ConsentRequest used for
     * sync.
     */
    public PrivacyConsentManager createConsentManager() {
        return new PrivacyConsentManager(
                createPreferences(),
                new PrivacyClient(
                        createConsentStore(),
                        createConsentRepository()),
                readyQueue,
                createConsentRequest()
        );
    }

    private Preferences createPreferences() {
        return new Preferences(getSdkComponents().getStorage());
    }

    private ConsentStore createConsentStore() {
        return getSdkComponents().getConsentStore();
    }

    private SdkComponents getSdkComponents() {
        return SdkComponents.getInstance(context);
    }

    private ConsentRequest createConsentRequest() {
        return new ConsentRequest(createConsentStore());
    }

    private ConsentRepository createConsentRepository() {
        return new ConsentRepository(getSdkComponents().getStorage());
    }

    public ReadyQueue getReadyQueue() {
        return this.readyQueue;
    }

}
