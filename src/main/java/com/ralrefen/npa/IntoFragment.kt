/*
 * First screen of the flow: logs its opening, shows a banner ad, preloads an interstitial and
 * moves on to the How screen when Next is tapped. When an interstitial is ready it is shown, and
 * navigation waits for its dismissal. Without one, the fragment navigates right away. If showing
 * fails, setAds reloads and the user stays here. Its TAG also serves as the log tag in the other
 * fragments' load callbacks.
 */
package com.ralrefen.npa

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class IntoFragment : Fragment() {


    private lateinit var btnNext : Button
    private lateinit var mAdView: AdView
    private var mInterstitialAd: InterstitialAd? = null
    private val adRequest = AdRequest.Builder().build()
    private val bAdRequest = AdRequest.Builder().build()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "Opened Into Screen")
        Toast.makeText(requireContext(), "fetching resources", Toast.LENGTH_SHORT).show()
        val v = inflater.inflate(R.layout.fragment_into, container, false)
        // The interstitial load starts here, before btnNext is assigned further down. The
        // callbacks use btnNext, so it has to be set by the time they run.
        setAds()
        mAdView=v.findViewById(R.id.adView)
        mAdView.loadAd(bAdRequest)

        btnNext = v.findViewById(R.id.btnContinue)
        btnNext.setOnClickListener {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Navigation runs only after the user closes the ad.
                        findNavController().navigate(R.id.action_intoFragment_to_howFragment)
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        Log.d(TAG, "Error: ${adError.message}")
                        // A fresh load replaces the ad that failed to show, and the user has to
                        // tap Next again.
                        setAds()
                    }

                }
            } else {
                // No ad is loaded, so navigation happens immediately.
                findNavController().navigate(R.id.action_intoFragment_to_howFragment)
            }
        }

        return v
    }

    /**
     * This needs the fragment attached (requireContext) and btnNext assigned before a callback
     * fires, since both callbacks write to btnNext.
     */
    fun setAds() {
        InterstitialAd.load(requireContext(), getString(R.string.interstitial_ad_unit_id), adRequest ,object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, "Error: ${adError.message}")
                mInterstitialAd = null
                // The button is revealed even on failure, so the user can always proceed without
                // an ad.
                btnNext.visibility = View.VISIBLE

            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
                btnNext.visibility = View.VISIBLE

            }
        })
    }



    companion object {
        val TAG: String = IntoFragment::class.java.simpleName
    }
}
