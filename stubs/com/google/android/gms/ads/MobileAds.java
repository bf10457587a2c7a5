// Stand-in for the ad service's initialiser (ad services are not rebuilt): there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String adUnitId) {
    }
}
