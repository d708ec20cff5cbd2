/*
 * Holds the logged-in account in memory and mirrors it to KV storage under one key. init restores
 * the stored account, onLoginSuccess replaces and stores it, onLogout clears both copies, and
 * updateUserInfo edits the details before storing them again. Login and logout broadcast
 * KEY_LOGIN_STATE through ObservableManager, and edits broadcast KEY_USER_INFO_UPDATE. The getters
 * all derive from the in-memory account, falling back to empty text or null, so they show the
 * stored login only after init.
 */
package com.dalvator.agencystudent.utils

import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.bean.OrgBean
import com.dalvator.agencystudent.bean.UserInfoEntity
import com.dalvator.common.extensions.KV
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.tencent.bugly.crashreport.CrashReport

object LoginManager {
    private const val KEY_ACCOUNT_ENTITY = "KEY_ACCOUNT_ENTITY"

    private var accountEntity: AccountEntity? = null


    val isLoggedIn: Boolean
        get() {
            // A uid that is empty or not an integer, as when no account is held, wipes the stored
            // account and reports logged out.
            try {
                Integer.parseInt(uid)
            } catch (e: Exception) {
                KV.clear(KEY_ACCOUNT_ENTITY)
                return false
            }
            return token.isNotEmpty() && uid.isNotEmpty()
        }

    val nickName: String
        get() = userInfo?.user_nick_name ?: ""

    val uid: String
        get() = userInfo?.user_id ?: ""

    val token: String
        get() = accountEntity?.getToken() ?: ""

    val userInfo: UserInfoEntity?
        get() = accountEntity?.accountDetails

    fun getUserImgUrl(): String? {
        return accountEntity?.accountDetails?.image_file_addr
    }

    val userLoginPhoneNumber: String
        get() {
            return accountEntity?.accountDetails?.mobile_phone ?: ""
        }

    val privatePhoneNumber: String
        get() {
            val phone = accountEntity?.accountDetails?.mobile_phone
            // Only 11-character numbers are masked, keeping the first three and last four:
            // 12345678901 becomes 123****8901, while anything else, null included, yields just the
            // asterisks.
            if (phone != null && phone.length == 11) {
                return phone.substring(0, 3) + "****" + phone.substring(7, 11)
            }
            return "****"
        }

    fun onLoginSuccess(accountEntity: AccountEntity, needNotify: Boolean) {
        // The field is set first because storeUserInfo reads the field, not this argument.
        LoginManager.accountEntity = accountEntity
        storeUserInfo()
        Logger.d("[USER] login success .$accountEntity")
        // 设置BUGLY 的 用户ID
        CrashReport.setUserId(accountEntity.accountDetails.user_id)
        if (needNotify) {
            ObservableManager.get().notify("KEY_LOGIN_STATE", true)
        }
    }


    fun onLogout() {
        Logger.d("退出登录清空登录信息")
        accountEntity = null
        KV.clear(KEY_ACCOUNT_ENTITY)
        ObservableManager.get().notify("KEY_LOGIN_STATE", false)
    }

    private fun storeUserInfo() {
        accountEntity?.let {
            KV.setParcelable(KEY_ACCOUNT_ENTITY, it)
        }
    }

    fun init() {
        try {
            accountEntity = KV.getParcelable(KEY_ACCOUNT_ENTITY, AccountEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateUserInfo(update: (UserInfoEntity) -> Unit) {
        // The lambda changes the held details object itself, so storing afterwards persists the
        // change; with no account nothing runs and nothing is broadcast.
        userInfo?.let {
            update(it)
            storeUserInfo()
            ObservableManager.get().notify("KEY_USER_INFO_UPDATE", it)
        }
    }

    fun getOrgImgInfo(): OrgBean? {
        return userInfo?.org
    }
}
