/*
 * Drives DownloadActivity under Robolectric. On opening, it toasts, asks TedPermission for both
 * storage permissions, and shows the download panel once its ad is done. Tapping Download enqueues
 * the add-on with DownloadManager, and the panel reports its progress as a percent and readable
 * sizes. The completion broadcast either opens the file through a chooser or toasts a failure, and
 * cancel removes the request. The helpers set the recorded request's counts and status to play out
 * a download without a network.
 */
package com.ralrefen.npa

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.FullScreenAd
import com.gun0912.tedpermission.TedPermissionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Installs DeviceDownloadManager for every test here, so the DownloadManager the activity gets is
 * that shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadActivityTest.DeviceDownloadManager::class])
class DownloadActivityTest {

    /** As on a device, a new download is pending and its size unknown (-1), and a query takes a while. */
    @Implements(DownloadManager::class)
    class DeviceDownloadManager : ShadowDownloadManager() {
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long {
            // These are set before super.enqueue, so the stored request starts pending with an
            // unknown size.
            Shadow.extract<ShadowRequest>(request).apply { status = DownloadManager.STATUS_PENDING; totalSize = -1 }
            return super.enqueue(request)
        }

        @Implementation
        override fun query(query: DownloadManager.Query): Cursor {
            // Each query costs 10 ms. The helpers below sleep 100 ms, about ten queries' worth,
            // before running the main looper.
            Thread.sleep(10)
            return super.query(query)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so a test can set the FullScreenAd flags before the activity exists. The first read
     * creates the providers, then starts the activity.
     */
    private val screen by lazy {
        Host.providers()
        Host.start(Intent(app, DownloadActivity::class.java))
    }
    private val downloads by lazy { shadowOf(app.getSystemService(DownloadManager::class.java)) }

    @After
    fun adsWork() {
        FullScreenAd.failLoads = false
        FullScreenAd.failShows = false
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Taps Download; its ad shows, then the add-on is enqueued. */
    private fun download(): ShadowDownloadManager.ShadowRequest {
        screen.findViewById<View>(R.id.bt_download_button).performClick()
        Host.idle()
        // Request id 0 is the first request enqueued, so each test downloads at most once.
        return Shadow.extract(downloads.getRequest(0))
    }

    /** Plays the device's counts and returns what the panel shows of them. */
    private fun progress(request: ShadowDownloadManager.ShadowRequest, bytes: Long, total: Long): String {
        request.bytesSoFar = bytes
        request.totalSize = total
        // Sleeping first gives anything querying off the main looper time to see the new counts.
        // idle() then runs what it posted, and the two views are read as "progress | data".
        Thread.sleep(100)
        Host.idle()
        return text(R.id.progressTxt) + " | " + text(R.id.data)
    }

    /** The download finishes: the progress stops. */
    private fun finish(request: ShadowDownloadManager.ShadowRequest) {
        request.status = DownloadManager.STATUS_SUCCESSFUL
        Thread.sleep(100)
        Host.idle()
    }

    /** Ends the download as a device does: its status, then the broadcast, handed to the receiver with the activity that registered it. */
    private fun complete(request: ShadowDownloadManager.ShadowRequest, status: Int) {
        request.status = status
        // single fails the test unless exactly one registered receiver handles
        // ACTION_DOWNLOAD_COMPLETE.
        val receiver = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }
        // Id 0L is the same request that download() read back with getRequest(0).
        receiver.broadcastReceiver.onReceive(screen, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        Host.idle()
    }

    @Test
    fun screenAsksForStorageShowsItsAdThenThePanel() {
        // The permission screen is started through the application, so its intent is read from the
        // application's shadow, not the activity's.
        val ask = shadowOf(screen.application).nextStartedActivity
        assertEquals("fetching resources..", ShadowToast.getTextOfLatestToast())
        assertEquals(TedPermissionActivity::class.java.name, ask.component!!.className)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            ask.getStringArrayExtra(TedPermissionActivity.EXTRA_PERMISSIONS)!!.toList())
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.progress_Bar).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.linearDownload).visibility)
    }

    @Test
    fun screenWithoutAdAsksToCheckTheConnectionThenForStorageAndShowsThePanel() {
        // Set before screen is first read, so the activity's own ad load already fails.
        FullScreenAd.failLoads = true
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.linearDownload).visibility)
        assertEquals(TedPermissionActivity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
        // A third wording of the connection toast, distinct from both of the splash's.
        assertTrue(ShadowToast.showedToast("check internet connection"))
    }

    @Test
    fun adThatFailsToShowStillShowsThePanel() {
        FullScreenAd.failShows = true
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.linearDownload).visibility)
    }

    @Test
    fun deniedPermissionsAreToasted() {
        // The recorded permission intent is started as its own activity, which then receives the
        // denial.
        val asking = Host.start(shadowOf(screen.application).nextStartedActivity)
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both permissions are denied, one result per permission in the same order.
        asking.onRequestPermissionsResult(10, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        // List.toString renders the permissions as bracketed, comma-separated names after the
        // newline.
        assertEquals("Permission Denied\n" + permissions.toList(), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadIsEnqueuedAndItsProgressShown() {
        val request = download()
        assertEquals("NPA", request.title)
        assertEquals("Downloading...", request.description)
        assertEquals("https://files.example/addons/NPA.mcaddon", request.uri.toString())
        // The .addon folder in the public Downloads directory must exist once the download is
        // enqueued.
        val addons = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".addon")
        assertTrue(addons.isDirectory)
        assertEquals(File(addons, "NPA.mcaddon").path, File(request.destination.path!!).path)
        // Both network types are allowed, as one bitwise OR of the two flags.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI, request.allowedNetworkTypes)
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast())
        // 1L shl 20 is 1,048,576 bytes (1.0 MB), and 2L shl 20 is twice that, so 50%.
        assertEquals("Progress: 50% | 1.0 MB  /  2.0 MB", progress(request, 1L shl 20, 2L shl 20))
        finish(request)
    }

    @Test
    fun sizesAreShownInBytesKbMbGb() {
        val request = download()
        // 512 of 2048 bytes gives 25%. The 512 shows in bytes with a decimal, while 2048 shows as
        // 2 kB without one.
        assertEquals("Progress: 25% | 512.0 bytes  /  2 kB", progress(request, 512, 2048))
        // 3L shl 19 is 1,572,864 bytes (1.5 MB) and 3L shl 29 is 1,610,612,736 (1.5 GB). Their
        // ratio, 1/1024 or about 0.1%, shows as 0%.
        assertEquals("Progress: 0% | 1.5 MB  /  1.5 GB", progress(request, 3L shl 19, 3L shl 29))
        finish(request)
    }

    @Test
    fun completedDownloadOpensInTheAddonsApp() {
        // as on a device, the public Download folder lies in external storage, which the FileProvider's paths name
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        val request = download()
        // A finished download leaves the file at its destination, so the parent folders are
        // created before it is written.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeText("add-on")
        complete(request, DownloadManager.STATUS_SUCCESSFUL)
        // Advances the main looper's clock by 500 ms, so anything the completion posted with a
        // delay up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals(Uri.parse("content://com.ralrefen.npa.provider/downloads/.addon/NPA.mcaddon"), view.data)
        // The read grant lets the chosen app open that content URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun failedDownloadIsToasted() {
        // A failed status with the same broadcast ends in a toast instead of the chooser.
        complete(download(), DownloadManager.STATUS_FAILED)
        assertEquals("Download Failed!!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelRemovesTheDownloadAndItsProgressStops() {
        val cancel = screen.findViewById<View>(R.id.bt_cancel_button)
        // Cancel is first tapped with nothing enqueued, and this must not crash.
        cancel.performClick()
        download()
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions on other threads would not fail the test, so they are collected here and
        // asserted empty.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        cancel.performClick()
        // Gives such threads 100 ms to run, and possibly fail, before the handler is restored.
        Thread.sleep(100)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // The second cancel removed the only request.
        assertEquals(0, downloads.requestCount)
        assertEquals(listOf<Throwable>(), crashes)
    }
}
