package com.ralrefen.npa

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppOpenManagerTest {

    @Test
    fun appStartShowsTheAppOpenAd() {
        Host.launch()
        Host.idle()
        val logs = ShadowLog.getLogsForTag(AppOpenManager.TAG).map { it.msg }
        assertEquals(listOf("App came to the foreground", "Ad was loaded.", "showed full content"), logs)
    }
}
