/*
 * Wraps one banner placement's ad unit and exposes its rendered View for embedding. loadAd accepts
 * only BannerAdInterface units, renders each unit only once and then takes the VastAd player view.
 * Render or view failures are logged, and view keeps its previous value.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.display.sdk.BannerPlacement;
import io.display.sdk.Placement;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

public class BannerAdContainer {

    public Context context;

    public Placement placement;

    public String placementId;

    public AdUnit adUnit;

    public boolean initialized;

    /**
     * View of the rendered banner ad.
     */
    public View view;

    public BannerAdContainer(Context context, BannerPlacement p, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.placement = p;

        initialized = false;
    }

    /**
     * A null unit is ignored. The cast to VastAd relies on the BannerAdInterface unit also
     * extending VastAd, as BannerVideoAd does.
     */
    public final void loadAd(AdUnit unit) throws DioSdkException {
        if (unit != null) {

            if (!(unit instanceof BannerAdInterface)) {
                throw new DioSdkException("trying to load a non-infeed ad as infeed");
            }

            this.adUnit = unit;
            try {
                // Skipping render for a unit that is already rendered keeps a second loadAd from
                // rebuilding its components.
                if (!this.adUnit.beenRendered) {
                    this.adUnit.render(this.context);
                }

                view = ((VastAd) this.adUnit).getView();

            } catch (DioSdkInternalException e) {
                Log.e(BannerAdContainer.class.getSimpleName(), e.getLocalizedMessage());
            } catch (AdViewException e) {
                Log.e(BannerAdContainer.class.getSimpleName(), "Player is not defined");
            }

        }
    }
}
