/*
 * Scales the fragment's station image down to 40% over 500 ms about its bottom centre, so it
 * shrinks toward its base; updateUI posts it when radio song info appears.
 */
package com.tordato.countryradios.screens.player;

public class ShrinkStationRunnable implements Runnable {

    private final SlidingPlayerFragment fragment;

    ShrinkStationRunnable(SlidingPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mIvStation.setPivotX(fragment.mIvStation.getWidth() * 0.5f);
        fragment.mIvStation.setPivotY(fragment.mIvStation.getHeight() * 1f);

        fragment.mIvStation.animate().scaleX(0.4f).scaleY(0.4f).setDuration(500).start();
    }
}
