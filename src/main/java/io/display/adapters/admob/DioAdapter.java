/*
 * Base for the mediation adapters. It holds their shared state: the SDK controller, the loaded ad,
 * and the app and placement ids.
 */
package io.display.adapters.admob;

import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.ads.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DioAdapter {

  public String placementId, appId;
  public Controller controller;
  public Ad ad;

  public void parseConfig(String serverParameter) {
    try {
      JSONObject config = new JSONObject(serverParameter);
      appId = config.getString("appid");
      placementId = config.getString("placementid");
    } catch (JSONException e) {
      Log.e("DioAdapter", e.getLocalizedMessage());
    }
  }

}
