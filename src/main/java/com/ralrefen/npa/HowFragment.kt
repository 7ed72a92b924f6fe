/*
 * Shows the How screen: a banner ad loads on entry, an interstitial loads in the background, and
 * the Continue button moves on to the install screen. Tapping Continue shows the interstitial when
 * one has loaded, and navigation waits until the user dismisses it. With no ad loaded it navigates
 * at once. If the ad fails to show, a new load starts and the user stays on this screen. Both load
 * outcomes make the button visible.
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

class HowFragment : Fragment() {

    private lateinit var btnContinue : Button

    private lateinit var mAdView : AdView
    /**
     * Stays null until a load succeeds and is set back to null when one fails; the click handler
     * branches on it.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private val bAdRequest = AdRequest.Builder().build()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        Log.d(TAG, "Opened How Screen")
        val v = inflater.inflate(R.layout.fragment_how, container, false)
        Toast.makeText(requireContext(), "fetching resources", Toast.LENGTH_SHORT).show()
        // The interstitial load starts before btnContinue is assigned below. Both load callbacks
        // write to btnContinue, so it must be set before either of them runs.
        setAds()
        btnContinue = v.findViewById(R.id.btnContinue)
        mAdView=v.findViewById(R.id.adView)
        mAdView.loadAd(bAdRequest)
        btnContinue.setOnClickListener {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        Log.i(TAG, "Error: ${adError.message}")
                        // Only a fresh load is requested here and no navigation happens, so the
                        // user has to tap Continue again to move on.
                        setAds()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        Log.i(TAG, "showed full content")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Navigation happens only after the user closes the ad.
                        findNavController().navigate(R.id.action_howFragment_to_installFragment)
                    }

                }
            } else {
                // No interstitial has loaded, so the user goes straight on with no ad.
                findNavController().navigate(R.id.action_howFragment_to_installFragment)
            }
        }
        return v
    }

    private fun setAds() {
        InterstitialAd.load(requireContext(), getString(R.string.interstitial_ad_unit_id_how), bAdRequest ,object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                mInterstitialAd = null
                // The button is shown on failure too, so a failed load never keeps the user from
                // continuing.
                btnContinue.visibility = View.VISIBLE

            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(IntoFragment.TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
                // On success the ad is stored for the next tap and the button is revealed, as in
                // the failure path.
                btnContinue.visibility = View.VISIBLE

            }
        })
    }
    companion object {
        val TAG: String = HowFragment::class.java.simpleName
    }
}
