/*
 * Collects a phone number and a verification code, then passes both on to the password reset
 * screen. Intent extras read before creation set the starting number and whether the number field
 * is locked. Text watchers keep the get-code button enabled while the number has 11 characters,
 * and the next button enabled while there is also a code. The code request goes through the view
 * model, whose success and failure live data start a countdown or show an error. A notification
 * posted under the finish key closes the screen, and onDestroy removes that registration.
 */
package com.dalvator.agencystudent.features.mine.passwordsetting

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.GetVCodeEntity
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.di.viewmodel.LoginViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import kotlinx.android.synthetic.main.base_activity_change_password.*
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * 重置或修改密码页面
 */
@Route(path = NavigatorProtocol.CHANGE_PASSWORD_PAGE)
class ChangePasswordActivity: StudentBaseActivity(), ObserverFunction<Any> {

    /**
     * Prefilled number from the intent; it may be null when the caller sent none.
     */
    private var mPhoneNumber: String? = null
    private val mViewModel: LoginViewModel by lazy {
        getViewModel(LoginViewModel::class)
    }
    /**
     * Defaults to true when the extra is missing, so the number field starts locked.
     */
    private var mIsResetPassword: Boolean = true

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Paired with removeObserver in onDestroy; the callback only calls finish(), so it needs
        // no views.
        ObservableManager.get().registerObserver("KEY_FINISH_CHANGE_PASSOWD_PAGE", this)
        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER)
        mIsResetPassword = intent.getBooleanExtra(KEY_IS_RESET_PASSWORD, true)
    }

    override fun layoutId(): Int = R.layout.base_activity_change_password

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // In reset mode the number comes from the caller, so editing is blocked and the clear icon
        // is hidden.
        if (mIsResetPassword) {
            phoneNumberEditText.isEnabled = false
            phoneNumberEditText.setIsAlwaysHideClose(true)
        } else {
            phoneNumberEditText.isEnabled = true
            phoneNumberEditText.setIsAlwaysHideClose(false)
        }
        phoneNumberEditText.setText(mPhoneNumber)
        if (getPhoneNumber().isNotEmpty()) {
            phoneNumberEditText.setSelection(mPhoneNumber?.length ?: 0)
        }
        phoneNumberEditText.setOnTextChanged {
            val phone = getPhoneNumber()
            // Spaces are stripped first, so "138 0013 8000" counts as 11 characters and enables
            // the button.
            getVCodeBtn.isEnabled = phone.length == 11
            checkButtonEnable()
        }
        vCodeEditText.setOnTextChanged {
            checkButtonEnable()
        }
        // The watcher is attached after setText, so it never sees the prefilled number; this sets
        // the starting state instead.
        if (checkPhoneNumber()) {
            getVCodeBtn.isEnabled = true
        }
        getVCodeBtn.setNoDoubleClickCallback {
            doGetVCode()
        }
        nextBtn.setNoDoubleClickCallback {
            // nextBtn is normally enabled only when a code exists, but this check still guards the
            // click and shows a dialog if the code is empty.
            if (getVCode().isEmpty()) {
                SingleButtonDialog(this@ChangePasswordActivity, "", "请输入验证码", "知道了")
                return@setNoDoubleClickCallback
            }
            vCodeEditText.hideSoftInput()
            // Hands the space-stripped number and code to the next screen without checking the
            // code here.
            Navigator.resetPasswordActivity(this@ChangePasswordActivity, getPhoneNumber(), getVCode())
        }
        rootView.setNoDoubleClickCallback {
            vCodeEditText.hideSoftInput()
        }
    }

    private fun initViewModel() {
        observe(mViewModel.getVCodeSuccess, ::handleSendVCodeSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }

    /**
     * 获取验证码
     */
    private fun doGetVCode() {
        if (checkPhoneNumber()) {
            // The literal "3" is passed through unchanged.
            mViewModel.sendVerificationCode(getPhoneNumber(), "3")
        } else {
            toast("请输入正确的手机号")
        }
    }

    /**
     * 获取填写的手机号
     */
    private fun getPhoneNumber(): String {
        val phone = phoneNumberEditText.text.toString()
        // Only spaces are removed; other separators still count toward the 11-character check.
        return phone.replace(" ", "")
    }

    /**
     * 校验手机号
     */
    private fun checkPhoneNumber(): Boolean {
        return getPhoneNumber().length == 11
    }

    /**
     * 获取填写的验证码
     */
    private fun getVCode(): String {
        val vCode = vCodeEditText.text.toString()
        return vCode.replace(" ", "")
    }

    /**
     * 校验验证码
     */
    private fun checkVCode(): Boolean {
        return getVCode().isNotEmpty()
    }

    /**
     * 按钮使能控制
     */
    private fun checkButtonEnable() {
        nextBtn.isEnabled = checkPhoneNumber() && checkVCode()
    }

    /**
     * 接口失败回调
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The progress indicator is hidden for every failure kind, including null.
        hideProgress()
        if (failure == null) {
            toast("服务端异常 请稍候再试")
        } else if (failure is Failure.BusinessError) {
            SingleButtonDialog(this@ChangePasswordActivity, "", failure.errorMsg ?: "未知错误", "知道了")
        } else if (failure is Failure.NetworkConnection) {
            SingleButtonDialog(this@ChangePasswordActivity, "", "网络异常，请检查网络连接", "知道了")
        } else {
            toast("请求失败")
        }
    }

    /**
     * 验证码发送成功
     */
    private fun handleSendVCodeSuccess(bean: GetVCodeEntity?) {
        toast("验证码已发送")
        hideProgress()
        // Disabled until the countdown runs; focus moves so the user can type the code at once.
        getVCodeBtn.isEnabled = false
        getVCodeBtn.startTickCount()
        vCodeEditText.requestFocus()
    }

    /**
     * 通知监听
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_FINISH_CHANGE_PASSOWD_PAGE" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the manager no longer holds this activity.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    companion object {
        /**
         * 电话号码
         */
        const val KEY_PHONE_NUMBER = "key_phone_number"
        /**
         * 是否是重置密码
         */
        const val KEY_IS_RESET_PASSWORD = "key_is_reset_password"
    }
}
