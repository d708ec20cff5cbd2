/*
 * Screen for setting a new password, using a phone number and verification code handed in through
 * the launching Intent. Every edit to either password field re-runs a strength check that enables
 * or disables the confirm button. A confirm tap compares the two entries before asking
 * LoginViewModel to reset the password. Results come back through the observed
 * resetPasswordSuccess and failure streams: success broadcasts a finish notice and then closes the
 * page, while failure shows a dialog or the inline error tip.
 */
package com.dalvator.agencystudent.features.mine.passwordsetting

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.text.InputType
import cn.renrezo.android.ktx.core.view.onClick
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.di.viewmodel.LoginViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.isIncludeDigital
import com.dalvator.common.extensions.isIncludeLowercaseLetter
import com.dalvator.common.extensions.isIncludeUppercaseLetter
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import kotlinx.android.synthetic.main.base_activity_reset_password.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * @Class: ResetPasswordActivity
 * @Description: 重设密码
 */
@Route(path = NavigatorProtocol.RESET_PASSWORD_PAGE)
class ResetPasswordActivity : StudentBaseActivity() {

    /**
     * Set in beforeOnCreate from the Intent extras named in the companion object, and later sent
     * unchanged with the reset request.
     */
    private lateinit var mPhoneNumber: String
    private lateinit var mVCode: String

    private val mViewModel: LoginViewModel by viewModel()

    override fun layoutId(): Int {
        return R.layout.base_activity_reset_password
    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER)
        mVCode = intent.getStringExtra(KEY_V_CODE)
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // The tag holds the visibility state: false means masked, true means plain text. It starts
        // as false, so the first tap reveals the password.
        eyeBtn1.tag = false
        eyeBtn1.onClick {
            if (eyeBtn1.tag == true) {
                eyeBtn1.tag = false
                passwordEditText1.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                eyeBtn1.setImageResource(R.drawable.icon_eye_close)
            } else {
                eyeBtn1.tag = true
                passwordEditText1.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                eyeBtn1.setImageResource(R.drawable.icon_eye_open)
            }
            // Changing inputType can move the cursor, so it is put back at the end of the current
            // text.
            passwordEditText1.setSelection(getPassword1().length)
        }

        eyeBtn2.tag = false
        eyeBtn2.onClick {
            if (eyeBtn2.tag == true) {
                eyeBtn2.tag = false
                passwordEditText2.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                eyeBtn2.setImageResource(R.drawable.icon_eye_close)
            } else {
                eyeBtn2.tag = true
                passwordEditText2.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                eyeBtn2.setImageResource(R.drawable.icon_eye_open)
            }
            passwordEditText2.setSelection(getPassword2().length)
        }
        // Both fields trigger the check because the length rule applies to both entries.
        passwordEditText2.afterTextChanged {
            checkButtonEnable()
        }
        passwordEditText1.afterTextChanged {
            checkButtonEnable()
        }
        confirmButton.setNoDoubleClickCallback {
            passwordEditText2.hideSoftInput()
            // Clears any tip left over from an earlier mismatch or business error before this
            // attempt is checked.
            errorTip.beGone()
            // The enable check never compares the two fields, so a mismatch is caught only here.
            // The request is not sent in that case.
            if (getPassword1() != getPassword2()) {
                errorTip.beVisible()
                toast("两次输入的密码不一致")
                return@setNoDoubleClickCallback
            }
            mViewModel.resetPassword(mPhoneNumber, mVCode, getPassword1())
        }
    }

    private fun initViewModel() {
        observe(mViewModel.resetPasswordSuccess, ::handleResetPassword)
        observe(mViewModel.failure, ::handleFailure)
    }

    /**
     * Length must be 8 to 32 for both fields, while digit and letter rules are checked on the
     * first field only. For example, "abcdefg1" with an 8-character second entry enables the
     * button, but "12345678" does not because it has no letter.
     */
    private fun checkButtonEnable() {
        val checkPasswordLength =
                getPassword1().length >= 8 && getPassword1().length <= 32
                        && getPassword2().length >= 8 && getPassword2().length <= 32
        val checkPassWordDigital = isIncludeDigital(getPassword1())
        val checkPassWordLowerCase = isIncludeLowercaseLetter(getPassword1())
        val checkPassWordUpperCase = isIncludeUppercaseLetter(getPassword1())
        confirmButton.isEnabled = checkPasswordLength
                && checkPassWordDigital
                && (checkPassWordLowerCase || checkPassWordUpperCase)
    }

    private fun getPassword1() = passwordEditText1.text.toString()

    private fun getPassword2() = passwordEditText2.text.toString()

    /**
     * Every branch first hides the progress indicator. A BusinessError that carries a message is
     * shown inline in errorTip; all other cases build a SingleButtonDialog with a fixed text.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        when (failure) {
            null -> {
                SingleButtonDialog(this@ResetPasswordActivity, "", "服务端异常请稍候再试", "知道了")
            }
            is Failure.NetworkConnection -> {
                SingleButtonDialog(this@ResetPasswordActivity, "", "网络异常，请检查网络连接", "知道了")
            }
            is Failure.BusinessError -> {
                if (failure.errorMsg.isNullOrEmpty()) {
                    SingleButtonDialog(this@ResetPasswordActivity, "", "未知错误", "知道了")
                    return
                }
                errorTip.beVisible()
                errorTip.text = "${failure.errorMsg}"
            }
            else -> {
                SingleButtonDialog(this@ResetPasswordActivity, "", "请求失败", "知道了")
            }
        }
    }

    /**
     * The response body is ignored. Any non-null emission counts as success.
     */
    private fun handleResetPassword(bean: Any?) {
        hideProgress()
        toast("密码修改成功")
        // Listeners registered under this key with ObservableManager are notified, with 0 as the
        // payload.
        ObservableManager.get().notify(
            "KEY_FINISH_CHANGE_PASSOWD_PAGE",
            0
        )
        // The page closes after a 50 ms delay on the main thread instead of at once.
        postRunInMain({
            finish()
        }, 50)
    }
    /**
     * Callers must put both extras under these keys, because beforeOnCreate reads them into the
     * lateinit fields.
     */
    companion object {
        const val KEY_PHONE_NUMBER = "key_phone_number"
        const val KEY_V_CODE = "key_v_code"
    }

}
