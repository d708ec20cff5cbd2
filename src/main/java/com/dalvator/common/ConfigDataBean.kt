package com.dalvator.common

/**
 * Every field is required; values are passed as given to ARouter, Umeng and the share platforms,
 * with no checks or defaults.
 */
data class ConfigDataBean(
    /**
     * debug
     */
    val isDebug: Boolean,
    /***
     * 版本号
     */
    val versionCode: Int,
    /**
     * 版本名称
     */
    val versionName:String,
    /**
     * 友盟
     */
    val umengKey:String,
    /**
     *微信id
     */
    val wxAppId:String,
    /**
     *微信key
     */
    val wxAppKey:String,
    /**
     *qq id
     */
    val qqId:String,
    /**
     *qq key
     */
    val qqKey:String,
    /***
     * app类型
     */
    val appType: String)
