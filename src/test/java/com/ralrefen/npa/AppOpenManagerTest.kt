/*
 * Checks AppOpenManager through its log lines. Launching loads and shows the ad. An ad that loads
 * after the only activity has stopped is logged as loaded but never shown.
 */
package com.ralrefen.npa

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppOpenManagerTest {

    private fun logs() = ShadowLog.getLogsForTag(AppOpenManager.TAG).map { it.msg }

    @Test
    fun appStartShowsTheAppOpenAd() {
        Host.launch()
        Host.idle()
        assertEquals(listOf("App came to the foreground", "Ad was loaded.", "showed full content"), logs())
    }

    @Test
    fun adLoadedAfterTheAppLeftIsNotShown() {
        Host.providers()
        val splash = Robolectric.buildActivity(BaseActivity::class.java).create().start()
        // Stopping before Host.idle() clears currentActivity before the posted load answers.
        splash.stop()
        Host.idle()
        assertEquals(listOf("App came to the foreground", "Ad was loaded."), logs())
    }
}
