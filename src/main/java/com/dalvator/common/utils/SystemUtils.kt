package com.dalvator.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.TimeZone

/**
 * Facts about the device and the install, for the user agent and crash reports.
 */
object SystemUtils {

    /**
     * The distribution channel, from the application meta-data "UMENG_CHANNEL"; "Official" (the
     * channel given to Umeng at start) when the manifest sets none.
     */
    fun getChannel(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares no meta-data at all.
        return appInfo.metaData?.getString("UMENG_CHANNEL") ?: "Official"
    }

    fun getDeviceBrand(): String = Build.BRAND

    fun getSystemModel(): String = Build.MODEL

    /**
     * The Android release, e.g. "10".
     */
    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /**
     * The Android id of this device and app signing key.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * "WIFI", the mobile network's subtype name (e.g. "LTE"), or "NONE" when not connected.
     */
    fun getNetworkState(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return when {
            // activeNetworkInfo is null when there is no network.
            info == null || !info.isConnected -> "NONE"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            // Falls back to "MOBILE" when the subtype has no name.
            info.type == ConnectivityManager.TYPE_MOBILE -> info.subtypeName ?: "MOBILE"
            else -> info.typeName
        }
    }

    /**
     * The name of the mobile operator the device is registered with, "" when there is none.
     */
    fun getOperators(context: Context): String {
        // Nullable cast: a device without this service gives "".
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return tm?.networkOperatorName ?: ""
    }

    /**
     * The id of the device's time zone, e.g. "Asia/Shanghai".
     */
    fun getTimeZone(): String = TimeZone.getDefault().id
}
