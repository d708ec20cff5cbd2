/*
 * Supplies the three identity fields that the API parameter builders start from, either as a
 * mutable form map or as a multipart builder. It also holds one shared JPEG media type.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.utils.LoginManager
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody

object StudentBaseApi {

    /**
     * Login values are read on every call and a new map is returned each time. Callers may add
     * keys freely, but a map built before a login change keeps the old token.
     */
    fun createBaseParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            this["userID"] = LoginManager.uid
            this["userToken"] = LoginManager.token
            this["agencyID"] = AppConfig.agencyId
        }
    }

    fun createBaseBuilder(): MultipartBody.Builder {
        return MultipartBody.Builder().apply {
            addFormDataPart("userID", LoginManager.uid)
            addFormDataPart("userToken", LoginManager.token)
            addFormDataPart("agencyID", AppConfig.agencyId)
        }
    }

    val IMG_MEDIA_TYPE: MediaType = "image/jpeg".toMediaType()

}
