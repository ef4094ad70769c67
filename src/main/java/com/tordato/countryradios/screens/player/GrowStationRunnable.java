/*
 * Scales the fragment's station image back to full size over 500 ms about its bottom centre, so
 * its base stays fixed; updateUI posts it when the scale is below 1.
 */
package com.tordato.countryradios.screens.player;

public class GrowStationRunnable implements Runnable {

    private final SlidingPlayerFragment fragment;

    GrowStationRunnable(SlidingPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mIvStation.setPivotX(fragment.mIvStation.getWidth() * 0.5f);
        fragment.mIvStation.setPivotY(fragment.mIvStation.getHeight() * 1f);

        fragment.mIvStation.animate().scaleX(1).scaleY(1).setDuration(500).start();
    }
}
