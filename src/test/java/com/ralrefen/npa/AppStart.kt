/*
 * Follows the app's start as a device would: it launches, runs the main looper, and starts each
 * activity that the current one asked for until none is recorded. It then prints the final
 * activity, the last fragment in that activity's navigation host, and every toast shown.
 */
package com.ralrefen.npa

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** Starts the app under Robolectric (the README's start command, left out of the tests): prints the screen it reaches and the toasts shown. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        var activity: Activity = Host.launch()
        while (true) {
            Host.idle()
            // nextStartedActivity is null once the current activity started nothing, which ends
            // the loop.
            activity = Host.start(shadowOf(activity).nextStartedActivity ?: break)
        }
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainerView)
        val fragment = host?.childFragmentManager?.fragments?.lastOrNull()
        println("Screen: ${activity.javaClass.simpleName}" + (fragment?.let { " / ${it.javaClass.simpleName}" } ?: ""))
        for (toast in shadowOf(RuntimeEnvironment.getApplication()).shownToasts) {
            // The toast's text is read from its shadow's field by reflection.
            println("Toast: " + ReflectionHelpers.getField<String>(Shadow.extract(toast), "text"))
        }
    }
}
