/*
 * Wraps the login, registration and password-reset calls of UserService for observers. Each public
 * method hands httpRequest a request lambda, a success lambda and a failure lambda, and the
 * outcome lands in one of the MutableLiveData fields. Password, verification-code and registration
 * logins all end in the private loginSuccess. Errors go to a dedicated failure field or to the
 * inherited handleFailure.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.bean.GetVCodeEntity
import com.dalvator.agencystudent.core.di.service.UserService
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.KV
import com.dalvator.common.platform.http.httpRequest

/**
 * 登录相关模型
 */
class LoginViewModel(private val service: UserService) : BaseViewModel() {
    /**
     * Carries only the forLogin field of the getVCode response, written by handleVCode.
     */
    var forLogin = MutableLiveData<Int>()
    /**
     * Shared by getVCode and loginByVCode failures, so this field alone does not tell which
     * request failed.
     */
    var mGetVCodeFailure = MutableLiveData<Failure>()
    var mLoginByPasswordFailure = MutableLiveData<Failure>()

    /**
     * Only ever set to true, and only by the private loginSuccess; loginByToken never touches it.
     */
    var loginSuccess = MutableLiveData<Boolean>()
    var verifySuccess = MutableLiveData<Boolean>()
    var mUserInfo = MutableLiveData<AccountEntity>()
    val getVCodeSuccess = MutableLiveData<GetVCodeEntity>()
    val resetPasswordSuccess = MutableLiveData<Any>()//重置密码

    fun getVCode(phoneNumber: String) {
        httpRequest(
            { service.getVCode(phoneNumber) },
            { handleVCode(it!!.forLogin) },
            { handleGetVCodeFailure(it) })
    }

    private fun handleVCode(forLogin: Int) {
        this.forLogin.value = forLogin
    }

    private fun handleGetVCodeFailure(failure: Failure) {
        this.mGetVCodeFailure.value = failure
    }

    fun loginByPassword(mobilePhone: String, passwordStr: String) {
        httpRequest(
            { service.loginByPassword(mobilePhone, passwordStr) },
            { loginSuccess(it!!) },
            { mLoginByPasswordFailure.value = it })
    }

    /**
     * Unlike the other logins, this passes false to LoginManager.onLoginSuccess, stores no phone
     * number and does not set loginSuccess; a null result does nothing.
     */
    fun loginByToken(userID: String, mobilePhone: String?, loginForUserType: String?, token: String ) {
        httpRequest({ service.loginByToken(userID,mobilePhone,loginForUserType,token)
        },{
            it?.let { LoginManager.onLoginSuccess(it, false) }
        },{handleFailure(it)})
    }

    fun loginByVCode(mobilePhone: String?, loginMode: String?, fromStudentPoint: String?, verificationCode: String?, loginForUserType: String?) {
        httpRequest({ service.loginByVCode(mobilePhone,loginMode,fromStudentPoint,verificationCode,loginForUserType)},
            { loginSuccess(it!!) },
            { handleGetVCodeFailure(it) })
    }

    fun registerUser(vCode: String, phoneNumber: String, userType: String) {
        // A null result is skipped here, whereas loginByPassword and loginByVCode unwrap it with
        // !!.
        httpRequest({ service.registerUser(vCode, phoneNumber,userType) }, {it?.let { loginSuccess(it) }}, { handleFailure(it) })
    }

    fun sendVerificationCode( mobilePhone: String, smsTemplate: String) {
        // Posts the whole GetVCodeEntity, while getVCode posts just its forLogin value.
        httpRequest({service.sendVCodeByRestPassword(mobilePhone, smsTemplate)},{this.getVCodeSuccess.value=it},{handleFailure(it)})
    }


    fun resetPassword(mobilePhone: String, vCode: String, password: String) {
        httpRequest({ service.resetPassword(mobilePhone,vCode,password) }, { resetPasswordSuccess.value= it }, { handleFailure(it) })
    }

    /**
     * The phone number is stored and LoginManager notified before loginSuccess is set, so
     * observers react only after both are done.
     */
    private fun loginSuccess(accountEntity: AccountEntity) {
        KV.set("KEY_PHONE_NUMBER", accountEntity.accountDetails.mobile_phone)
        LoginManager.onLoginSuccess(accountEntity, true)
        loginSuccess.value = true
    }
}
