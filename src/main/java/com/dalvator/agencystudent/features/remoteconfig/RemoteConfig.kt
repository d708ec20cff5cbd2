/*
 * Keeps the server-sent remote configuration in memory and in the KV store, and answers feature
 * flags, URLs and upgrade data from it. saveRemoteConfig sets the in-memory entity and writes it
 * as JSON under TABLE_NAME_REMOTE, and load reads that JSON back, so after a restart the getters
 * see saved values only once load has run. Until then the nullable getters return null and the URL
 * and version getters fall back to built-in defaults. The upgrade red-dot state is stored
 * separately as a parcelable under its own key.
 */
package com.dalvator.agencystudent.features.remoteconfig

import com.google.gson.Gson
import com.dalvator.agencystudent.bean.AdInfo
import com.dalvator.agencystudent.bean.Grade
import com.dalvator.agencystudent.bean.PresentInfo
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.bean.RemoteNetWorkConfig
import com.dalvator.agencystudent.bean.UpgradeAppNewStatue
import com.dalvator.agencystudent.bean.UpgradeInfo
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.common.extensions.KV

object RemoteConfig {
    const val TABLE_NAME_REMOTE = "TABLE_NAME_REMOTE_CONFIG_V2"
    /**
     * Null until saveRemoteConfig or load sets it; the config getters all read through it.
     */
    private var mRemoteEntity: RemoteEntity? = null
    private var mNetWorkConfig: RemoteNetWorkConfig? = null


    fun getGradeList(): List<Grade>? {
        return mRemoteEntity?.gradeMap
    }

    fun saveRemoteConfig(remoteEntity: RemoteEntity) {
        mRemoteEntity = remoteEntity
        val jsonStr = Gson().toJson(remoteEntity)
        KV.set(TABLE_NAME_REMOTE, jsonStr)
        saveNetWorkConfig(remoteEntity.networkConfig)
    }

    /**
     * remote config
     * init with RemoteConfig.load()
     */
    fun getRemoteConfig(): RemoteEntity? {
        return mRemoteEntity
    }

    /**
     * get charge enable
     */
    fun isEnableCharge(): Boolean {
        // The flag is on only when the server value is exactly the string "1"; when
        // AppConfig.isDebug is set it is always on, so a "0" or a missing entity still gives true.
        if (mRemoteEntity?.chargeEnable == "1") {
            return true
        }
        if (AppConfig.isDebug) {
            return true
        }
        return false
    }


    fun isChargeOn(): Boolean {
        // Same "1"-or-debug rule as isEnableCharge, applied to chargeOn.
        if (mRemoteEntity?.chargeOn == "1") {
            return true
        }
        if (AppConfig.isDebug) {
            return true
        }
        return false
    }

    /**
     *
     * show agency account
     */
    fun showAccount(): Boolean {
        // Same "1"-or-debug rule, applied to showAccount.
        if (mRemoteEntity?.showAccount == "1") {
            return true
        }
        if (AppConfig.isDebug) {
            return true
        }
        return false
    }

    fun isShowPresent(): Boolean {
        // Unlike the three flags above there is no debug override: only isShown equal to 1 counts,
        // and a missing entity or present gives false.
        if (mRemoteEntity?.present?.isShown == 1) {
            return true
        }
        return false
    }

    fun getPresentMessage(): PresentInfo? {
        return mRemoteEntity?.present
    }

    fun getOpenSuperUser(): String? {
        return mRemoteEntity?.openSuperUser
    }

    fun getFeedBackUrl(): String {
        var url: String = "http://vendor.example/static/view/advisorys.html"
        mRemoteEntity?.let {
            // The default URL is kept unless an entity is loaded and its feedbackUrl is non-null.
            if (it.staticUrlConfig.feedbackUrl != null) {
                url = it.staticUrlConfig.feedbackUrl!!
            }
        }
        return url
    }

    fun getPrivacyUrl(): String {
        var url: String = "http://www.vendor.example/supercoaching/privacy.html"
        mRemoteEntity?.let {
            // Same fallback rule as getFeedBackUrl, applied to privacyUrl.
            if (it.staticUrlConfig.privacyUrl != null) {
                url = it.staticUrlConfig.privacyUrl!!
            }
        }
        return url
    }

    fun getAdImgUrlInfo(): AdInfo? {
        return mRemoteEntity?.adInfo
    }

    fun getLicenseUrl(): String {
        var url: String = "http://www.vendor.example/supercoaching/contract.html"
        mRemoteEntity?.let {
            // Same fallback rule as getFeedBackUrl, applied to licenseUrl.
            if (it.staticUrlConfig.licenseUrl != null) {
                url = it.staticUrlConfig.licenseUrl!!
            }
        }
        return url
    }

    fun getUpgradeInfo(): UpgradeInfo? {
        mRemoteEntity?.upgradeInfo
        return mRemoteEntity?.upgradeInfo
    }

    fun getChargeInfo(): StringBuilder {
        // Each chargeInfo entry becomes one line ending in a newline, so two entries give two
        // lines; with no entity the builder stays empty, and each call builds a new one.
        val sb = StringBuilder()
        mRemoteEntity?.let {
            it.chargeInfo.forEach { line ->
                sb.appendLine(line)
            }
        }
        return sb
    }

    private fun saveNetWorkConfig(netWorkConfig: RemoteNetWorkConfig?) {
        mNetWorkConfig = netWorkConfig
    }

    fun getLatestVersion(): String {
        // Returns the stored latestVersion, or the fixed fallback string when no entity is loaded
        // or it has no version.
        mRemoteEntity?.let {
            it.latestVersion?.let { version ->
                return version
            }
        }
        return "1.5.0"
    }

    const val UPGRADE_APP_NEW_STATUE = "UPGRADE_APP_NEW_STATUE"
    /**
     * Overwrites any state already stored under UPGRADE_APP_NEW_STATUE.
     */
    private fun saveUpgradeAppNewState(info: UpgradeAppNewStatue) {
        KV.setParcelable(UPGRADE_APP_NEW_STATUE, info)
    }

    /**
     * With a version code, a fresh state replaces the stored one; with null, only isRedDotClicked
     * changes on the stored state, and nothing happens if none is stored.
     */
    fun updateAppNewState(currentVersionCode: Int?, isClicked: Boolean) {
        // The let block yields the saved bean, which is non-null, so the elvis branch runs only
        // when currentVersionCode is null.
        currentVersionCode?.let {
            UpgradeAppNewStatue(
                versionCode = it,
                isRedDotClicked = isClicked
            ).also { bean ->
                saveUpgradeAppNewState(bean)
            }
        } ?: loadUpgradeAppNewState()?.also {
            it.isRedDotClicked = isClicked
            saveUpgradeAppNewState(it)
        }

    }

    fun loadUpgradeAppNewState(): UpgradeAppNewStatue? {
        return KV.getParcelable(
            UPGRADE_APP_NEW_STATUE,
            UpgradeAppNewStatue::class.java
        )
    }

    /**
     * init
     */
    fun load() {
        // Replaces the in-memory entity with what saveRemoteConfig last wrote, so it must run
        // before the getters can return saved values.
        val jsonStr = KV.get(TABLE_NAME_REMOTE, "")
        // Only mRemoteEntity is restored here; mNetWorkConfig is set only by saveRemoteConfig.
        mRemoteEntity = Gson().fromJson(jsonStr, RemoteEntity::class.java)
    }

    const val appType = "android"
}
