/*
 * Acts as a splash screen that requests one interstitial ad on creation and moves on to
 * MainActivity once the ad flow ends. Control runs from onCreate into setAds, whose load callback
 * either calls showAd on success or goes straight to startMainActivity on failure. The full-screen
 * callback set in showAd then calls startMainActivity when the ad is dismissed or fails to show.
 * Every exit goes through startMainActivity, which also finishes this activity.
 */
package com.ralrefen.npa

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

open class BaseActivity : AppCompatActivity() {

    private var isLoading = false
    private var isLoaded = false
    /**
     * Built once per instance and used for the single load request in setAds.
     */
    private val adRequest = AdRequest.Builder().build()

    /**
     * Holds the loaded ad and is set to null when loading fails, so the safe calls in showAd do
     * nothing when there is no ad.
     */
    private var mInterstitialAd2: InterstitialAd? = null

    private lateinit var progressBar: ProgressBar

    companion object {
        val TAG: String = BaseActivity::class.java.simpleName
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setAds runs before setContentView, but progressBar is only read inside the load
        // callbacks, not during setAds itself.
        setAds()
        Log.d(TAG, "Opened Splash screen")
        setContentView(R.layout.activity_base)
        progressBar = findViewById(R.id.progressBar)

        supportActionBar?.hide()

    }

    private fun setAds() {

        isLoading = true
        InterstitialAd.load(
            this,
            getString(R.string.interstitial_ad_unit_id_base),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                    mInterstitialAd2 = null
                    Toast.makeText(
                        this@BaseActivity, "Check Internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                    // A failed load still takes the user on to MainActivity, only without an ad.
                    startMainActivity()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(IntoFragment.TAG, "Ad was loaded.")
                    mInterstitialAd2 = interstitialAd
                    isLoaded = true
                    // Hides the spinner because the ad is about to cover the screen.
                    progressBar.visibility = View.INVISIBLE
                    Log.d(TAG, "Ad loaded")
                    showAd()
                    Log.d(HowFragment.TAG, "Ad loaded")
                }
            })
        }

    fun showAd() {
        mInterstitialAd2?.show(this)
        mInterstitialAd2?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Closing the ad is the normal way out of the splash once an ad has been
                    // shown.
                    startMainActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                    Toast.makeText(
                        this@BaseActivity, "check your internet connection",
                        Toast.LENGTH_LONG
                    ).show()
                    startMainActivity()
                }
            }
    }


    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
