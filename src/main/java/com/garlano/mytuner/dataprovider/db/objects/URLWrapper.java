package com.garlano.mytuner.dataprovider.db.objects;

/**
 * These provide some metadata to sources, saying if they played or not and if my getter was called
 * This is an incapsulation over the normal Url
 */
public class URLWrapper {
    public static final String TAG = "URLWrapper";
    public boolean mDidPlay = false;
    public boolean getterWasCalled = false;
    public String singleURL;

    public URLWrapper(String singleURL) {
        this.singleURL = singleURL;
    }

    public boolean didPlay() {
        return mDidPlay;
    }

    /**
     * Returns the URL once only. Every later call gives null, and wasUsed then returns true.
     */
    public String getSingleURL() {
        if (getterWasCalled) {
            return null;
        } else {
            getterWasCalled = true;
            return singleURL;
        }
    }

    public void setDidPlay(boolean didPlay) {
        mDidPlay = didPlay;
    }

    public boolean wasUsed() {
        return getterWasCalled;
    }
}
