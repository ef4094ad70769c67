package com.tappx.net.support;

import android.content.Context;
import android.os.Build;

import com.tappx.net.Network;
import com.tappx.net.RequestQueue;

import java.io.File;

public class RequestQueueFactory {

    public static final String CACHE_DIR_NAME = "volley";

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newQueue(Context context, HttpStack stack) {
        BasicNetwork networkThreaded;
        if (stack == null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // sdkVersion is not read; every SDK level gets UrlConnectionStack when no stack is
            // given.
            networkThreaded = new BasicNetwork(new UrlConnectionStack());
        } else {
            networkThreaded = new BasicNetwork(stack);
        }

        return newQueue(context, networkThreaded);
    }

    /*
       * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
       *
       * @param context A {@link Context} to use for creating the cache dir.
       * @param stack An {@link LegacyHttpStack} to use for the network, or null for default.
       * @return A started {@link RequestQueue} instance.
       * This stack is deprecated. You should pass the {@link HttpStack} to use instead of LegacyHttpStack.
       */
    @Deprecated
    public static RequestQueue newQueue(Context context, LegacyHttpStack stack) {
        if (stack == null) {
            // The cast picks the HttpStack overload, so a null legacy stack falls back to the
            // default UrlConnectionStack.
            return newQueue(context, (HttpStack) null);
        } else {
            return newQueue(context, new BasicNetwork(stack));
        }
    }

    /**
     * Every queue built here caches on disk under the app cache dir in a "volley" subfolder, and
     * queues made from the same context share that folder.
     */
    public static RequestQueue newQueue(Context context, Network stack) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);

        RequestQueue queue = new RequestQueue(new DiskCache(cacheDir), stack);

        // The queue is already started when it is returned; callers must not treat it as idle.
        queue.start();

        return queue;
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newQueue(Context context) {
        return newQueue(context, (HttpStack) null);
    }
}
