/*
 * Keeps one interstitial preloaded from a priority list of ad networks and decides when a zap
 * request may show it. fetchInterstitial refreshes the network order from the factory, and load
 * creates an ad for the current index. A load error steps to the next network or, after the last,
 * waits for a retry timer that refetches every 10 seconds while nothing is loaded.
 * forceShowInterstitial gates display by a first-launch delay, a two-minute gap since the last
 * dismiss, and a click count or elapsed time. onStart, onStop and onDestroy set the activity and
 * running flag and reset state.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.ads.interstitials.InterstitialBase.Origin;
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory;
import com.garlano.coreprovider.consent.AdsConsentModule;
import com.garlano.coreprovider.preferences.AdPreferencesUseCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InterstitialWrapper implements InterstitialListener {
    public static final String TAG = "InterstitialWrapper";

    /**
     * Delay in ms (10 s) between retry timer runs; each run refetches when no ad is loaded and
     * then reschedules itself.
     */
    public static final long RETRY_TIME = 10 * 1000;

    /**
     * Network type names in priority order, refilled from the factory on every fetch;
     * mCurrentTypeIndex points into it.
     */
    public final List<String> mCurrentPrioritiesList = new ArrayList<>();
    public final InterstitialFactory mInterstitialFactory;
    public final InterstitialDynamicParameters mInterstitialDynamicParameters;
    public final AdsConsentModule mAdsConsentModule;
    public final AdKeywordsProvider mAdKeywordsProvider;
    public final AdPreferencesUseCase mAdPreferencesUseCase;
    public Activity mActivity;
    public int mCurrentTypeIndex = 0;
    public InterstitialBase mInterstitial;
    public boolean mIsRunning = false;
    public LoadingState mLoadingState = LoadingState.NotLoaded;
    /**
     * Origin requested while an ad was still loading; onLoadSuccess shows the ad with it, and None
     * means no show is pending.
     */
    public InterstitialBase.Origin mNextToShowOrigin = InterstitialBase.Origin.None;
    /**
     * Handler() binds to the looper of the thread that constructs the wrapper, so retry runnables
     * run on that thread.
     */
    public final Handler mRetryHandler = new Handler();

    public InterstitialWrapper(
            InterstitialFactory interstitialFactory,
            AdKeywordsProvider adKeywordsProvider,
            InterstitialDynamicParameters interstitialDynamicParameters,
            AdsConsentModule adsConsentModule,
            AdPreferencesUseCase adPreferencesUseCase
    ) {
        this.mInterstitialFactory = interstitialFactory;
        this.mAdKeywordsProvider = adKeywordsProvider;
        this.mInterstitialDynamicParameters = interstitialDynamicParameters;
        this.mAdsConsentModule = adsConsentModule;
        this.mAdPreferencesUseCase = adPreferencesUseCase;
    }

    private void destroyInterstitial() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    /**
     * Should be called as soon as the app is launched or restarted
     */
    public synchronized void onCreate() {
        mIsRunning = false;
    }

    /**
     * Without force a loaded ad is kept; with force, or when nothing is loaded, the current ad is
     * dropped and loading restarts at the first network of a fresh order.
     */
    private void fetchInterstitial(boolean force) {
        if (mLoadingState == LoadingState.Loaded && mInterstitial != null && !force) {
            return;
        }

        destroyInterstitial();

        // With force the state also returns to NotLoaded, which load needs, since load returns
        // early while the state is Loaded.
        resetState(force);
        mCurrentPrioritiesList.clear();
        mCurrentPrioritiesList.addAll(this.mInterstitialFactory.getCurrentNetworksOrder());

        load();
    }

    private int incrementAndGetClickCount() {
        int clickCount = this.mAdPreferencesUseCase.getZappingClickCount() + 1;
        this.mAdPreferencesUseCase.setZappingClickCount(clickCount);
        return clickCount;
    }

    private void load() {
        // Nothing is loaded without an activity or networks, and a loaded ad is never replaced
        // here.
        if (mActivity == null || mCurrentPrioritiesList.isEmpty() || mLoadingState == LoadingState.Loaded) {
            return;
        }

        destroyInterstitial();

        mLoadingState = LoadingState.Loading;

        String currentType = mCurrentPrioritiesList.get(mCurrentTypeIndex);

        try {
            Log.e(TAG, String.format(Locale.US, "Loading interstitial for \"%s\"", currentType));
            final InterstitialBase interstitial = this.mInterstitialFactory.createInterstitial(currentType, mActivity, mAdKeywordsProvider);
            mInterstitial = interstitial;
            // The load outcome counts only while this ad is still the current one, so a late
            // answer from an ad that a later fetch dropped changes nothing.
            interstitial.load(this.mAdsConsentModule.arePersonalizedAdsDisabled(), new InterstitialListener() {
                @Override
                public void onLoadSuccess() {
                    if (mInterstitial == interstitial) {
                        InterstitialWrapper.this.onLoadSuccess();
                    }
                }

                @Override
                public void onLoadError() {
                    if (mInterstitial == interstitial) {
                        InterstitialWrapper.this.onLoadError();
                    }
                }

                // Clicks and dismissals are passed on without the identity check used for load
                // results.
                @Override
                public void onAdClicked() {
                    InterstitialWrapper.this.onAdClicked();
                }

                @Override
                public void onDismiss() {
                    InterstitialWrapper.this.onDismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, String.format(Locale.US, "Error when loading interstitial for \"%s\"", currentType), e);
            onLoadError();
        }
    }

    @Override
    public void onAdClicked() { }

    /**
     * Called when an interstitial show is finished
     */
    @Override
    public void onDismiss() {
        // Every dismiss starts the two-minute pause checked in forceShowInterstitial, and a
        // Timer-origin dismiss also restarts the timed interval.
        long timestampDismissed = System.currentTimeMillis();
        this.mAdPreferencesUseCase.setTimestampForLastInterstitialDismissed(timestampDismissed);

        if (mInterstitial != null && mInterstitial.getOrigin() == Origin.Timer) {
            this.mAdPreferencesUseCase.setTimestampForLastTimedInterstitialDismissed(timestampDismissed);
        }

        // Forces a new load right away so the next ad is ready; the ad just shown is not reused.
        fetchInterstitial(true);
    }

    /**
     * Called when interstitial fails to load
     */
    @Override
    public void onLoadError() {
        // Only a failure during Loading counts, so a duplicate or late error after success or a
        // reset is ignored.
        if (mActivity == null || mCurrentPrioritiesList.isEmpty() || mLoadingState != LoadingState.Loading) {
            return;
        }

        // Example with three networks: when index 0 fails the index becomes 1 and the next network
        // loads at once; when index 2 fails the index wraps to 0, the state becomes NotLoaded, and
        // only the retry timer restarts the cycle 10 s later. With a single network every failure
        // wraps to 0.
        mCurrentTypeIndex = mCurrentTypeIndex >= mCurrentPrioritiesList.size() - 1 ? 0 : mCurrentTypeIndex + 1;
        if (mCurrentTypeIndex != 0) {
            startRetryTimer();
            load();
        } else {
            mLoadingState = LoadingState.NotLoaded;
            startRetryTimer();
        }
    }

    /**
     * Called when interstitial is loaded
     */
    @Override
    public void onLoadSuccess() {
        if (mActivity == null || mCurrentPrioritiesList.isEmpty() || mInterstitial == null) {
            return;
        }

        mLoadingState = LoadingState.Loaded;

        Log.e(TAG, String.format(Locale.US, "Interstitial for \"%s\" loaded", mCurrentPrioritiesList.get(mCurrentTypeIndex)));

        // If waiting for this interstitial to load to display it, do it now
        if (mNextToShowOrigin != Origin.None && mIsRunning) {
            mInterstitial.setOrigin(mNextToShowOrigin);
            showInterstitial(mInterstitial);
            mNextToShowOrigin = Origin.None;
        }
    }

    /**
     * Should be called as soon as the app comes into view.
     */
    public synchronized void onStart(Activity activity) {
        mActivity = activity;
        mIsRunning = true;

        long time = System.currentTimeMillis();
        // -1 marks a value never stored, so the timed interval is measured from this first start.
        if (this.mAdPreferencesUseCase.getTimestampForLastTimedInterstitialDismissed() == -1) // Set the time only on first start
        {
            this.mAdPreferencesUseCase.setTimestampForLastTimedInterstitialDismissed(time);
        }

        // A loaded ad survives onStop and is reused here; the timer then retries while nothing is
        // loaded.
        fetchInterstitial(false);
        startRetryTimer();
    }

    /**
     * Should be called as soon as the app goes to background
     */
    public synchronized void onStop() {
        // resetState(false) keeps the loaded ad and its state but clears the network index and any
        // pending show, and pending retries are cancelled.
        resetState(false);
        mRetryHandler.removeCallbacksAndMessages(null);
        mIsRunning = false;
    }

    /**
     * Should be called as soon as the app is destroyed
     */
    public synchronized void onDestroy() {
        destroyInterstitial();

        // A full reset drops the ad and sets NotLoaded, so the next onStart loads from scratch.
        resetState(true);
        mRetryHandler.removeCallbacksAndMessages(null);
        mIsRunning = false;
    }

    /**
     * Should be called when a channel was zapped
     */
    public synchronized void forceShowInterstitial() {
        if (mActivity == null || mCurrentPrioritiesList.isEmpty() || !mIsRunning) {
            return;
        }

        // Check if time to first interstitial has passed
        int clickCount = incrementAndGetClickCount();
        long timeInMillis = System.currentTimeMillis();
        long firstLaunchTimestamp = this.mAdPreferencesUseCase.getFirstLaunchTimestamp();
        // A missing (-1) or future first-launch time counts as satisfying the first-interstitial
        // delay.
        boolean validTimeForFirstInterstitial = firstLaunchTimestamp == -1
                || firstLaunchTimestamp > timeInMillis
                || timeInMillis - firstLaunchTimestamp >= this.mInterstitialDynamicParameters.getTimeToFirstInterstitialMillis();
        if (!validTimeForFirstInterstitial) {
            return;
        }

        long timestampLastDismissed = this.mAdPreferencesUseCase.getTimestampForLastInterstitialDismissed();
        long timeElapsedSinceLastDismissed = timeInMillis - timestampLastDismissed;
        // Example: a dismiss 90 s ago blocks the request, and every later one until two minutes
        // have passed.
        if (timeElapsedSinceLastDismissed <= 120 * 1000) { // Less than 2 minutes have passed
            Log.w(TAG, "Next interstitial: 120 seconds haven't passed yet, ignoring request...");
            return;
        }

        // User has reached, via zapping, the required amount of clicks
        int clicksRequiredForZappingInterstitial = this.mInterstitialDynamicParameters.getClicksNeededForZappingInterstitial();
        boolean clicksReached = clickCount >= clicksRequiredForZappingInterstitial;
        long timeBetweenInterstitialsMs = this.mInterstitialDynamicParameters.getTimeBetweenInterstitialsMillis();
        long timestampLastTimedInterstitialDismissed = this.mAdPreferencesUseCase.getTimestampForLastTimedInterstitialDismissed();
        if (timestampLastTimedInterstitialDismissed == -1) { // If -1, first launch. Initialize with current time (can only show after 'timeBetweenInterstitialsMs')
            timestampLastTimedInterstitialDismissed = timeInMillis;
            this.mAdPreferencesUseCase.setTimestampForLastTimedInterstitialDismissed(timestampLastTimedInterstitialDismissed);
        }
        long timeLeapsedSinceLastTimedInterstitialDismissed = timeInMillis - timestampLastTimedInterstitialDismissed;
        // Example: 5 clicks needed and 300000 ms between interstitials; with 3 clicks and 310 s
        // since the last timed dismiss, timeIsUp holds and the origin is Timer. Reaching the
        // clicks gives Zapping even when time is also up.
        boolean timeIsUp =  timeLeapsedSinceLastTimedInterstitialDismissed >= timeBetweenInterstitialsMs;

        int clicksLeft = Math.max(0, clicksRequiredForZappingInterstitial - clickCount);
        long timeLeft = Math.max(0, timeBetweenInterstitialsMs - timeLeapsedSinceLastTimedInterstitialDismissed) / 1000;
        Log.w(TAG, String.format(Locale.US, "Next interstitial: %d clicks left OR %d seconds left", clicksLeft, timeLeft));

        if (clicksReached || timeIsUp) {
            Origin origin = clicksReached ? Origin.Zapping : Origin.Timer;

            if (mLoadingState == LoadingState.Loading) {
                // Show once the interstitial has loaded
                mNextToShowOrigin = origin;
            } else if (mLoadingState == LoadingState.NotLoaded) {
                // Nothing loaded, nothing to show
                mNextToShowOrigin = Origin.None;
            } else {
                // Show immediately
                mNextToShowOrigin = Origin.None;
                mInterstitial.setOrigin(origin);
                showInterstitial(mInterstitial);
            }
        }
    }

    private void resetClickCount() {
        this.mAdPreferencesUseCase.setZappingClickCount(0);
    }

    /**
     * allState also drops the ad and marks NotLoaded; in both cases the network index and the
     * pending show are cleared.
     */
    private void resetState(boolean allState) {
        if (allState) {
            destroyInterstitial();
            mLoadingState = LoadingState.NotLoaded;
        }

        mCurrentTypeIndex = 0;
        mNextToShowOrigin = Origin.None;
    }

    private void showInterstitial(InterstitialBase interstitialBase) {
        if (!mIsRunning) {
            return;
        }

        // A successful show resets the click count, and a failed one forces a fetch so that a new
        // ad is loaded.
        boolean success = interstitialBase.show();
        if (success) {
            resetClickCount();
            Log.e(TAG, String.format(Locale.US, "Showing interstitial for origin %s!", interstitialBase.getOrigin()));
        } else {
            fetchInterstitial(true);
        }
    }

    private void startRetryTimer() {
        // Clearing first keeps at most one pending retry; removeCallbacksAndMessages(null) also
        // clears anything else posted to this handler.
        mRetryHandler.removeCallbacksAndMessages(null);
        mRetryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable reschedules itself while running, so the check repeats every 10 s
                // until mIsRunning is false or onStop or onDestroy clears the handler.
                if (mIsRunning) {
                    if (mLoadingState != LoadingState.Loaded) {
                        fetchInterstitial(true);
                        Log.e(TAG, "Interstitial took to long to load. Retrying...");
                    }

                    startRetryTimer();
                }
            }
        }, RETRY_TIME);
    }

    public enum LoadingState {
        NotLoaded,
        Loading,
        Loaded
    }

}
