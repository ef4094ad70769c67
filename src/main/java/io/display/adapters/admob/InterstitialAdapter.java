/*
 * Serves interstitial ads to Google Mobile Ads mediation through the display SDK.
 * requestInterstitialAd parses the ids, registers a shared init callback and then loads, either
 * immediately or after SDK init. loadInterstitial chains the steps: placement, ad request,
 * provider, loaded unit. It stores the loaded unit in ad for showInterstitial to display later.
 * The event listener attached to that ad forwards open, show failure, click and close events, each
 * only for this placement.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class InterstitialAdapter extends DioAdapter implements MediationAdapter, CustomEventInterstitial {

  public InterstitialAdapter() {
  }

  @Override
  public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, final MediationAdRequest mediationAdRequest, Bundle bundle) {
    parseConfig(serverParameter);

    Log.d("dio.adapters.inters", "Initializing app id " + appId);
    Log.d("dio.adapters.inters", "Calling triggeringPlacementId id " + placementId);

    controller = Controller.getInstance();

    SdkInitListener sdkInitListener = new SdkInitListener() {
      @Override
      public void onInit() {
        loadInterstitial(listener);
      }

      @Override
      public void onInitError(String error) {
        listener.onAdFailedToLoad(0);
      }
    };

    // The init callback is keyed by placement id in the shared singleton map. A later request for
    // the same placement replaces it, and onDestroy removes it.
    DioSdkInitListener.getInstance().listeners.put(placementId, sdkInitListener);
    if (controller.sdkInitListener == null) controller.setSdkInitListener(DioSdkInitListener.getInstance());
    // Before SDK init, loading waits for onInit. Once the SDK is initialized, it runs immediately.
    if (!controller.initialized)
      controller.init(context, appId);
    else
      loadInterstitial(listener);
  }

  public final void loadInterstitial(final CustomEventInterstitialListener listener) {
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
                // Unlike the banner path, any unit type is accepted and stored as the ad to show.
                // onAdLoaded fires only when its placement matches.
                ad = unit;
                if (ad.placementId.equals(placementId))
                  listener.onAdLoaded();
                ad.eventListener = new AdEventListener() {
                  @Override
                  public void onShown(Ad unit) {
                    if (unit.placementId.equals(placementId))
                      listener.onAdOpened();
                  }

                  @Override
                  public void onFailedToShow(Ad unit) {
                    // A show failure is reported as a load failure with code 0.
                    if (unit.placementId.equals(placementId))
                      listener.onAdFailedToLoad(0);
                  }

                  @Override
                  public void onClicked(Ad unit) {
                    if (unit.placementId.equals(placementId)) {
                      // A click is reported both as a click and as leaving the application.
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
                    if (unit.placementId.equals(placementId))
                      listener.onAdClosed();
                  }
                };
              }

              @Override
              public void onFailedToLoad() {
                listener.onAdFailedToLoad(3);
              }
            };

            try {
              // A provider may start loading only once. A repeated onAdReceived for it reports
              // failure with code 0 instead of restarting the queue.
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
      // Exceptions from the placement lookup or the request are reported with code 0 and logged.
      listener.onAdFailedToLoad(0);
      Log.e("dio.adapters.inters", e.getLocalizedMessage());
    }
  }

  @Override
  public void showInterstitial() {
    // Shows the ad stored by the last onLoaded, using the controller's context. A load must have
    // completed first.
    ad.showAd(controller.context);
  }

  @Override
  public void onDestroy() {
    DioSdkInitListener.getInstance().listeners.remove(placementId);
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

}
