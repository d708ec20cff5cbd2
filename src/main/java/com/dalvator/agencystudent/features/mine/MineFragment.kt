/*
 * Builds the student's "mine" page: it shows the nickname from LoginManager and wires each
 * settings row to a screen through Navigator. The rows for courses, password change and classroom
 * password check LoginManager.isLoggedIn on each tap, and send a logged-out user to the login
 * screen instead. Logging out asks for confirmation in a two-button dialog, then clears the share
 * profile and login state before opening login and closing the host activity.
 */
package com.dalvator.agencystudent.features.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.core.constants.AppConsts
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.share.ShareHelper
import kotlinx.android.synthetic.main.base_fragment_mine.*

/**
 *@Description : 我的页面
 */
class MineFragment : StudentBaseFragment() {

    companion object {
        /**
         * Takes no arguments, because everything the page shows is read from LoginManager when the
         * view is set up.
         */
        fun newInstance() = MineFragment()
    }

    override fun layoutId(): Int = R.layout.base_fragment_mine

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated so the rows from the inflated layout exist before their
        // callbacks are attached.
        initView()
    }

    private fun initView() {
        // 昵称
        userNameTV.text = LoginManager.nickName

        // 关于我们
        aboutUsLayout.setNoDoubleClickCallback {
            Navigator.showAboutUsActivity(requireActivity() as Activity)
        }

        // 我的课程
        mineCourseLayout.setNoDoubleClickCallback {
            // Login is checked when the row is tapped, not when the view is built, so a login that
            // finishes after this page was created still opens the course screen.
            if (LoginManager.isLoggedIn) {
                Navigator.showMineCourseActivity(requireActivity() as Activity)
            } else {
                Navigator.showLogin(mActivity as Activity)
            }
        }

        // 修改密码
        passwordChangeLayout.setNoDoubleClickCallback {
            if (LoginManager.isLoggedIn) {
                // Passes the stored login phone number and the true flag straight through to the
                // change-password screen.
                Navigator.showChangePasswordActivity(
                    requireActivity() as Activity,
                    LoginManager.userLoginPhoneNumber,
                    true
                )
            } else {
                Navigator.showLogin(mActivity as Activity)
            }

        }

        // 直播间密码
        passwordClassroomLayout.setNoDoubleClickCallback {
            if (LoginManager.isLoggedIn) {
                Navigator.showPasswordClassRoomActivity(requireActivity() as Activity)
            } else {
                Navigator.showLogin(mActivity as Activity)
            }
        }

        // 隐私政策
        privacyPolicyLayout.setNoDoubleClickCallback {
            // Opens the privacy URL from AppConsts in a web page, titled with the login privacy
            // string, and needs no login.
            Navigator.showH5Activity(
                requireActivity() as Activity,
                AppConsts.privacyUrl,
                getString(R.string.login_privacy_title)
            )
        }

        // 退出登录
        logoutLayout.setNoDoubleClickCallback {
            // On confirm, the steps run in order: share profile sign-off, then clearing the local
            // login state, then opening the login screen before the current activity finishes.
            // Cancel does nothing.
            TwoButtonDialog(
                activity = requireActivity() as Activity,
                titleText = "",
                message = requireContext().getStringExt(R.string.common_are_you_sure_quit),
                leftText = requireContext().getStringExt(R.string.common_cancel),
                rightText = requireContext().getStringExt(R.string.common_confirm),
                cancelCallback = { },
                confirmCallback = {
                    ShareHelper.onProfileSignOff()
                    LoginManager.onLogout()
                    Navigator.showLogin(requireActivity() as Activity)
                    finishActivity()
                }
            )
        }
    }

}
