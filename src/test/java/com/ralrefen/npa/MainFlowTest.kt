/*
 * Walks MainActivity's three screens (intro, how-to and install) by tapping Continue on each. Each
 * tap shows that screen's full-screen ad and moves on once the ad is dismissed. The install
 * screen's Continue starts DownloadActivity. The activity is started directly, so neither the
 * splash nor its ad runs. The failure tests check that a screen whose ad fails to show stays put
 * until a later tap.
 */
package com.ralrefen.npa

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.ads.FullScreenAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {

    /**
     * Lazy, so flags a test sets first take effect before the activity's first ad load.
     */
    private val main by lazy { Host.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) as MainActivity }

    @After
    fun adsWork() {
        FullScreenAd.failLoads = false
        FullScreenAd.failShows = false
    }

    /**
     * The id of the navigation graph's current screen.
     */
    private fun destination() =
        (main.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .navController.currentDestination!!.id

    /** Taps the screen's Continue, shown once its ad has loaded or failed to, and lets the ad run. */
    private fun tapContinue() {
        val button = main.findViewById<Button>(R.id.btnContinue)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        Host.idle()
    }

    @Test
    fun introLeadsToHowTo() {
        assertEquals(R.id.intoFragment, destination())
        // Unlike the download screen's toast, this one has no trailing dots.
        assertEquals("fetching resources", ShadowToast.getTextOfLatestToast())
        tapContinue()
        assertEquals(R.id.howFragment, destination())
    }

    @Test
    fun howToLeadsToInstall() {
        tapContinue()
        tapContinue()
        assertEquals(R.id.installFragment, destination())
    }

    @Test
    fun installOpensTheDownloadScreen() {
        repeat(3) { tapContinue() }
        assertEquals(DownloadActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun introAdThatFailsToShowIsLoadedAgain() {
        val button = main.findViewById<Button>(R.id.btnContinue)
        // Two taps before any idle reach the same loaded ad, so the second show is refused as
        // already shown.
        button.performClick()
        button.performClick()
        Host.idle()
        val logs = ShadowLog.getLogsForTag(IntoFragment.TAG).map { it.msg }
        // the intro's ad, the second show's error, the how-to's ad, the intro's ad loaded again
        assertEquals(listOf("Opened Into Screen", "Ad was loaded.", "Error: The ad has already been shown.",
            "Ad was loaded.", "Ad was loaded."), logs)
    }

    @Test
    fun screensWithoutAdsLeadStraightOn() {
        FullScreenAd.failLoads = true
        // With every load failing, Continue still appears on each screen and each tap moves on.
        repeat(3) { tapContinue() }
        assertEquals(DownloadActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun howToAndInstallAdsThatFailToShowAreLoadedAgain() {
        tapContinue()
        FullScreenAd.failShows = true
        // This show fails, so the app stays on how-to. The next tap, with shows working, reaches
        // install, one tap later than in howToLeadsToInstall.
        tapContinue()
        FullScreenAd.failShows = false
        tapContinue()
        assertEquals(R.id.installFragment, destination())
        FullScreenAd.failShows = true
        // The same happens at install: a failed show, then a working one opens the download
        // screen.
        tapContinue()
        FullScreenAd.failShows = false
        tapContinue()
        assertEquals(DownloadActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
