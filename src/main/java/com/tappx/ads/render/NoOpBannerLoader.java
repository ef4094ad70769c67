/*
 * A `BannerLoader` that renders nothing: `load` only stores the listener, and
 * `reportDeveloperError` sends `DEVELOPER_ERROR` to it. `configure` and `stop` do nothing and
 * `getView` returns null. `load` must come before `reportDeveloperError`, or the callback is null.
 */
package com.tappx.ads.render;

import android.view.View;

import com.tappx.sdk.core.ads.log.Logger;
import com.tappx.sdk.core.ads.model.AdError2;

public class NoOpBannerLoader implements BannerLoader {
    public AdLoader.Listener callback;


    @Override
    public void load(AdLoader.Listener callback, Runnable timeoutRunnable) {
        this.callback = callback;

    }

    @Override
    public void reportDeveloperError() {
        Logger.log("H/rVILrKlRts/uc0QGnmA4Hk17FLoSlHY2PnqDcbgWe1PU/zQugqYichQsbmZO3F");
        callback.onAdError(AdError2.DEVELOPER_ERROR);
    }

    @Override
    public void stop() {

    }

    @Override
    public void configure(String partner, int width, int height) {

    }

    @Override
    public View getView() {
        return null;
    }
}
