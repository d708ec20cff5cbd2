/*
 * Adds Context and Fragment helpers for size conversion, themed resources, checking or launching
 * apps, and installing or removing APKs. The size conversions read the system display metrics, so
 * they ignore any per-context configuration. getInstallIntent builds the intent that
 * Fragment.installApk adjusts and starts for a result, and uninstallApp starts the delete action
 * the same way. getAppInfo gathers package details into a string-keyed map.
 */
package cn.renrezo.android.ktx.core.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import cn.renrezo.android.ktx.core.RenrezoUtils
import java.io.File

/** 尺寸关联相关 **/
@RenrezoUtils inline val Float.dpToPx: Float get() = (this * Resources.getSystem().displayMetrics.density)
@RenrezoUtils inline val Float.pxToDp: Float get() = (this / Resources.getSystem().displayMetrics.density)
@RenrezoUtils inline val Float.dpToSp: Float get() = (this * Resources.getSystem().displayMetrics.scaledDensity)
@RenrezoUtils inline val Float.spToDp: Float get() = (this / Resources.getSystem().displayMetrics.scaledDensity)
/**
 * The Int versions multiply as Float and then truncate toward zero: at density 2.625, 3.dpToPx
 * gives 7.875 and returns 7.
 */
@RenrezoUtils inline val Int.dpToPx: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()
@RenrezoUtils inline val Int.pxToDp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()
@RenrezoUtils inline val Int.dpToSp: Int get() = (this * Resources.getSystem().displayMetrics.scaledDensity).toInt()
@RenrezoUtils inline val Int.spToDp: Int get() = (this / Resources.getSystem().displayMetrics.scaledDensity).toInt()

/** Context **/

@RenrezoUtils inline fun Context.getColorFromRes(resId: Int): Int = if (Build.VERSION.SDK_INT >= 23) this.resources.getColor(resId, theme) else @Suppress("DEPRECATION") this.resources.getColor(resId)

@RenrezoUtils inline fun Context.getDrawableFromRes(resId: Int): Drawable = if (Build.VERSION.SDK_INT >= 23) this.resources.getDrawable(resId, this.theme) else @Suppress("DEPRECATION") this.resources.getDrawable(resId)

/**
 * getPackageInfo throws for an unknown package, and any exception here is reported as not
 * installed.
 */
fun Context.isPackageInstalled(pkgName: String): Boolean {
    return try {
        packageManager.getPackageInfo(pkgName, 0)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Returns null and starts nothing when the package has no launcher intent; otherwise returns Unit
 * after starting it.
 */
inline fun Context.openApp(packageName: String): Unit? {
    return packageManager.getLaunchIntentForPackage(packageName)?.let {
        startActivity(it)
    }
}

inline fun Context.goToAccessibilitySetting() {
    startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
}

fun Context.getInstallIntent(apkFile: File): Intent? {
    // 判定一下文件是不是存在
    if (!apkFile.exists()) {
        // A missing file yields no intent, which installApk treats as nothing to do.
        return null
    }
    val intent = Intent(Intent.ACTION_VIEW)

    // Android 7.0 及以上需通过 FileProvider 提供文件 Uri
    val data: Uri
    if (Build.VERSION.SDK_INT < 24) {
        data = Uri.fromFile(apkFile)
    } else {
        // Assigning flags replaces any earlier ones; the read grant lets the installer open the
        // content Uri.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // The authority must match a FileProvider declared as "<packageName>.fileProvider" whose
        // paths cover the file, or getUriForFile throws.
        data = FileProvider.getUriForFile(
                this, "$packageName.fileProvider", apkFile)
    }
    var mimeType: String? = null
    if (Build.VERSION.SDK_INT >= 23) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
    }
    if (mimeType == null) {
        mimeType = "application/vnd.android.package-archive"
    }
    Log.d("ContentValues", "getInstallIntent: $mimeType")
    intent.setDataAndType(data, mimeType)
    intent.setDataAndType(data, "application/vnd.android.package-archive")
    // NEW_TASK lets callers start this intent from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

fun Fragment.installApk(apkFile: File) {
    val installIntent = requireContext().getInstallIntent(apkFile)
    if (installIntent != null) {
        // A new task would return a cancelled result at once, so the flag is cleared here.
        installIntent.flags = installIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
        // The install outcome comes back to this Fragment's onActivityResult under request code
        // 10002.
        startActivityForResult(installIntent, 10002)
    }
}

fun Fragment.uninstallApp(packageName: String) {
    val intent = Intent(Intent.ACTION_DELETE).apply {
        data = Uri.parse("package:$packageName")
    }
    // The uninstall outcome is delivered under request code 10001.
    startActivityForResult(intent, 10001)
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.getAppInfo(packageName: String): Map<String, Any>? {
    // Throws NameNotFoundException for an unknown package; GET_META_DATA also loads the manifest
    // meta-data.
    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
    if (packageInfo != null) {
        val appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString()
        val versionName = packageInfo.versionName
        // The version code is always returned as a Long: the long form from API 28, otherwise the
        // int widened.
        val versionCode = if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
        val icon = packageManager.getApplicationIcon(packageInfo.applicationInfo)

        return mapOf(
            "packageName" to packageName,
            "appName" to appName,
            "versionName" to versionName,
            "versionCode" to versionCode,
            "icon" to icon
        )
    }
    return null
}
