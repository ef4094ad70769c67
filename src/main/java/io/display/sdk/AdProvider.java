/*
 * Holds the ad units returned for one request as a queue and preloads them in order. It falls back
 * to the next unit after each preload error.
 */
package io.display.sdk;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdLoadListener;

import java.util.LinkedList;
import java.util.Queue;

public class AdProvider {

    public Queue<AdUnit> units;
    public AdUnit currentUnit;
    public AdLoadListener loadListener;

    public boolean started = false;

    public AdProvider(LinkedList<AdUnit> ads) {
        this.units = ads;
    }

    public static Queue getUnits(AdProvider adProvider) {
        return adProvider.units;
    }

    public static void triggerLoad(AdProvider adProvider) {
        adProvider.loadNextUnit();
    }

    // Preloads the next queued unit; on a preload error it moves on to the following one.
    public final void loadNextUnit() {
        // poll removes the head, so each unit is tried at most once. An empty queue leaves
        // currentUnit null and reports failure.
        currentUnit = units.poll();
        if (currentUnit != null) {
            // Each attempted unit gets an error listener that either moves on or reports failure
            // once the queue is empty. For example, with three units, two preload errors lead to
            // the third unit being tried.
            currentUnit.preloadListeners.add(new AdUnit.OnPreloadListener() {
                @Override
                public void onError() {
                    if (units.isEmpty()) {
                        if (loadListener != null) loadListener.onFailedToLoad();
                    } else {
                        loadNextUnit();
                    }
                }
            });
            try {
                currentUnit.preload();
            } catch (DioSdkInternalException e) {
                loadListener.onFailedToLoad();
            }
        } else {
            if (loadListener != null) loadListener.onFailedToLoad();
        }
    }

}
