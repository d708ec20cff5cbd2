/*
 * Shows a blocking consent dialog unless the "access" flag read through KV is already true;
 * agreeing stores that flag and continues, while refusing counts down and closes the activity.
 */
package com.dalvator.agencystudent.features.splash

import com.afollestad.materialdialogs.MaterialDialog
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.extensions.KV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object LicenseManager {

    /**
     * accessCallback runs only once consent exists, and always with 0; after a refusal it is never
     * called.
     */
    fun checkLicense(activity: StudentBaseActivity , accessCallback : (Long) -> Unit) {
        if (KV.get("access", false)) {
            accessCallback.invoke(0)
        } else {
            val dialog = MaterialDialog(activity)
            dialog.run {
                // With auto-dismiss off and cancelling blocked, the dialog closes only through the
                // explicit dismiss calls in the button handlers.
                noAutoDismiss()
                cancelable(false)
                cancelOnTouchOutside(false)
                title(text = "温馨提示")
                message(
                    text = "感谢您下载并使用优学在线，我们非常重视您的个人信息和隐私保护。<br/>" +
                            "为了更好的保障您的权益，请您仔细阅读<a href=\"http://www.edu-portal.example/legal/contract.html\" >《软件许可协议》</a>和<a href=\"http://www.edu-portal.example/legal/privacy.html\">《隐私政策》</a>" +
                            "的全部内容，同意并接受全部条款后开始使用我们的产品和服务。",
                    applySettings = { html {
                        // Any link other than the privacy URL opens with the license-agreement
                        // title.
                        if (it == "http://www.edu-portal.example/legal/privacy.html") {
                            Navigator.showH5Activity(activity, it, "隐私政策")
                        } else {
                            Navigator.showH5Activity(activity, it, "软件许可协议")
                        }
                    } }
                )
                positiveButton(
                    text = "同意并继续",
                    click = {
                        this.dismiss()
                        KV.set("access", true)
                        accessCallback.invoke(0)
                    })
                // Blanking the positive button and clearing both listeners leaves no way to accept
                // once refusal starts, and stops repeat taps from starting a second countdown.
                negativeButton(text = "不同意", click = {
                    it.positiveButton(text = "")
                    it.clearPositiveListeners()
                    it.clearNegativeListeners()
                    activity.launch(Dispatchers.Main) {
                        // The labels read 5, 4, 3, 2, 1, each shown for one second, so the
                        // activity finishes about five seconds after refusal.
                        for (i in 0 until 5) {
                            it.negativeButton(text = "${5 - i} 秒后自动退出")
                            delay(1000)
                        }
                        it.dismiss()
                        activity.finish()
                    }

                })
                show()
            }
        }
    }
}
