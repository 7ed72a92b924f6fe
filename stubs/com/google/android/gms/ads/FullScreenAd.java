// Stand-in for Google Mobile Ads (play-services-ads, not served here): what InterstitialAd and
// AppOpenAd share. Not an SDK class. As the SDK does toward its callers, a load answers later on
// the main looper with a loaded ad, and show() reports showed then dismissed through the callback
// set by then; a second show() reports onAdFailedToShowFullScreenContent. Nothing is drawn or fetched.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    /** Set only by tests: every load then fails with a LoadAdError. */
    public static boolean failLoads;
    /** Set only by tests: every show then reports onAdFailedToShowFullScreenContent. */
    public static boolean failShows;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected static <AdT> void load(AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unlike the SDK, no ad is requested; failLoads alone decides.
            if (failLoads) callback.onAdFailedToLoad(new LoadAdError("No fill."));
            else callback.onAdLoaded(ad);
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) return;
            if (again || failShows) {
                callback.onAdFailedToShowFullScreenContent(new AdError(again ? "The ad has already been shown." : "The ad could not be shown."));
            } else {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
