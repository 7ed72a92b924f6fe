/*
 * Shows an app-open ad each time the app comes to the foreground. The process lifecycle's ON_START
 * starts a load, and the load callback stores the ad and calls showAd. showAd shows the ad over
 * the activity that the activity callbacks recorded. currentActivity is the state the two sets of
 * callbacks share: if the app left before the load answered, no activity is recorded, and the ad
 * is kept but not shown.
 */
package com.ralrefen.npa

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenManager(private val myApplication: MyApplication) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Holds the last loaded ad. It is null after a failed load or after the ad is dismissed.
     */
    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: Activity? = null
    private val adRequest = AdRequest.Builder().build()

    /**
     * Both registrations keep this object reachable, so MyApplication can construct it without
     * keeping the reference.
     */
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @Suppress("DEPRECATION")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d(TAG, "App came to the foreground")
        // Every ON_START loads a fresh ad, which replaces appOpenAd once the load answers.
        AppOpenAd.load(
            myApplication,
            myApplication.getString(R.string.open_ad_unit_id),
            adRequest,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, "Error: ${adError.message}")
                    appOpenAd = null
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d(TAG, "Ad was loaded.")
                    appOpenAd = ad
                    showAd()
                }
            })
    }

    private fun showAd() {
        // With no started activity, the ad stays in appOpenAd unshown, since showAd is only called
        // when a load answers.
        val activity = currentActivity ?: return
        appOpenAd?.show(activity)
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                Log.i(TAG, "showed full content")
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                appOpenAd = null
            }

            // A failed show is only logged, and appOpenAd keeps the ad.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                Log.d(TAG, "Error: ${adError.message}")
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        // The field is cleared only when it holds this activity: if A starts, then B starts, then
        // A stops, currentActivity stays B.
        if (currentActivity == activity) currentActivity = null
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * Public, so that tests can read this class's log lines by tag.
         */
        val TAG: String = AppOpenManager::class.java.simpleName
    }
}
