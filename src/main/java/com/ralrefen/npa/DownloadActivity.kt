/*
 * Downloads one add-on file through the system DownloadManager, reports its progress, and opens
 * the finished file. onCreate starts two interstitial loads. The first load's result asks for
 * storage permission and reveals the download panel, either at once or after its ad closes. The
 * button shows the second interstitial if loaded, then calls download(), which enqueues the
 * request and starts a polling thread. That thread, the UI thread and the completion receiver
 * share isDownloading, downloadId and manager. The receiver is registered only between onStart and
 * onStop and opens the file through a chooser.
 */
package com.ralrefen.npa

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionUtil
import com.gun0912.tedpermission.normal.TedPermission

import java.io.File

@Suppress("NAME_SHADOWING")
class DownloadActivity : AppCompatActivity(){
    /**
     * Everything after the last '/' of the companion url, computed when the activity is
     * constructed; a url ending in "/NPA.mcaddon" gives "NPA.mcaddon".
     */
    private val fileName =
        url.substring(
            url.lastIndexOf('/') + 1
        )
    /**
     * Drops the last extension, so "NPA.mcaddon" becomes "NPA"; fileName must contain a '.', or
     * lastIndexOf returns -1 and substring throws during construction.
     */
    private val title = fileName.substring(0, fileName.lastIndexOf('.'))
    /**
     * Stays -1 until downloadFile returns the id from enqueue; the polling thread and cancel both
     * query or remove by this id.
     */
    private var downloadId: Long = -1
    private lateinit var manager: DownloadManager
    private lateinit var progressBar: ProgressBar
    private lateinit var dlButton: Button
    private lateinit var progressTxt: TextView
    private lateinit var linearDownload: View
    private lateinit var mAdView : AdView
    private lateinit var sizeTxt: TextView
    /**
     * Used for the interstitial whose load reveals the download panel; ad_int serves the button
     * interstitial and bAdRequest the banner.
     */
    private val adRequest = AdRequest.Builder().build()
    private val ad_int = AdRequest.Builder().build()
    private val bAdRequest = AdRequest.Builder().build()
    /**
     * Shown from the download button; mInterstitialAd2 is shown automatically as soon as it loads.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mInterstitialAd2: InterstitialAd? = null


    /**
     * Set true just before enqueue, and cleared by the polling thread on a terminal status or by
     * the completion receiver; the polling loop runs only while it is true.
     */
    private var isDownloading = false
    /**
     * download() creates the .addon folder under this directory, matching the destination path
     * built in downloadFile.
     */
    private val downloadPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        println("fileName: $fileName")
        println("title: $title")
        Toast.makeText(this, "fetching resources..", Toast.LENGTH_SHORT).show();
        // The load callbacks change progressBar and linearDownload, which are assigned a few lines
        // below.
        setAds()

        progressBar = findViewById(R.id.progress_Bar)
        dlButton = findViewById(R.id.bt_download_button)
        progressTxt = findViewById(R.id.progressTxt)
        linearDownload = findViewById(R.id.linearDownload)
        sizeTxt = findViewById(R.id.data)
        mAdView = findViewById(R.id.adView)
        mAdView.loadAd(bAdRequest)
        // With a loaded interstitial, download() runs only from the dismissal callback, so the
        // download starts after the ad closes; without one it starts at once.
        dlButton.setOnClickListener()
        {
            if (mInterstitialAd != null)
            {
                mInterstitialAd?.show(this)
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        download()
                    }
                }
            }
            else
                download()
        }
        // Cancelling removes the enqueued download from DownloadManager, and the polling thread
        // then finds no row and stops.
        findViewById<Button>(R.id.bt_cancel_button).setOnClickListener { cancel() }
    }

    /**
     * Handles the id carried by any completion broadcast, not only downloadId, and clears
     * isDownloading before checking anything.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isDownloading = false

            //Only download-complete broadcasts are handled
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action) {
                //Fetching the download id received with the broadcast
                val id = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query()
                query.setFilterById(id)
                val manager = context!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                // A filter on one id yields at most one row, so only the first row is read.
                if (cursor.moveToFirst() && cursor.count > 0) {
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // The local URI is a file URI string; its path is turned into a File
                            // for the existence check and for building a shareable URI.
                            val fileUri =
                                cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                            println("File uri: $fileUri")
                            val path = Uri.parse(fileUri).path
                            val file = File(path!!)
                            val fileContentUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Get Content Uri.
                                FileProvider.getUriForFile(
                                    context, "${context.packageName}.provider", // Authority must match authority used on FileProvider set in the manifest.
                                    file
                                )
                            } else {
                                // File Uri
                                Uri.fromFile(file)
                            }

                            // Check if file exists.
                            if (file.exists()) {
                                // Opening is posted to the main looper with a 500 ms delay and
                                // happens only if the file exists on disk.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    openFile(context, fileContentUri!!)

                                }, 500)
                            }
                        }
                        // Failure only shows a toast; statuses other than successful and failed
                        // are ignored.
                        DownloadManager.STATUS_FAILED -> {
                            Toast.makeText(
                                this@DownloadActivity,
                                "Download Failed!!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Closed in every branch, including when moveToFirst finds no row.
                cursor.close()
            }
        }
    }

    fun download() {
        // Without the grant only a toast appears; nothing is enqueued, isDownloading stays as it
        // was, and the thread below ends without polling if it is false.
        if (TedPermissionUtil.isGranted()) {
            val dir = File("$downloadPath/.addon/")
            if (!dir.exists()) dir.mkdirs()
            downloadId = downloadFile(title, "Downloading...", url)
        } else Toast.makeText(this, "allow permissions first", Toast.LENGTH_LONG).show()

        // Each pass queries the row for downloadId, reads bytes so far, total size and status, and
        // posts the figures to the UI.
        val progressThread = Thread {
            while (isDownloading) {
                val manager =
                    this@DownloadActivity.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = manager.query(query)
                // A missing row, for example after cancel removed the download, ends the loop.
                if (cursor?.moveToFirst() != true) { cursor?.close(); break }
                val downloadedBytes =
                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                // A terminal status stops the loop after this pass's UI update, so the final
                // figures are still shown.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED){
                    isDownloading = false
                }
                // Integer percentage: 512000 of 2048000 bytes gives 512000*100/2048000 = 25.
                val progressPercentage = (downloadedBytes * 100L / totalSize).toString()
                val progressSize: String = human(downloadedBytes.toDouble())
                val progressTotal = human(totalSize.toDouble())
                runOnUiThread {
                    dlButton.isClickable = false

                    progressTxt.text = "Progress: $progressPercentage%"
                    sizeTxt.text = "$progressSize  /  $progressTotal"
                    // The cursor is closed inside the UI runnable, after its values were already
                    // copied into locals.
                    cursor.close()
                }
            }
        }
        progressThread.start()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Paired with the unregister in onStop; completion broadcasts arriving while the activity
        // is stopped are not handled here.
        registerReceiver(onDownloadComplete, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(onDownloadComplete)
    }
    /**
     * Thresholds are powers of 1024: 1572864 gives "1.5 MB", 2048 gives "2 kB", and 512 gives
     * "512.0 bytes" because the Double is printed as is.
     */
    private fun human(bytes: Double): String =
        when {
            bytes >= 1 shl 30 -> "%.1f GB".format(bytes / (1 shl 30))
            bytes >= 1 shl 20 -> "%.1f MB".format(bytes / (1 shl 20))
            bytes >= 1 shl 10 -> "%.0f kB".format(bytes / (1 shl 10))
            else -> "$bytes bytes"
        }

    /**
     * The read-grant flag lets the chosen app read the content URI; the wildcard MIME type leaves
     * the choice of handler to the chooser.
     */
    private fun openFile(context: Context, fileContentUri: Uri) {
        val openFileIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(fileContentUri, "*/*")
        }
        context.startActivity(Intent.createChooser(openFileIntent, "Open with"))
    }

    /**
     * dest serves as the notification title and as the file name with ".mcaddon" appended, under
     * Downloads/.addon.
     */
    private fun downloadFile(
        dest: String,
        description: String,
        url: String
    ): Long {
        val request: DownloadManager.Request
        // Assigning manager here is what makes cancel's isInitialized check pass once a download
        // has been enqueued.
        manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        request = DownloadManager.Request(Uri.parse(url))
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            .setTitle(dest)
            .setDescription(description)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, "/.addon/$dest" + ".mcaddon"
            )
        // Set before enqueue and before download() starts its thread, so the first loop check sees
        // true.
        isDownloading = true
        Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show()
        return manager.enqueue(request)
    }

    /**
     * A grant needs no action because download() checks the permission state itself; a denial
     * lists the denied permissions in a toast.
     */
    private var permissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
        }

        override fun onPermissionDenied(deniedPermissions: MutableList<String>) {
            Toast.makeText(
                this@DownloadActivity,
                "Permission Denied\n$deniedPermissions",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Requests external storage read and write; both outcomes of the first interstitial load call
     * this, so the prompt comes after that load settles.
     */
    private fun checkPermissions() {
        TedPermission.create()
            .setPermissionListener(permissionListener)
            .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .check()
    }

    fun cancel() {
        // Before any download has been enqueued, manager is uninitialized and nothing happens.
        if (::manager.isInitialized) manager.remove(downloadId)
    }

    /**
     * Both loads run at the same time; only the first one's callbacks drive the permission prompt
     * and the panel reveal.
     */
    private fun setAds() {
        InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id_down_2), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                mInterstitialAd2 = null
                Toast.makeText(this@DownloadActivity, "check internet connection", Toast.LENGTH_SHORT).show()
                checkPermissions()
                // On load failure the spinner is hidden and the download panel shown at once.
                progressBar.visibility = View.INVISIBLE
                linearDownload.visibility = View.VISIBLE
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(IntoFragment.TAG, "Ad was loaded.")
                mInterstitialAd2 = interstitialAd
                checkPermissions()
                Log.d(HowFragment.TAG, "Ad loaded");
                // On success the panel stays hidden until showAd's callback reports dismissal or a
                // show failure.
                showAd()
            }
        })

        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id_down), ad_int, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(IntoFragment.TAG, "Error: ${adError.message}")
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(IntoFragment.TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })
    }

    private fun showAd()
    {
        if(mInterstitialAd2 != null) {
            mInterstitialAd2?.show(this)
        }
        // The callback is attached after show() is called; if the ad is null, the safe call skips
        // both.
        mInterstitialAd2?.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                Log.i(TAG, "Error: ${adError.message}")
                progressBar.visibility = View.INVISIBLE
                linearDownload.visibility = View.VISIBLE
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                Log.i(TAG, "showed full content")
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                Log.i(TAG, "showed full content")
                progressBar.visibility = View.INVISIBLE
                linearDownload.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Also drives fileName and title, which are derived from it at construction.
         */
        private const val url = "https://files.example/addons/NPA.mcaddon"
        val TAG: String = DownloadActivity::class.java.simpleName
    }
}
