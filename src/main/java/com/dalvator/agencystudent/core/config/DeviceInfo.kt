/*
 * Builds a one-line device description made of space-separated "key/value" pairs. It covers
 * channel, app version and code, OS version, network, operator, brand, model, device id, screen
 * height and width, and time zone.
 */
package com.dalvator.agencystudent.core.config

import com.dalvator.agencystudent.StudentApplication
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.SystemUtils

object DeviceInfo {
    /**
     * lazy builds the string on first access and caches it for the rest of the process, so values
     * that change later, such as network state or time zone, keep their first-read values.
     */
    val description by lazy {
        val applicationContext = StudentApplication.application.applicationContext
        val channel = "channel/" + SystemUtils.getChannel(applicationContext) + " "
        val appVersion = "appVersion/1.5.0 "
        val appCode = "appCode/94 "
        val androidVer = "osversion/" + SystemUtils.getSystemVersion() + " "
        val access = "access/" + SystemUtils.getNetworkState(applicationContext) + " "
        val operators = "operators/" + SystemUtils.getOperators(applicationContext) + " "
        val deviceBrand = "DeviceBrand/" + SystemUtils.getDeviceBrand() + " "
        val systemModel = "SystemModel/" + SystemUtils.getSystemModel() + " "
        // uuid and deviceId both come from getDeviceId, so the two fields always hold the same
        // value.
        val uuid = "uuid/" + SystemUtils.getDeviceId(applicationContext) + " "
        val deviceId = "deviceId/" + SystemUtils.getDeviceId(applicationContext) + " "
        val screenHeight =
            "screenHeight/" + DisplayUtils.getScreenHeightPixels(applicationContext) + " "
        val screenWidth =
            "screenWidth/" + DisplayUtils.getScreenWidthPixels(applicationContext) + " "
        val timezone = "timezone/" + SystemUtils.getTimeZone() + " "
        // Every piece ends with a space, so the final string also ends with a space.
        channel + appVersion + appCode +
                androidVer + access + operators +
                deviceBrand + systemModel + uuid +
                deviceId +
                screenHeight +
                screenWidth +
                timezone


    }
}
