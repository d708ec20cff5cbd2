/*
 * Exposes build and third-party settings from one ConfigDataBean. Every getter reads the lateinit
 * mConfigDataBean, so calling any of them before init throws UninitializedPropertyAccessException.
 * BaseCommonContext reads the debug flag and the Umeng, WeChat and QQ values during its setup, so
 * this init must come first.
 */
package com.dalvator.common

/**
 * App基本信息
 */
object CommonConfig {

    lateinit var mConfigDataBean: ConfigDataBean

    fun init(configDataBean: ConfigDataBean) {
        // A second call replaces the bean for later reads, but setup already done in
        // BaseCommonContext keeps the earlier values.
        mConfigDataBean = configDataBean
    }

    /**
     * 是否是debug
     */
    val isDebug: Boolean
        get() = mConfigDataBean.isDebug

    /***
     * 版本号
     */
    fun getVersionCode(): Int {
        return mConfigDataBean.versionCode
    }

    /**
     * 版本名称
     */
    fun getVersionName(): String {
        return mConfigDataBean.versionName
    }

    /**
     * 友盟key
     */
    fun getUmengKey(): String {
        return mConfigDataBean.umengKey
    }

    /**
     * 微信的key
     */
    fun getWxAppkey(): String {
        return mConfigDataBean.wxAppKey
    }

    /**
     * 微信的id
     */
    fun getWxAppId(): String {
        return mConfigDataBean.wxAppId
    }


    /**
     * qq的密钥
     */

    fun getQQKey(): String {
        return mConfigDataBean.qqKey
    }

    /**
     * qq的id
     */

    fun getQQId(): String {
        return mConfigDataBean.qqId
    }

    /**
     * app类型
     */
    fun getAppType(): String {
        return mConfigDataBean.appType
    }
}
