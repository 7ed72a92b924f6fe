// Stand-in for Google Mobile Ads (play-services-ads, not served here): only what the app calls.
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        // Unlike SDK, ignores unit id.
        load(new InterstitialAd(), callback);
    }
}
