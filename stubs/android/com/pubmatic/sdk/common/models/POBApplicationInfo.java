// Stand-in for the PubMatic SDK's application info (the SDK is not served): the field the app's
// PubmaticInitializer sets.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    /** the app's store URL */
    public URL b;
}
