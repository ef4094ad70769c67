package com.tappx.privacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Defers callbacks while the consent flow runs; ready here means callbacks are being held back.
 */
public class ReadyQueue {

    public final List<Runnable> callbacks;
    public boolean ready;

    public ReadyQueue() {
        this.callbacks = new ArrayList<Runnable>();
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs the callback now, or enqueues it while callbacks are being held back. */
    public void runWhenReady(Runnable callback) {
        // While ready is true callbacks queue; otherwise they run at once on the caller's thread.
        if (ready) {
            callbacks.add(callback);
        } else {
            callback.run();
        }
    }

    /** Starts holding back callbacks until {@link #reset()} is called. */
    public void markReady() {
        // A second call while already holding keeps the queue as is.
        if (ready) {
            return;
        }

        ready = true;
    }

    /** Stops holding back callbacks and runs all pending ones. */
    public void reset() {
        // The flag is cleared before draining, so callbacks queued during the drain run at once.
        ready = false;
        runPending();
    }

    private void runPending() {
        List<Runnable> pending;
        // Pending callbacks are copied and cleared under the lock, then run outside it so they may
        // enqueue again.
        synchronized (callbacks) {
            pending = new ArrayList<Runnable>(callbacks);
            callbacks.clear();
        }

        for (Runnable handler : pending) {
            handler.run();
        }
    }

}
