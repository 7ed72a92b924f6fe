package com.ralrefen.npa

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.gun0912.tedpermission.provider.TedPermissionProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a device does for the app and Robolectric leaves to the test: creates the manifest's providers, launches, follows. */
object Host {

    /** Starts the app as the launcher does: its providers, then the activity its launch intent names. */
    fun launch(): Activity {
        providers()
        val app = RuntimeEnvironment.getApplication()
        // Throws a NullPointerException if the manifest declares no launcher activity.
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Creates the providers from the manifest that the jobs use. */
    fun providers() {
        // Robolectric does not create manifest providers itself; these authorities must match the
        // manifest's.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralrefen.npa.androidx-startup")
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "com.ralrefen.npa.tedpermissionprovider")
    }

    /** Starts the activity that an intent names, as the device would. */
    fun start(intent: android.content.Intent): Activity {
        // An implicit intent has no component, so the !! throws; only explicit intents are
        // followed.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and on to visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs what the main looper holds now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
