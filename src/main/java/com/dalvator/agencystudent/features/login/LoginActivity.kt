/*
 * Runs the phone login screen, which signs in either with a password or with an SMS verification
 * code, the second of which can register a new user instead. Observers are registered on the view
 * model first, and then listeners are wired to the views. Every input change and mode switch goes
 * through checkButtonEnable, which gates the login button. Password failures with one particular
 * status code are counted, and on the sixth a timestamp is saved under a per-phone key.
 * loginByPassword then reads that timestamp and blocks password login for ten minutes.
 */
package com.dalvator.agencystudent.features.login

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import cn.renrezo.android.ktx.core.view.drawLeft
import cn.renrezo.android.ktx.core.view.onClick

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.constants.AppConsts
import com.dalvator.agencystudent.core.constants.Key
import com.dalvator.agencystudent.core.di.viewmodel.LoginViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setRequestFocus
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger

import kotlinx.android.synthetic.main.fragment_login.*

import org.koin.android.viewmodel.ext.android.viewModel

@Route(path = NavigatorProtocol.LOGIN_PAGE)
class LoginActivity : StudentBaseActivity() {
    /**
     * The view model is supplied through Koin. Its results come back only through the LiveData
     * observed in initViewModel.
     */
    private val mLoginViewModel by viewModel<LoginViewModel>()

    /**
     * Counts the password failures that carry status 10030. It is reset only when a login
     * succeeds.
     */
    private var mCountOfLoginByPassword: Int = 0
    /**
     * True shows the password layout and false shows the verification-code layout. Both the login
     * button and checkButtonEnable branch on this value.
     */
    private var mIsPasswordLogin: Boolean = true
    /**
     * Starts at -1, so code login uses loginByVCode until a code request returns. It becomes 0
     * (register) or another value only in handleForLogin.
     */
    private var mForLogin: Int = -1

    override fun layoutId(): Int {
        return R.layout.fragment_login
    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun enableRequestImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are set up before the views, so results from clicks made right after creation
        // have a receiver.
        initViewModel()
        initializeViews()
    }

    /** LiveData **/

    private fun initViewModel() {
        mLoginViewModel.let {
            // Fires after a successful password login, code login or registration. It opens the
            // main screen.
            observe(it.loginSuccess, ::handleLoginSuccess)
            observe(it.mGetVCodeFailure, ::handleFailure)
            observe(it.mLoginByPasswordFailure, ::handleFailure)
            // Its value arrives when a verification code has been sent. That value decides between
            // registering and logging in.
            observe(it.forLogin, ::handleForLogin)
            observe(it.failure, ::handleFailure)
        }
    }

    /** View **/

    private fun initializeViews() {
        // 初始化手机号码
        val mobile = KV.get("KEY_PHONE_NUMBER", "")
        // Prefills the last stored phone number, which may be empty.
        phoneNumberEditText.setText(mobile)
        if (mobile.isNotEmpty())
            // Puts the cursor after the prefilled digits. This is skipped when nothing was stored.
            phoneNumberEditText.setSelection(phoneNumberEditText.text.toString().length)

        changePasswordTV.setNoDoubleClickCallback {
            Navigator.showChangePasswordActivity(this@LoginActivity, phoneNumber, false)
        }

        // Privacy check.
        privacyCheckbox.tag = true
        // The checkbox state lives in its tag, which starts as true. Each tap flips the tag, swaps
        // the icon and rechecks the button.
        privacyCheckbox.setNoDoubleClickCallback {
            privacyCheckbox.tag = !(privacyCheckbox.tag as Boolean)
            if (privacyCheckbox.tag == true) {
                privacyCheckbox.drawLeft(R.drawable.base_login_check_enable_img)
            } else {
                privacyCheckbox.drawLeft(R.drawable.base_login_check_disable_img)
            }

            checkButtonEnable()
        }

        // 手机号码输入监听
        phoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // 密码输入监听
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The eye button is shown only while the space-stripped password is non-empty, so
                // a password of only spaces keeps it hidden.
                if (password.isNotEmpty()) {
                    passwordEyeBtn.beVisible()
                } else {
                    passwordEyeBtn.beGone()
                }
                checkButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        passwordEyeBtn.onClick {
            // Any tag value other than true counts as hidden, so the tap reveals the text. A tag
            // of true switches back to masked input.
            if (passwordEyeBtn.tag == true) {
                passwordEyeBtn.tag = false
                passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                passwordEyeBtn.setImageResource(R.drawable.icon_eye_close)
            } else {
                passwordEyeBtn.tag = true
                passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                passwordEyeBtn.setImageResource(R.drawable.icon_eye_open)
            }
            // Moves the cursor back to the end of the text after the input type changes.
            passwordEditText.setSelection(password.length)
        }

        loginBtn.setNoDoubleClickCallback {
            passwordEditText.hideSoftInput()
            // The single login button routes by the current mode.
            if (mIsPasswordLogin) {
                loginByPassword()
            } else {
                loginByVerifyCode()
            }
        }

        changeLoginTV.setNoDoubleClickCallback {
            // Switching modes hides one layout and shows the other. The link text is set to name
            // the other mode.
            if (mIsPasswordLogin) {
                mIsPasswordLogin = false
                passwordLayout.beGone()
                verifyLoginLayout.beVisible()
                changeLoginTV.text = getStringExt(R.string.login_password_login)
            } else {
                mIsPasswordLogin = true
                verifyLoginLayout.beGone()
                passwordLayout.beVisible()
                changeLoginTV.text = getStringExt(R.string.login_verify_code_login)
            }
            // The enable rule depends on the mode, so it must be re-evaluated after every switch.
            checkButtonEnable()
        }

        verifyCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        getVCodeBtn.setNoDoubleClickCallback {
            showProgress()
            // The progress indicator is hidden later by handleForLogin on success or by
            // handleFailure on error.
            mLoginViewModel.getVCode(phoneNumber)
        }

        privacyTextView.setNoDoubleClickCallback {
            val privacyUrl = AppConsts.privacyUrl
            val privacyTitle = this@LoginActivity.getString(R.string.login_privacy_title)
            Navigator.showH5Activity(this, privacyUrl, privacyTitle)
        }
        userProtocolTextView.setNoDoubleClickCallback {
            val contractUrl = AppConsts.contractUrl
            val contactTitle = this@LoginActivity.getString(R.string.login_agreement_title)
            Navigator.showH5Activity(this, contractUrl, contactTitle)
        }
        passwordClassroomLayout.setNoDoubleClickCallback {
            Navigator.showH5Activity(this, AppConsts.passwordClassroomUrl, "口令教室")
        }

        checkButtonEnable()
    }

    private fun loginByVerifyCode() {
        // Only a value of exactly 0 triggers registration. The initial -1 and any other value use
        // loginByVCode.
        if (mForLogin == 0) {
            showProgress()
            mLoginViewModel.registerUser(verifyCode, phoneNumber, "1")
        } else {
            showProgress()
            mLoginViewModel.loginByVCode(phoneNumber, "1", "1", verifyCode, "1")
        }
    }

    private fun loginByPassword() {
        // With no stored error time the default 0 makes the elapsed time huge, so login goes
        // ahead.
        val mPasswordErrorTime = KV.get(Key.getLoginByPasswordErrorTimeKey(phoneNumber), 0L)
        val time = System.currentTimeMillis() - mPasswordErrorTime
        val durationTime = 10 * 60 * 1000L // 10分钟

        Logger.d("mPasswordErrorTime $time  durationTime=$durationTime")
        // The lock lasts for 600000 ms after the stored timestamp. For example, if the lock was
        // set 150000 ms ago, countDownTime is 450000 and the message shows 7 minutes 30 seconds.
        if (time > durationTime)
            doLogin()
        else {
            val countDownTime = durationTime - time
            val minute = (countDownTime / 1000) / 60
            val second = (countDownTime / 1000) % 60
            // With under a minute left, say 45000 ms, minute is 0 and only the seconds message
            // (45) is shown.
            if (minute > 0) {
                val msg1 = String.format(getStringExt(R.string.login_dialog_input_password_error1), minute, second)
                SingleButtonDialog(this, "", msg1)
            } else {
                val msg2 = String.format(getStringExt(R.string.login_dialog_input_password_error2), second)
                SingleButtonDialog(this, "", msg2)
            }
        }
    }

    private fun errorTip(msg: String) {
        SingleButtonDialog(this, "", msg, getStringExt(R.string.common_i_know))
    }

    /**
     * 校验按钮是否可用
     */
    private fun checkButtonEnable() {
        if (mIsPasswordLogin) {
            // The button is enabled only when privacy is checked, the mode's field is non-empty
            // and the space-stripped phone number is exactly 11 characters.
            loginBtn.isEnabled = privacyCheckbox.tag == true && password.isNotEmpty() && phoneNumber.length == 11
        } else {
            loginBtn.isEnabled = privacyCheckbox.tag == true && verifyCode.isNotEmpty() && phoneNumber.length == 11
        }
    }

    private fun doLogin() {
        showProgress()
        val mobile = phoneNumber
        val password = password
        mLoginViewModel.loginByPassword(mobile, password)
    }

    /**
     * These getters read the views on every call and remove spaces. Validation and requests
     * therefore always use the current text.
     */
    private val phoneNumber: String
        get() = phoneNumberEditText.text.toString().replace(" ", "")

    private val password: String
        get() = passwordEditText.text.toString().replace(" ", "")

    private val verifyCode: String
        get() = verifyCodeEditText.text.toString().replace(" ", "")

    private fun handleForLogin(forLogin: Int?) {
        // A null value becomes 0, which sends the next code login to registerUser.
        mForLogin = forLogin ?: 0

        toast(getStringExt(R.string.login_toast_send_verify_success))
        hideProgress()
        // The button is disabled before the countdown starts, so repeated code requests are
        // blocked during the tick.
        getVCodeBtn.isEnabled = false
        getVCodeBtn.startTickCount()
        verifyCodeEditText.setRequestFocus()
    }

    /**
     * Login success.
     */
    private fun handleLoginSuccess(hasProvidePhoneRequired: Boolean?) {
        // Resets the failure count so a later session starts counting from zero.
        mCountOfLoginByPassword = 0

        hideProgress()

        Navigator.showMainActivity(this)
        // The activity finishes 500 ms after the main activity is started, not at the same moment.
        postRunInMain({
            finish()
        }, 500)
    }

    /**
     * 公共异常处理
     */
    override fun handleFailure(failure: Failure?) {
        // The base class handles the failure first. This screen then adds its own dialogs or
        // toasts.
        super.handleFailure(failure)

        if (failure is Failure.NetworkConnection) {
            showNetworkErrorToast()
        } else if (failure is Failure.ServerError) {
            showServerErrorToast()
        } else if (failure is Failure.BusinessError) {
            // A business error with no message falls back to the network-error dialog.
            if (failure.errorMsg.isNullOrEmpty()) {
                showNetworkErrorToast()
            } else {
                // Only status 10030 counts toward the lock. The message is shown whatever the
                // status is.
                if (failure.statusCode == 10030) {
                    mCountOfLoginByPassword++
                    if (mCountOfLoginByPassword == 6) {
                        KV.set(Key.getLoginByPasswordErrorTimeKey(phoneNumber), System.currentTimeMillis())
                    }
                }

                errorTip(failure.errorMsg!!)
                toast(failure.errorMsg!!)
            }
        }

        // Every failure path ends by hiding the progress indicator, including failure types not
        // matched above.
        hideProgress()
    }

    /**
     * 网络异常提示
     */
    private fun showNetworkErrorToast() {
        SingleButtonDialog(this, "", getStringExt(R.string.common_error_network_connection), getStringExt(R.string.common_i_know))
    }

    /**
     * 服务器异常提示
     */
    private fun showServerErrorToast() {
        SingleButtonDialog(this, "", getStringExt(R.string.common_error_network_connection), getStringExt(R.string.common_i_know))
    }
}
