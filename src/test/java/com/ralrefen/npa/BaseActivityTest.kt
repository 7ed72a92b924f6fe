/*
 * Checks the launch activity, BaseActivity. After its full-screen ad runs, it hides the progress
 * bar, starts MainActivity and finishes. If the ad fails to load or to show, it toasts and still
 * moves on, and the two failure toasts differ in wording and case.
 */
package com.ralrefen.npa

import android.view.View
import com.google.android.gms.ads.FullScreenAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @After
    fun adsWork() {
        // These flags are static, so a test that sets one would otherwise leave every later ad
        // failing.
        FullScreenAd.failLoads = false
        FullScreenAd.failShows = false
    }

    @Test
    fun splashShowsItsAdThenOpensMainActivity() {
        val splash = Host.launch()
        assertTrue(splash is BaseActivity)
        Host.idle()
        assertEquals(View.INVISIBLE, splash.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // This is the show-failure text, so a working ad must not toast it.
        assertFalse(ShadowToast.showedToast("check your internet connection"))
    }

    /** Launches the splash, whose ad fails: the toast, then MainActivity all the same. */
    private fun splashToastsThenOpensMainActivity(toast: String) {
        val splash = Host.launch()
        Host.idle()
        // The text is matched exactly, case included.
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashWithoutAdAsksToCheckTheConnectionThenOpensMainActivity() {
        FullScreenAd.failLoads = true
        splashToastsThenOpensMainActivity("Check Internet connection")
    }

    @Test
    fun splashAdThatFailsToShowStillOpensMainActivity() {
        // The load still succeeds, and the first show reports failure.
        FullScreenAd.failShows = true
        splashToastsThenOpensMainActivity("check your internet connection")
    }
}
