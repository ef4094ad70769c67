/*
 * A `RewardedLoaderContract` that shows nothing: `start` only stores the listener, and `fail`
 * reports `DEVELOPER_ERROR` to it. `configure`, `stop` and `resume` do nothing. `start` must
 * precede `fail`.
 */
package com.tappx.ads.render;

import com.tappx.sdk.core.ads.log.Logger;
import com.tappx.sdk.core.ads.model.AdError2;

public class NoOpRewardedLoader implements RewardedLoaderContract {
    public Ad2.RewardedListener callback;


    @Override
    public void start(Ad2.RewardedListener callback, Ad2 loader, Runnable timeoutRunnable) {
        this.callback = callback;

    }

    @Override
    public void fail() {
        Logger.log("H/rVILrKlRts/uc0QGnmA4Hk17FLoSlHY2PnqDcbgWe1PU/zQugqYichQsbmZO3F");
        callback.onAdError(AdError2.DEVELOPER_ERROR);
    }

    @Override
    public void configure(String patner) {

    }

    @Override
    public void stop() {}

    @Override
    public void resume() {}
}
