/*
 * Represents one ad request for a placement. requestAd asks the controller's service client for
 * ads and turns each valid response entry into an ad unit. It then passes the units to the
 * listener as a new AdProvider, or calls onNoAds when there are none.
 */
package io.display.sdk;

import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    public String requestId;
    public String placementId;
    public JSONObject params;
    public AdProvider provider;
    public AdRequestListener listener;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // The id is the class's simple name joined by "@" to this instance's hash code. It is
        // copied into every unit built from the response.
        this.requestId = AdRequest.class.getSimpleName() + "@" + this.hashCode();
        this.params = new JSONObject();
    }

    public void requestAd() {
        // provider is cleared first, so a repeated call doesn't leave the previous provider in
        // place while the new response is pending.
        provider = null;

        Controller controller = Controller.getInstance();
        ServiceClient serviceClient = controller.serviceClient;

        try {
            controller.getPlacement(placementId);
            serviceClient.requestAds(controller.appId, placementId, params, new ServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject data) {
                    JSONArray ads = null;
                    try {
                        ads = data.getJSONArray("ads");
                        LinkedList adUnits = new LinkedList<>();
                        for (int i = 0; i < ads.length(); i++) {
                            try {
                                JSONObject ad = (JSONObject) ads.get(i);
                                // Each entry needs an "ad" object, while "offering" may be absent
                                // and is then passed as null. An entry that throws or yields null
                                // is skipped: with three entries of which one is malformed, the
                                // provider gets two units.
                                Ad adUnit = AdUnit.factory(requestId, ad.getJSONObject("ad"), ad.optJSONObject("offering"));
                                if (adUnit != null) {
                                    adUnit.placementId = placementId;
                                    adUnit.requestId = requestId;
                                    adUnits.add(adUnit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // No usable units, a missing "ads" array and an error response all end in
                        // onNoAds. The listener is checked for null before every call.
                        if (adUnits.size() == 0) {
                            if (listener != null) listener.onNoAds();
                        } else {
                            provider = new AdProvider(adUnits);
                            if (listener != null) listener.onAdReceived(provider);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) listener.onNoAds();
                    }
                }

                @Override
                public void onErrorResponse(String errorString, JSONObject jsonObject) {
                    if (listener != null) listener.onNoAds();
                }
            });
        } catch (DioSdkException | DioSdkInternalException e) {
            e.printStackTrace();
            if (listener != null) listener.onNoAds();
        }
    }

}
