/*
 * Serves banner ads to Google Mobile Ads mediation through the display SDK. requestBannerAd parses
 * the app and placement ids, then either waits for SDK init through a shared init listener or
 * loads at once. loadBanner then goes from placement to ad request, from request to provider, and
 * from provider to a loaded unit. It wraps that unit's banner view in a RelativeLayout and hands
 * it to the mediation listener. The event listener attached to the loaded ad forwards clicks and
 * closes for this placement only.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.BannerAdContainer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class BannerAdapter extends DioAdapter implements MediationAdapter, CustomEventBanner {

  public BannerAdapter() {
  }

  @Override
  public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
    parseConfig(serverParameter);

    Log.d("dio.adapters.banner", "Initializing app id " + appId);
    Log.d("dio.adapters.banner", "Calling triggeringPlacementId id " + placementId);

    controller = Controller.getInstance();

    SdkInitListener sdkInitListener = new SdkInitListener() {
      @Override
      public void onInit() {
        loadBanner(listener);
      }

      @Override
      public void onInitError(String error) {
        listener.onAdFailedToLoad(0);
      }
    };

    // The init callback is stored in the shared singleton map under this placement id, so a later
    // request for the same placement replaces it. onDestroy removes it.
    DioSdkInitListener.getInstance().listeners.put(placementId, sdkInitListener);
    // The singleton listener is attached to the controller only when none is set yet, so repeated
    // requests don't re-attach it.
    if (controller.sdkInitListener == null) controller.setSdkInitListener(DioSdkInitListener.getInstance());
    // Before SDK init, loading waits for onInit through the registered callback. Once the SDK is
    // initialized, it loads immediately.
    if (!controller.initialized)
      controller.init(context, appId);
    else
      loadBanner(listener);
  }

  public final void loadBanner(final CustomEventBannerListener listener) {
    try {
      final Placement placement = controller.getPlacement(placementId);

      if (placement != null) {
        final AdRequest request = new AdRequest(placement.id);
        placement.requests.add(request);
        request.listener = new AdRequestListener() {

          @Override
          public void onAdReceived(AdProvider provider) {
            provider.loadListener = new AdLoadListener() {
              @Override
              public void onLoaded(Ad unit) {
                // Units that are not banner ads are dropped without notifying the listener.
                if (!(unit instanceof BannerAdInterface)) return;
                ad = unit;
                // Only a unit for this adapter's placement is rendered and reported as loaded. The
                // event listener below is attached either way.
                if (ad.placementId.equals(placementId)) {
                  RelativeLayout relativeLayout = new RelativeLayout(controller.context);
                  RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                  relativeLayout.setLayoutParams(rlParams);

                  // The cast means this path assumes the placement is a BannerPlacement. The
                  // container is looked up by this request's id.
                  BannerAdContainer bannerAdContainer = ((BannerPlacement) placement).getBannerContainer(controller.context, request.requestId);
                  // The initialized flag makes the load-and-attach step run once per container. A
                  // later load for the same container goes straight to onAdLoaded.
                  if (!bannerAdContainer.initialized) {
                    try {
                      // The request that built this container is looked up by its request id.
                      AdRequest adRequest = bannerAdContainer.placement.getAdRequestById(request.requestId);
                      // This is the unit that loadNextUnit last took from the provider's queue.
                      AdUnit currentUnit = adRequest.provider.currentUnit;
                      bannerAdContainer.loadAd(currentUnit);
                    } catch (DioSdkException e) {
                      Log.e(BannerAdContainer.class.getSimpleName(), e.getLocalizedMessage());
                    }
                    // The view is sized and attached only when the container holds a unit.
                    // Otherwise onAdLoaded below still receives the empty wrapper.
                    if (bannerAdContainer.adUnit != null) {
                      // The view is a centered 300 by 250 box with top and bottom margins of 32,
                      // each value passed through getPxToDp.
                      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerAdContainer.adUnit.getPxToDp(300),
                          bannerAdContainer.adUnit.getPxToDp(250));
                      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                      layoutParams.topMargin = bannerAdContainer.adUnit.getPxToDp(32);
                      layoutParams.bottomMargin = bannerAdContainer.adUnit.getPxToDp(32);
                      bannerAdContainer.view.setLayoutParams(layoutParams);
                      RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                      rlParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                      relativeLayout.setLayoutParams(rlParams2);

                      // An Android view can have only one parent, so the banner view is detached
                      // from any previous parent before it is added to the new wrapper.
                      ViewGroup parent = (ViewGroup) bannerAdContainer.view.getParent();
                      if (parent != null)
                        parent.removeView(bannerAdContainer.view);
                      relativeLayout.addView(bannerAdContainer.view);
                      bannerAdContainer.initialized = true;
                    }
                  }
                  listener.onAdLoaded(relativeLayout);
                }
                // Shown, failed-to-show and completed events are not forwarded. Clicks and closes
                // are forwarded only when the event's placement matches.
                ad.eventListener = new AdEventListener() {
                  @Override
                  public void onShown(Ad unit) {
                    // ignore this
                  }

                  @Override
                  public void onFailedToShow(Ad unit) {
                    // ignore this
                  }

                  @Override
                  public void onClicked(Ad unit) {
                    if (unit.placementId.equals(placementId)) {
                      // A click is reported to mediation both as a click and as leaving the
                      // application.
                      listener.onAdClicked();
                      listener.onAdLeftApplication();
                    }
                  }

                  @Override
                  public void onAdCompleted(Ad unit) {
                    // ignore this
                  }

                  @Override
                  public void onClosed(Ad unit) {
                    if (unit.placementId.equals(placementId)) {
                      listener.onAdClosed();
                    }
                  }
                };
              }

              @Override
              public void onFailedToLoad() {
                // Code 3 is used when the provider runs out of units or the request gets no ads.
                // Code 0 is used for SDK exceptions and init errors.
                listener.onAdFailedToLoad(3);
              }
            };

            try {
              // The started flag lets a provider begin loading only once. A second onAdReceived
              // for the same provider reports failure instead of restarting its queue.
              if (provider.started) {
                throw new DioSdkException("Loading an AdProvider more than once is not allowed");
              }
              provider.started = true;
              provider.loadNextUnit();
            } catch (DioSdkException e) {
              listener.onAdFailedToLoad(0);
            }
          }

          @Override
          public void onNoAds() {
            listener.onAdFailedToLoad(3);
          }
        };
        request.requestAd();
      }

    } catch (DioSdkException e) {
      listener.onAdFailedToLoad(0);
      Log.e("dio.adapters.banner", e.getLocalizedMessage());
    }
  }

  @Override
  public void onDestroy() {
    // Removes this placement's init callback from the shared map, so a later SDK init no longer
    // triggers a load for this adapter.
    DioSdkInitListener.getInstance().listeners.remove(placementId);
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }
}
