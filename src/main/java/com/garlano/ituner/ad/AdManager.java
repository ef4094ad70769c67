/*
 * A process-wide singleton that drives the banner, interstitial and native ad wrappers from
 * activity lifecycle callbacks. onCreate/onDestroy and onStart/onStop are reference-counted, so
 * the shared wrappers survive moves between activities and are torn down or stopped only when the
 * last activity goes. onCreate initialises the ad SDKs once, builds wrappers lazily and sets the
 * state to Initialized, which sets up Firebase Remote Config on free installs. onStart sets
 * Running, starts the wrappers on the given banner container and may trigger a throttled remote
 * fetch. Two parameter objects give the wrappers timing values from remote config, or fixed
 * defaults when remote config is absent.
 */
package com.garlano.ituner.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.ads.banners.BannerDynamicParameters;
import com.garlano.coreprovider.ads.banners.BannerWrapper;
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters;
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper;
import com.garlano.coreprovider.ads.natives.NativeWrapper;
import com.garlano.coreprovider.consent.AdsConsentModule;
import com.garlano.coreprovider.preferences.AdPreferencesUseCase;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.usecase.AdsUseCase;
import com.garlano.ituner.ad.usecase.AdsUseCaseImpl;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

import java.util.List;

/**
 * Class responsible of managing AdWrappers
 */
public class AdManager implements AdKeywordsProvider {

    /**
     * Class.toString yields "class " plus the fully qualified name, so the tag carries the whole
     * package path.
     */
    public static final String TAG = AdManager.class.toString();

    /**
     * Created on the first getInstance call and kept for the life of the process; because the
     * field is public, it can also be set directly.
     */
    public static AdManager sInstance;

    public static AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /**
     * NotInitialized before the first onCreate and after the last onDestroy. Initialized after
     * onCreate or the last onStop. Running from onStart until the last onStop.
     */
    public enum State {
        NotInitialized,
        Initialized,
        Running
    }

    /**
     * Never reset in onDestroy, so the SDKs are initialised and mAdsUseCase is built once per
     * process, even after a full teardown.
     */
    public boolean mInitializedAdSdks = false;
    public State mState = State.NotInitialized;
    /**
     * Live counts of created and started activities. For example, with two activities created the
     * count is 2, and the first onDestroy drops it to 1 and returns early.
     */
    public int mCreatedCount = 0;
    public int mStartedCount = 0;

    public Context applicationContext;
    public AdsUseCase mAdsUseCase;
    public InterstitialWrapper mInterstitialWrapper;
    public BannerWrapper mBannerWrapper;
    public NativeWrapper mNativeWrapper;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public OnCompleteListener<Boolean> mFirebaseOnCompleteListener;
    /**
     * Null until updateAdKeywords is called, and cleared again by the last onDestroy.
     */
    public List<String> latestAdKeywords;

    public NativeWrapper getNativeWrapper() {
        return mNativeWrapper;
    }

    public synchronized void onCreate(Activity activity) {
        mCreatedCount++;

        // Only the first activity's application context is kept, so the singleton holds no
        // reference to an Activity.
        if (applicationContext == null) {
            applicationContext = activity.getApplicationContext();
        }
        Utils.reportAdblockerPresence();

        /* Init AdSdks */
        if (!mInitializedAdSdks) {
            // The flag is set before initialisation, so a later onCreate never repeats initAdSdks.
            mInitializedAdSdks = true;
            mAdsUseCase = new AdsUseCaseImpl(applicationContext);
            mAdsUseCase.initAdSdks();
        }

        // The consent module reaches a wrapper only when that wrapper is built; later onCreate
        // calls that reuse the wrapper do not pass it in.
        AdsConsentModule consentModule = MyApplication.getInstance().getAdsConsentModule();
        if (mInterstitialWrapper == null) {
            mInterstitialWrapper = new InterstitialWrapper(
                    mAdsUseCase.getInterstitialFactory(),
                    this,
                    mInterstitialParameters,
                    consentModule,
                    new AdPreferencesUseCase(applicationContext)
            );
        }

        // Runs on every activity creation, including when the wrapper is reused from an earlier
        // activity.
        mInterstitialWrapper.onCreate();

        if (mBannerWrapper == null) {
            mBannerWrapper = new BannerWrapper(
                    mAdsUseCase.getBannerFactory(),
                    this,
                    mBannerParameters,
                    consentModule
            );
        }

        mBannerWrapper.onCreate();

        // Unlike the other two wrappers, the native wrapper is never cleared in onDestroy, so it
        // lasts for the whole process.
        if (mNativeWrapper == null) {
            mNativeWrapper = new NativeWrapper(mAdsUseCase.getNativeAdsFactory());
        }

        // Every onCreate sets the state to Initialized, even while another activity is started;
        // the next onStart sets it back to Running.
        adMobInitFinished();
    }

    public synchronized void onDestroy() {
        mCreatedCount--;
        if (mCreatedCount > 0) {
            return;
        }
        // Wrappers are destroyed and nulled so the next onCreate builds fresh ones. mAdsUseCase,
        // the native wrapper and remote config are kept.
        latestAdKeywords = null;
        mState = State.NotInitialized;
        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onDestroy();
            mInterstitialWrapper = null;
        }

        if (mBannerWrapper != null) {
            mBannerWrapper.onDestroy();
            mBannerWrapper = null;
        }
    }

    public synchronized void onStart(Activity activity, int bannerViewId) {
        // The count is raised before the early return, so onStop stays balanced even when ads are
        // skipped.
        mStartedCount++;
        mState = State.Running;

        ViewGroup bannerContainer = activity.findViewById(bannerViewId);

        // The state was just set to Running, so this branch runs only when the app is not a free
        // install.
        if (!isRunning()) {
            //Hide banner in case it was previously active
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onStart(activity);
        }

        // The banner starts only if the activity actually contains a view with bannerViewId;
        // findViewById returns null otherwise.
        if (mBannerWrapper != null && bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            mBannerWrapper.onStart(activity, bannerContainer);
        }
        // Does nothing until initRemoteConfig has run, which happens only on free installs.
        firebaseRemoteConfigFetch();
    }

    public synchronized void onStop() {
        mStartedCount--;
        // Only the last onStop drops the state back to Initialized and stops the wrappers.
        if (mStartedCount > 0) {
            return;
        }
        mState = State.Initialized;
        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onStop();
        }
        if (mBannerWrapper != null) {
            mBannerWrapper.onStop();
        }
    }

    /**
     * Forces an interstitial only while an activity is started on a free install.
     */
    public void showInterstitialForZapping() {
        if (!isRunning()) {
            return;
        }

        if (this.mInterstitialWrapper != null) {
            this.mInterstitialWrapper.forceShowInterstitial();
        }
    }

    /* ------------------------------------------------------------------------------------------ *
     *
     * Called at the end of onCreate: starts remote config once ads are enabled
     *
     * ------------------------------------------------------------------------------------------ */

    private void adMobInitFinished() {
        mState = State.Initialized;

        // The state was set to Initialized on the line above, so this depends only on isFree. Paid
        // installs never create remote config, and both parameter objects then use their fixed
        // defaults.
        if (isInitialized()) {
            initRemoteConfig();
        }
    }

    /*
     * Predefined parameters for AdWrappers
     */

    public final InterstitialDynamicParameters mInterstitialParameters = new InterstitialDynamicParameters() {
        @Override
        public long getTimeToFirstInterstitialMillis() {
            // The remote value is in seconds; the fallback is 600 s, which gives 600000 ms.
            long seconds = mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong("time_to_first_interstitial") : 600;
            return seconds * 1000L;
        }

        @Override
        public long getTimeBetweenInterstitialsMillis() {
            final long constant = mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong("constant_time_between_interstitial") : 90L;
            final int openedApps = MyApplication.getInstance().getAppUsageTrackerModule().getSessionsCount();
            // Example with constant 90: for 9 sessions, log10(10) = 1, the result is 90 and is
            // raised to 120, giving 120000 ms. For 0 sessions, log10(1) = 0, 90/0.0 is infinity,
            // Math.round gives Long.MAX_VALUE, which is capped at 300. The result therefore always
            // lies between 120 and 300 seconds.
            final double sessionsLog10 = Math.log10(openedApps + 1);
            final long result = Math.round(constant / sessionsLog10);
            final long coerced = Math.max(Math.min(result, 300L), /* 5 mins */ 120 /* 2 mins */);
            return coerced * 1000L;
        }

        @Override
        public int getClicksNeededForZappingInterstitial() {
            // The long is narrowed to int, and the fallback is 3 interactions.
            return mFirebaseRemoteConfig != null ? (int) mFirebaseRemoteConfig.getLong("interactions_between_interstitials") : 3;
        }
    };

    public final BannerDynamicParameters mBannerParameters = new BannerDynamicParameters() {
        @Override
        public long getRestartTimeMillis() {
            // The remote value and the fallback are both in seconds and are converted to
            // milliseconds.
            final long value = mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong("HUAWEI_RESTART_BANNER_SECONDS") : BannerWrapper.DEFAULT_RESTART_TIME_SECONDS;
            return value * 1000L;
        }
    };

    /* ------------------------------------------------------------------------------------------ *
     *
     * Firebase Remote Config Integration
     *
     * ------------------------------------------------------------------------------------------ */

    private boolean isInitialized() {
        return mState == State.Initialized && AppSettingsManager.getInstance().isFree();
    }

    private boolean isRunning() {
        return mState == State.Running && AppSettingsManager.getInstance().isFree();
    }

    private void initRemoteConfig() {
        // mFirebaseRemoteConfig is never cleared, so setup runs at most once per process.
        if (mFirebaseRemoteConfig != null) {
            // Already initialized
            return;
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // In-app defaults (res/xml/remote_config_defaults.xml) until a fetch brings remote values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // A single listener is stored and reused by every fetch. It refreshes the use case whether
        // or not the fetch succeeded.
        mFirebaseOnCompleteListener = task -> {
            Log.d(TAG, "Firebase finished fetching -> SUCCESS=" + task.isSuccessful());
            mAdsUseCase.updateRemoteConfig();
        };
        // Applies the current values right away, so the use case has a configuration before any
        // fetch completes.
        mAdsUseCase.updateRemoteConfig();

    }

    private void firebaseRemoteConfigFetch() {
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        FirebaseRemoteConfigInfo firebaseRemoteConfigInfo = mFirebaseRemoteConfig.getInfo();
        long lastFetchCallTime = firebaseRemoteConfigInfo.getFetchTimeMillis();
        // Elapsed milliseconds since the recorded fetch time. 960000 ms is 16 minutes; for
        // example, a fetch 10 minutes ago gives a delta of 600000, so the fetch is skipped and the
        // log reports 600 seconds.
        long delta = System.currentTimeMillis() - lastFetchCallTime;
        // Fetch at most once every 16 minutes
        if (delta > 960000L) {
            mFirebaseRemoteConfig.fetchAndActivate()
                                 .addOnCompleteListener(mFirebaseOnCompleteListener);
        } else {
            Log.d(TAG, String.format("FirebaseRemoteConfig last fetch call was %d seconds ago, ignoring fetch", delta / 1000));
        }
    }

    @Override
    public List<String> getAdKeywords() {
        // May return null before any keywords arrive or after a full teardown.
        return latestAdKeywords;
    }

    public void updateAdKeywords(List<String> keywords) {
        Log.d(TAG, "updating ad keywords => " + keywords);
        // The given list is stored as the same reference, so later changes to it by the caller
        // show through getAdKeywords.
        this.latestAdKeywords = keywords;
    }


}
