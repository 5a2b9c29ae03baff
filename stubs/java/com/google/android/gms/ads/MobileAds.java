// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): it keeps the calls' values.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static boolean initialized = false;
    static RequestConfiguration requestConfiguration = null;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
