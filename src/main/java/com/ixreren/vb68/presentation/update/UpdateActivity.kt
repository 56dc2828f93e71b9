/*
 * Downloads an update APK with the system DownloadManager and hands it to the package installer.
 * On creation, the activity shows a full-screen image and a non-cancelable progress dialog. It
 * then builds a timestamped folder under the app's external files directory and enqueues the
 * download of url into folderName/apkName. A broadcast receiver matches the completion broadcast
 * against downloadId, marks downloadComplete, dismisses the dialog and opens the installer through
 * a FileProvider content URI. The address, file name, folder and download id live in the companion
 * object, and setupScreen reads url and apkName, so both must hold their values before the
 * activity is created.
 */
package com.ixreren.vb68.presentation.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dev.core.data.local.AppCache
import com.ixreren.vb68.R
import com.ixreren.vb68.databinding.DialogProgressDownloadBinding
import com.ixreren.vb68.presentation.helper.tryCatch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UpdateActivity : AppCompatActivity() {
    private val logTag = "UpdateActivity"
    private var progressDialog: AlertDialog? = null
    /**
     * Set to true only by the receiver once the finished file exists, so onRestart and onResume do
     * nothing until the download has ended.
     */
    private var downloadComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tryCatch {
            setupFullScreenMode()
        }

        tryCatch {
            setupScreen()
        }
    }

    override fun onRestart() {
        super.onRestart()
        Log.d(logTag,"onRestart: ")
        tryCatch {
            // Repeats the receiver's install step each time the activity restarts after the
            // download, so the installer is offered again while the file is still on disk.
            val apkFile = File(getExternalFilesDir(null), "$folderName/$apkName")
            Log.d("APK File Check", "Checking if APK exists at: ${apkFile.absolutePath}")
            if(downloadComplete) {
                if (apkFile.exists()) {
                    progressDialog?.dismiss()
                    Log.d("APK File", "APK exists, proceeding to install.")
                    AppCache.saveDataFetchCache(null)
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws; a content URI is used because file URIs cannot be
                    // passed to another app on newer Android versions.
                    val apkUri = FileProvider.getUriForFile(
                        this,
                        "com.ixreren.vb68.provider",
                        File(getExternalFilesDir(null), "$folderName/$apkName")
                    )

                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(apkUri, "application/vnd.android.package-archive")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Without this grant the installer activity could not read the content
                        // URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    startActivity(intent)
                } else {
                    Log.e("APK Error", "APK file does not exist at ${apkFile.absolutePath}")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag,"onResume: ")
        tryCatch {
            // This is the same check as in onRestart; on a restart, both callbacks run in turn,
            // first onRestart and then onResume.
            val apkFile = File(getExternalFilesDir(null), "$folderName/$apkName")
            Log.d("APK File Check", "Checking if APK exists at: ${apkFile.absolutePath}")
            if(downloadComplete) {
                if (apkFile.exists()) {
                    progressDialog?.dismiss()
                    Log.d("APK File", "APK exists, proceeding to install.")
                    AppCache.saveDataFetchCache(null)
                    val apkUri = FileProvider.getUriForFile(
                        this,
                        "com.ixreren.vb68.provider",
                        File(getExternalFilesDir(null), "$folderName/$apkName")
                    )

                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(apkUri, "application/vnd.android.package-archive")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    startActivity(intent)
                } else {
                    Log.e("APK Error", "APK file does not exist at ${apkFile.absolutePath}")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver unregisters itself only when its download ends
        runCatching { unregisterReceiver(downloadReceiver) }
    }

    internal fun setupFullScreenMode() {
        window.let {
            WindowCompat.getInsetsController(it, it.decorView).apply {
                // Only the bar behavior is set on the insets controller; requestedOrientation and
                // actionBar inside this apply block resolve to the activity, not the controller.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                // Passes insets to the default handling, so views apply them as usual.
                ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                    ViewCompat.onApplyWindowInsets(view, insets)
                }
                // FULL_USER allows every rotation that the user's settings permit.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                actionBar?.hide()
            }
        }
    }

    internal fun setupScreen() {
        // Show the start image as the background
        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.start_)
        }

        setContentView(imageView) // Set the image view as the content view

        // Create and display the progress dialog
        val builder = AlertDialog.Builder(this)
        val binding = DialogProgressDownloadBinding.inflate(layoutInflater)
        // The bar is indeterminate because the download's progress is never queried; the dialog
        // only waits for the completion broadcast.
        binding.progressBar.isIndeterminate = true
        builder.setView(binding.root)
        // The dialog is not cancelable, so only the dismiss calls in the receiver and lifecycle
        // methods close it.
        builder.setCancelable(false)
        progressDialog = builder.create()
        progressDialog?.show()
        // Reset here so that the onResume following onCreate skips the install step.
        downloadComplete = false
        tryCatch {
            downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // The pattern yyyyMMdd_HHmmss yields a 15-character stamp, so each run writes to a new
            // folder named as the app name, an underscore and that stamp; the other methods
            // rebuild the APK path from this companion value.
            folderName = "${getString(R.string.app_name)}_${
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                    Date()
                )
            }"
            val folder = File(getExternalFilesDir(null), folderName)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file = File(folder, apkName)

            // setDestinationUri takes a file URI, which is what file.toUri() produces here.
            val request = DownloadManager.Request(url.toUri())
                .setTitle("Downloading APK ${getString(R.string.app_name)}")
                .setDescription("Downloading application...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(file.toUri())
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            // enqueue returns the new download's id; if downloadManager is null the id stays 0L,
            // which the receiver's -1 default for a missing extra never equals.
            downloadId = downloadManager?.enqueue(request) ?: 0L
            val statusFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registered as exported so that the completion broadcast from the system download
                // service can reach it; older API levels use the overload without flags.
                registerReceiver(downloadReceiver, statusFilter, Context.RECEIVER_EXPORTED)
            } else {
                registerReceiver(downloadReceiver, statusFilter)
            }
        }
    }
    /**
     * These values are shared across instances and outlive any one activity; the receiver and
     * lifecycle methods rebuild the APK path from folderName and apkName here, not from the File
     * made in setupScreen.
     */
    companion object {
        var downloadManager: DownloadManager? = null
        var downloadId: Long = 0L
        var url = ""
        var folderName = ""
        var apkName = ""
    }

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            tryCatch {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                // Broadcasts for other downloads carry a different id and are ignored, which
                // leaves the receiver registered.
                if (id == downloadId) {
                    // Assuming that the APK is downloaded to the file specified in the DownloadManager request
                    val apkFile = File(getExternalFilesDir(null), "$folderName/$apkName")

                    Log.d("APK File Check", "Checking if APK exists at: ${apkFile.absolutePath}")

                    if (apkFile.exists()) {
                        // Set before the installer starts so that later onRestart and onResume
                        // calls can offer it again.
                        downloadComplete = true
                        progressDialog?.dismiss()
                        Log.d("APK File", "APK exists, proceeding to install.")
                        AppCache.saveDataFetchCache(null)
                        val apkUri = FileProvider.getUriForFile(
                            this@UpdateActivity,
                            "com.ixreren.vb68.provider",
                            File(getExternalFilesDir(null), "$folderName/$apkName")
                        )

                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(apkUri, "application/vnd.android.package-archive")
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        startActivity(intent)
                    } else {
                        // If the file is missing, the dialog still closes, leaving only the start
                        // image with no further step.
                        progressDialog?.dismiss()
                        Log.e("APK Error", "APK file does not exist at ${apkFile.absolutePath}")
                    }

                    // Runs after either outcome, but only for the matching download.
                    unregisterReceiver(this)
                }
            }
        }
    }
}
