/*
 * Reports device facts: whether the screen is large or bigger, the build brand, and a description
 * made of space-separated name/value pairs covering the app version and code, OS version, network
 * state, brand, model, device id, screen pixel size and time zone.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.dalvator.common.BaseCommonContext
import com.dalvator.common.CommonConfig
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.SystemUtils

object DeviceInfo {
    fun isPad(context: Context): Boolean {
        // Masks screenLayout to its size bits; sizes are ordered small, normal, large, xlarge, so
        // LARGE or XLARGE gives true and NORMAL gives false.
        return (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    val phoneBrand: String get() = Build.BRAND
    /**
     * Built once on first access using the application context, so later changes such as network
     * state or screen size after rotation are not reflected; every pair ends with a space.
     */
    val description: String by lazy {
        val context = BaseCommonContext.appContext
        val sb = StringBuilder()
        sb.append("appVersion/").append(CommonConfig.getVersionName()).append(" ")
        sb.append("appCode/").append(CommonConfig.getVersionCode()).append(" ")

        sb.append("osversion/").append(SystemUtils.getSystemVersion()).append(" ")
        sb.append("access/").append(SystemUtils.getNetworkState(context)).append(" ")
        sb.append("DeviceBrand/").append(SystemUtils.getDeviceBrand()).append(" ")
        sb.append("SystemModel/").append(SystemUtils.getSystemModel()).append(" ")
        // Both uuid and deviceId carry the value returned by getDeviceId.
        sb.append("uuid/").append(SystemUtils.getDeviceId(context)).append(" ")
        sb.append("deviceId/").append(SystemUtils.getDeviceId(context)).append(" ")
        sb.append("screenHeight/").append(DisplayUtils.getScreenHeightPixels(context)).append(" ")
        sb.append("screenWidth/").append(DisplayUtils.getScreenWidthPixels(context)).append(" ")
        sb.append("timezone/").append(SystemUtils.getTimeZone()).append(" ")
        sb.toString()
    }
}
