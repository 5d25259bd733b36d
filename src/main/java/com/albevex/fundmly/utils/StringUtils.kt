package com.albevex.fundmly.utils

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.NameNotFoundException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.content.FileProvider
import com.drake.net.NetConfig
import java.io.File

object StringUtils {
    /**
     * String转bitmap
     */
    fun stringToBitmap(string: String?): Bitmap? {
        // Malformed Base64 or bytes that are not an image both yield null, because decodeByteArray
        // returns null and decode errors are caught.
        var bitmap: Bitmap? = null
        try {
            val bitmapArray: ByteArray = Base64.decode(string, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Gets the version code of the app.
     *
     * @return the version code of the app
     */
    val appVersionCode: Int
        get() = getAppVersionCode(NetConfig.app.packageName)

    /**
     * Gets the version code of the app.
     *
     * @param packageName The name of the package.
     * @return the version code of the app
     */
    fun getAppVersionCode(packageName: String?): Int {
        // A null or blank package name returns -1 without asking PackageManager.
        if (isSpace(packageName)) return -1
        return try {
            val pm = NetConfig.app.packageManager
            val pi: PackageInfo? = pm.getPackageInfo(packageName!!, 0)
            // -1 also covers a package that is not installed.
            pi?.versionCode ?: -1
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * True for null, empty, or all-whitespace strings.
     */
    private fun isSpace(s: String?): Boolean {
        if (s == null) return true
        val len = s.length
        var i = 0
        while (i < len) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
            ++i
        }
        return true
    }

    /**
     * Gets the app name.
     *
     * @return the app name
     */
    val appName: String?
        get() = getAppName(NetConfig.app.packageName)

    /**
     * Gets the app name.
     *
     * @param packageName The name of the package.
     * @return the app name
     */
    fun getAppName(packageName: String?): String? {
        if (isSpace(packageName)) return null
        return try {
            val pm = NetConfig.app.packageManager
            val pi: PackageInfo? = pm.getPackageInfo(packageName!!, 0)
            pi?.applicationInfo?.loadLabel(pm)?.toString()
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gets the app package name
     *
     * @return the app package name
     */
    val appPackageName: String
        get() = NetConfig.app.packageName
    fun installApp(file: File?, authority: String?) {
        // A missing file is ignored silently.
        if (!isFileExists(file)) return
        // The !! holds because getInstallAppIntent returns null only for a null file, which
        // isFileExists has already ruled out.
        NetConfig.app.startActivity(getInstallAppIntent(file, authority, true)!!)
    }

    private fun isFileExists(file: File?): Boolean {
        return file != null && file.exists()
    }

    fun getInstallAppIntent(
        file: File?,
        authority: String?,
        isNewTask: Boolean,
    ): Intent? {
        if (file == null) return null
        val intent = Intent(Intent.ACTION_VIEW)
        val data: Uri
        val type = "application/vnd.android.package-archive"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file)
        } else {
            // This replaces any existing flags, and NEW_TASK is added afterwards by getIntent.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            data =
                FileProvider.getUriForFile(NetConfig.app, authority!!, file)
        }
        intent.setDataAndType(data, type)
        return getIntent(intent, isNewTask)
    }

    private fun getIntent(intent: Intent, isNewTask: Boolean): Intent {
        // Starting an activity from the application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so installApp passes true.
        return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
    }

    /**
     * Gets the version name of the app.
     *
     * @return the version name of the app
     */
    val appVersionName: String?
        get() = getAppVersionName(NetConfig.app.packageName)

    /**
     * Gets the version name of the app.
     *
     * @param packageName The name of the package.
     * @return the version name of the app
     */
    fun getAppVersionName(packageName: String?): String? {
        if (isSpace(packageName)) return null
        return try {
            val pm = NetConfig.app.packageManager
            val pi: PackageInfo? = pm.getPackageInfo(packageName!!, 0)
            pi?.versionName
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }
}
