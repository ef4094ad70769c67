/*
 * Reads the device advertising ID and its limit-ad-tracking flag by calling Google Play services
 * through reflection, so the classes need not be present at compile time. `getAdvertisingInfo`
 * returns the cached value when there is one; otherwise it fetches the value reflectively and
 * stores it in the cache. If the fetch fails, it returns null and caches nothing.
 * `hasPlayServices` is a separate availability check that turns any reflective failure into false.
 * Both paths look methods up through `findMethod`, which searches superclasses as well.
 */
package com.tappx.ads.render;

import android.content.Context;

import com.tappx.sdk.core.ads.Cache;
import com.tappx.sdk.core.ads.DefaultCache;
import com.tappx.sdk.core.ads.common.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdvertisingIdProvider {
    public static final   String GET_ADVERTISING_INFO_METHOD           = "getAdvertisingIdInfo";
    public static final   String GOOGLE_PLAY_SERVICES_UTIL_CLASS       = "com.google.android.gms.common.GooglePlayServicesUtil";
    public static final String ADVERTISING_ID_CLIENT_CLASS             = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    public static final String IS_PLAY_SERVICES_AVAILABLE_METHOD       = "isGooglePlayServicesAvailable";
    /**
     * Compared with the status code that `isGooglePlayServicesAvailable` returns; any other code
     * counts as unavailable.
     */
    public static final int SUCCESS_CODE                               = 0;
    public static final String IS_LIMIT_AD_TRACKING_METHOD             = "isLimitAdTrackingEnabled";
    public static final String GET_ID_METHOD                           = "getId";

    public final Context context;
    public final Cache<AdvertisingInfo> cache;

    public AdvertisingIdProvider(Context context) {
        this(context, new DefaultCache(Constants.ADVERTISING_ID_CACHE_TIME));
    }

    public AdvertisingIdProvider(Context context, Cache<AdvertisingInfo> cache) {
        this.context = context;
        this.cache = cache;
    }

    /**
     * Both methods are static, so `invoke` is given a null receiver; a missing class or method
     * surfaces as the declared checked exceptions.
     */
    private boolean isPlayServicesAvailable()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object[] args = new Object[] { this.context };
        Class<?>[] parameterTypes = new Class[] { Context.class };
        Class<?> utilClass = Class.forName(GOOGLE_PLAY_SERVICES_UTIL_CLASS);

        Object result =  findMethod(utilClass, IS_PLAY_SERVICES_AVAILABLE_METHOD, parameterTypes).invoke(null, args);

        // A null result means unavailable. A result that is not an `Integer` throws
        // `ClassCastException`, which `hasPlayServices` turns into false.
        return result != null && ((Integer)result).intValue() == SUCCESS_CODE;
    }

    public boolean hasPlayServices() {
        try {
            return isPlayServicesAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    private String readAdvertisingId(Object adInfo) {
        try {
            Class<?> infoClass = adInfo.getClass();

            // A null parameter-type array selects the no-argument overload.
            Method method = findMethod(infoClass, GET_ID_METHOD, null);

            // Any reflective failure yields a null ID instead of aborting the whole fetch.
            return (String)method.invoke(adInfo);
        } catch (Exception e) {
        }
        return null;
    }


    private AdvertisingInfo fetchAdvertisingInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Object[] args = new Object[] { context };

        Class[] classes = { Context.class };

        Class<?>  advertisingClass = Class.forName(ADVERTISING_ID_CLIENT_CLASS);

        Method method = findMethod(advertisingClass, GET_ADVERTISING_INFO_METHOD, classes);

        // If `adInfo` is null, both readers catch the resulting `NullPointerException`, so the
        // fetch still returns an `AdvertisingInfo` with a null ID and the flag set to false, and
        // that value gets cached.
        Object adInfo = method.invoke(null, args);

        String id = readAdvertisingId(adInfo);

        boolean limitAdTracking = readLimitAdTracking(adInfo);


        return new AdvertisingInfo(id, limitAdTracking);
    }


    private boolean readLimitAdTracking(Object adInfo) {
        try {
            Class<?> infoClass = adInfo.getClass();

            Method method = findMethod(infoClass, IS_LIMIT_AD_TRACKING_METHOD, null);

            Boolean limitAdTracking = (Boolean)method.invoke(adInfo);

            // A null `Boolean` result counts as tracking not limited.
            return limitAdTracking == null ? false : limitAdTracking.booleanValue();
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * `getDeclaredMethod` only sees methods declared directly on a class, so the loop climbs the
     * superclass chain. It throws once it has gone past `Object`, whose superclass is null.
     */
    public static Method findMethod(Class<?> clasz, String method, Class<?>[] classes) throws NoSuchMethodException
    {
        while (clasz != null) {
            try {
                return clasz.getDeclaredMethod(method, classes);
            } catch (NoSuchMethodException e) {
                clasz = clasz.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }


    public AdvertisingInfo getAdvertisingInfo()
    {
        AdvertisingInfo info = this.cache.get();
        if (info != null) {
            return info;
        }
        try {
            info = fetchAdvertisingInfo();

            // The value is stored only after a successful fetch, so failures are retried on the
            // next call.
            this.cache.put(info);
        } catch (Exception e) {
            return null;
        }
        return info;
    }


    /**
     * Holds the ID and flag read in one fetch; both fields are final.
     */
    public static class AdvertisingInfo
    {
        public final String id;

        public final boolean limitAdTracking;

        public AdvertisingInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }
}
