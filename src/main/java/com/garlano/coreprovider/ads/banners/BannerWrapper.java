/*
 * Rotates banner networks in a container by priority. Each load copies the factory's network
 * order, builds a banner for the current index and loads it; the banner reports back through the
 * BannerListener methods. A failure advances the index, wrapping to the first network, and a
 * success shows the view and sets the index to zero. mHandler runs the pending load, delayed once
 * a full pass has failed, while mResetHandler restarts the whole rotation on a period from
 * mDynamicParameters. onStart begins rotation, onStop and onDestroy end it, and mIsRunning gates
 * every step.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.ads.banners.factory.BannerFactory;
import com.garlano.coreprovider.consent.AdsConsentModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BannerWrapper implements BannerListener  {
    public static final String TAG = "BannerWrapper";

    public final BannerFactory mBannerFactory;
    public final AdKeywordsProvider mAdKeywordsProvider;
    public final BannerDynamicParameters mDynamicParameters;
    public final AdsConsentModule mAdsConsentModule;

    /**
     * The network order copied at each load; mCurrentType indexes into it until the next load.
     */
    public final List<String> mCurrentPrioritiesList = new ArrayList<>();

    /**
     * Index of the network being tried; set to 0 on show, stop and wraparound.
     */
    public int mCurrentType = 0;
    public Activity mActivity;
    public ViewGroup mContainer;

    // Timer that loads the next banner, delayed by DEFAULT_REFRESH_TIME_SECONDS when cycling back to the first network
    public final Handler mHandler = new Handler();
    // Timer that periodically resets the banner rotation in case the current banner doesn't notify
    public final Handler mResetHandler = new Handler();

    /**
     * True only between onStart and onStop or onDestroy; loadNextBanner and showBanner stop the
     * rotation when it is false.
     */
    public boolean mIsRunning = false;

    public BannerBase mBanner;

    /**
     * Seconds; multiplied by 1000 for postDelayed.
     */
    public static final int DEFAULT_REFRESH_TIME_SECONDS = 20;
    public static final int DEFAULT_RESTART_TIME_SECONDS = 120;

    public BannerWrapper(BannerFactory bannerFactory, AdKeywordsProvider adKeywordsProvider, BannerDynamicParameters adDynamicParameters, AdsConsentModule adsConsentModule) {
        mBannerFactory = bannerFactory;
        mAdKeywordsProvider = adKeywordsProvider;
        mDynamicParameters = adDynamicParameters;
        mAdsConsentModule = adsConsentModule;
    }

    private void destroyBanner() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }

    private void load() {
        // Cancels pending loads and resets and sets the index to 0, so the new pass starts at the
        // first network.
        stopAdRotation();

        if (mActivity != null && mContainer != null && mIsRunning) {
            destroyBanner();

            mCurrentPrioritiesList.clear();
            mCurrentPrioritiesList.addAll(mBannerFactory.getCurrentNetworksOrder());

            // Passing false means the first banner loads without delay.
            loadNextBanner(false);

            scheduleReset();
        }
    }

    /**
     * recursive is true only when called from onLoadError; combined with an index back at 0 it
     * means every network has failed in turn. For example, with three networks, failures at 0, 1
     * and 2 wrap the index to 0, the container is hidden, and the next try starts 20 seconds
     * later, while a call from load starts at once.
     */
    private synchronized void loadNextBanner(boolean recursive) {
        if (mActivity != null && !mCurrentPrioritiesList.isEmpty() && mContainer != null && mIsRunning) {
            if (mBanner != null) {
                mBanner.destroy();
                mBanner = null;
            }

            try {
                mBanner = mBannerFactory.createBanner(mCurrentPrioritiesList.get(mCurrentType),
                        mActivity, mAdKeywordsProvider, mContainer.getWidth(), mContainer.getHeight(), this);

                // Keeps at most one pending load on mHandler.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from load counts as a failure of this network and
                            // advances the rotation.
                            mBanner.load(mAdsConsentModule.arePersonalizedAdsDisabled());
                        } catch (Exception e) {
                            Log.e(TAG, "Banner load exception", e);
                            onLoadError();
                        }
                    }
                }, (mCurrentType == 0 && recursive) ? DEFAULT_REFRESH_TIME_SECONDS * 1000L : 0L);

                if (mCurrentType == 0 && recursive) {
                    mContainer.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException e) {
                // A factory IllegalArgumentException is also treated as a failure, posted with the
                // same delay rather than handled immediately.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError();
                    }
                }, (mCurrentType == 0 && recursive) ? DEFAULT_REFRESH_TIME_SECONDS * 1000L : 0L);
            }
        } else {
            // With no activity, container or networks, or when not running, all timers stop and
            // the index returns to 0.
            stopAdRotation();
        }
    }

    private void scheduleReset() {
        mResetHandler.removeCallbacksAndMessages(null);
        // The runnable reposts itself after each reset, reading getRestartTimeMillis again each
        // time.
        mResetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "BannerWrapper reset!");
                BannerWrapper.this.load();

                // Schedule next reload.
                mResetHandler.postDelayed(this, mDynamicParameters.getRestartTimeMillis());
            }
        }, mDynamicParameters.getRestartTimeMillis());
    }

    private synchronized void showBanner() {
        if (mActivity != null && !mCurrentPrioritiesList.isEmpty() && mContainer != null && mIsRunning) {
            // The view comes from the banner that just reported success; a missing banner or view
            // is treated as a failure.
            final View bannerView = (mBanner != null) ? mBanner.getView() : null;
            final String bannerType = (mBanner != null) ? mBanner.getType() : null;

            if (bannerView != null) {
                Log.e(TAG, "showing " + bannerType + " banner");
                // A view can have only one parent, so it is detached before being added to
                // mContainer.
                if (bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                // Container changes are posted to the main looper so they happen on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mContainer.removeAllViews();
                        mContainer.addView(bannerView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        mContainer.setVisibility(View.VISIBLE);
                        // The next rotation starts again from the top-priority network.
                        mCurrentType = 0;
                    }
                });
            } else {
                onLoadError();
            }
        } else {
            stopAdRotation();
        }
    }

    private void stopAdRotation() {
        mHandler.removeCallbacksAndMessages(null);
        mResetHandler.removeCallbacksAndMessages(null);
        // Resetting the index means the next pass begins at the first network.
        mCurrentType = 0;
    }

    public synchronized void onCreate() {
        // Only clears the flag; nothing loads until onStart.
        mIsRunning = false;
    }

    public synchronized void onStop() {
        mIsRunning = false;
        stopAdRotation();
        // Destroying the banner also clears its listener, so callbacks from a load still in flight
        // are dropped.
        destroyBanner();
    }

    /**
     * Rebinds the activity and container, then starts a fresh pass from the first network.
     */
    public synchronized void onStart(final Activity activity, final ViewGroup container) {
        mActivity = activity;
        mContainer = container;
        mIsRunning = true;
        load();
    }

    public synchronized void onDestroy() {
        mIsRunning = false;
        stopAdRotation();
        destroyBanner();
    }

    @Override
    public void onLoadError() {
        // Logs INVALID when the index falls outside the list.
        Log.e(TAG, String.format(Locale.US, "Error when showing %s banner.",
                (mCurrentType < mCurrentPrioritiesList.size()) ? mCurrentPrioritiesList.get(mCurrentType) : "INVALID"));

        // Advances with wraparound: with three networks, 0 goes to 1, 1 to 2 and 2 to 0; with an
        // empty list, size minus one is -1, so the index becomes 0.
        mCurrentType = mCurrentType < mCurrentPrioritiesList.size() - 1 ? mCurrentType + 1 : 0;
        loadNextBanner(true);
    }

    @Override
    public void onLoadSuccess() {
        showBanner();
    }

    /**
     * Clicks take no action in the rotation.
     */
    @Override
    public void onAdClicked() {
    }
}
