/*
 * Runs a four-step device check (audio playback, microphone, camera, network) on one screen,
 * swapping a matching test layout into contentGroupLayout for each step. For steps one to three
 * the user answers with the left (fail) or right (pass) button, and each answer is stored by step
 * number. onNext then stops the running test and starts the next one, updateStepView paints the
 * finished step, and nextStep prepares the following one. The network layout reports its own
 * result through a callback, after which the overall pass or failure is written to KV and the
 * complete button is enabled. When opened from the live entry, a skip bar replaces the title bar,
 * and both skip and complete launch the live class before finishing.
 */
package com.dalvator.agencystudent.features.profile.device

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import kotlinx.android.synthetic.main.activity_device_setting.*

@Route(path = NavigatorProtocol.DEVICE_SETTING_PAGE)
class DeviceTestingActivity : StudentBaseActivity() {

    /**
     * 1.代表从首页直播入口进入设备检测，2.代表从我的页面进入设备检测
     */
    private var fromPage = TYPE_OF_MINE
    // Read from the intent in beforeOnCreate. getBooleanExtra defaults to false, so from then on
    // this holds false rather than null when the extra is absent.
    private var mAllowBystander: Boolean? = null
    private var mBystander: String? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()

        // A missing extra falls back to TYPE_OF_MINE, which shows the title bar instead of the
        // skip bar.
        fromPage = intent.getIntExtra(FROM_PAGE, TYPE_OF_MINE)
        mAllowBystander = intent.getBooleanExtra(ALLOW_BYSTANDER, false)
        mBystander = intent.getStringExtra(BYSTANDER)
    }

    // Result per step number, 1 to 4: true for pass, false for fail. A step with no entry has not
    // been answered yet, and updateStepView shows it with the current-state icon.
    private val mMapOfStepState = HashMap<Int, Boolean>()
    // Each test layout is built on first access. nextStep(1) creates the audio one and
    // bindCallBack in initListener creates the network one. onDestroy touches all four, so a
    // layout never shown is constructed there just to be stopped.
    private val mTestAudioLayout: TestAudioLayout by lazy { TestAudioLayout(this) }
    private val mTestMicrophoneLayout: TestMicrophoneLayout by lazy { TestMicrophoneLayout(this) }
    private val mTestCameraLayout: TestCameraLayout by lazy { TestCameraLayout(this) }
    private val mTestNetworkLayout: TestNetworkLayout by lazy { TestNetworkLayout(this) }
    // Starts at 1, and onNext raises it by one per answer. It is also the key under which button
    // answers and the network result are stored.
    private var mCurrentStep: Int = 1

    override fun layoutId() = R.layout.activity_device_setting

    override fun initialize() {
        initView()
        initListener()
    }

    private fun initView() {
        titleTextView.text = "设备检测"
        // Set to true every time this screen initializes, whatever page it was opened from.
        KV.set("key_is_jump_device_check2", true)
        if (fromPage == TYPE_OF_ENTRY_LIVE) {
            //如果是从首页直播过来的，则不显示标题栏布局，只显示跳过布局
            skipLayout.beVisible()
            titleLayout.beGone()
        } else {
            //如果是从“我的”页面过来的，则不显示跳过布局，只显示标题布局
            titleLayout.beVisible()
            skipLayout.beGone()
        }
        // Shows the audio test as step one; later steps are reached only through onNext.
        nextStep(1)
    }

    private fun initListener() {
        closeBtn.setNoDoubleClickCallback {
            finish()
        }
        skipBtn.setNoDoubleClickCallback {
            // The skip bar is only visible for the live entry. In that case skip opens the live
            // class with the bystander values read from the intent, and this screen closes either
            // way.
            if (fromPage == TYPE_OF_ENTRY_LIVE && mAllowBystander != null) {
                //如果是从首页直播过来的，点击跳过，则直接进入直播界面
                Navigator.showNewLiveClassActivity(this, mAllowBystander!!, mBystander!!)
            }
            finish()
        }
        leftBtn.setNoDoubleClickCallback {
            //听不见
            //看不见
            mMapOfStepState[mCurrentStep] = false
            onNext()
        }
        rightBtn.setNoDoubleClickCallback {
            //听得见
            //看得见
            mMapOfStepState[mCurrentStep] = true
            onNext()
        }

        helpLayout.setNoDoubleClickCallback {
            Navigator.showDeviceTestingHelpActivity(this)
        }

        // onStart marks step four as in progress. onCompleted stores the result under
        // mCurrentStep, so it lands on key 4 only if the callback arrives after onNext has
        // advanced past step three.
        mTestNetworkLayout.bindCallBack(
            onStart = {
                stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
            }, onCompleted = {

                //保存第四步网络检测的测试结果
                mMapOfStepState[mCurrentStep] = it

                //更新第四步网络检测图标
                updateStepView(4)
                completeBtn.isEnabled = true
                completeBtn.setBackgroundResource(R.drawable.bg_btn_radius_4_3a78e6)
                var isError = false
                for ((_, value) in mMapOfStepState) {
                    // One false entry is enough to count as an error. For example, {1=true,
                    // 2=false, 3=true, 4=true} saves TYPE_FAILURE and shows the help link, while
                    // all four true saves TYPE_OK.
                    if (!value) {
                        isError = true
                        break
                    }
                }
                if (isError) {
                    KV.set("key_device_testing2", TYPE_FAILURE)
                } else {
                    KV.set("key_device_testing2", TYPE_OK)
                }
                if (isError) {
                    //如果异常不正常，则显示帮助解决按钮
                    helpLayout.beVisible()
                }
            })
        //完成
        completeBtn.setNoDoubleClickCallback {
            // As with skip, the live class follows only for the live entry. Complete can only be
            // pressed once the network result has enabled it.
            if (fromPage == TYPE_OF_ENTRY_LIVE && mAllowBystander != null) {
                //如果是从首页直播过来的，点击完成，则直接进入直播界面
                Navigator.showNewLiveClassActivity(this, mAllowBystander!!, mBystander!!)
            }
            finish()
        }
    }

    private fun onNext() {
        // Stops the answered step's test and starts the next step's hardware. Playback stops as
        // recording starts, recording stops as the camera opens, and the camera closes as the
        // network probe starts. Step four has nothing to hand over.
        when (mCurrentStep) {
            1 -> {
                mTestAudioLayout.stopPlay()
                mTestMicrophoneLayout.startRecord()
            }
            2 -> {
                mTestMicrophoneLayout.stopRecord()
                mTestCameraLayout.setupCamera()
            }
            3 -> {
                mTestCameraLayout.closeCamera()
                mTestNetworkLayout.startTestNetwork()
            }
            else -> {
            }
        }
        // The finished step is repainted before the counter moves, because updateStepView looks up
        // its stored answer by this number; nextStep then marks the new step current.
        updateStepView(mCurrentStep)
        ++mCurrentStep
        nextStep(mCurrentStep)
    }

    /**
     * 根据出错，更新view
     */
    private fun updateStepView(step: Int) {
        // true gives the ok icon and a blue label, false gives the error icon and a red label, and
        // no entry falls back to the current-state icon. The four branches differ only in the
        // views they touch.
        when (step) {
            1 -> {
                // Clears any text in the step indicator so only its background icon shows.
                stepOneIV.text = ""
                if (mMapOfStepState.containsKey(step)) {
                    if (mMapOfStepState[step] == true) {
                        stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepOneTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }

            2 -> {
                stepTwoIV.text = ""
                if (mMapOfStepState.containsKey(step)) {
                    if (mMapOfStepState[step] == true) {
                        stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepTwoTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            3 -> {
                stepThreeIV.text = ""
                if (mMapOfStepState.containsKey(step)) {
                    if (mMapOfStepState[step] == true) {
                        stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepThreeTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            4 -> {
                stepFourIV.text = ""
                if (mMapOfStepState.containsKey(step)) {
                    if (mMapOfStepState[step] == true) {
                        stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepFourTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            else -> {

            }
        }
    }

    private fun nextStep(step: Int) {
        // Marks the given step current, colours the line joining it to the previous step, puts its
        // test layout into contentGroupLayout and sets the answer labels. Numbers outside 1 to 4
        // are ignored, so the call made after step four changes nothing.
        when (step) {
            1 -> {
                stepOneIV.text = ""
                stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                // Removing first keeps a single test layout in the container; adding a view that
                // still has a parent would throw.
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestAudioLayout)
                leftBtn.text = "听不见"
                rightBtn.text = "听得见"
                completeBtn.beGone()
            }
            2 -> {
                stepTwoIV.text = ""
                stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                stepOneLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestMicrophoneLayout)
                leftBtn.text = "看不见"
                rightBtn.text = "看得见"
                completeBtn.beGone()
            }
            3 -> {
                stepThreeIV.text = ""
                stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                stepTwoLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestCameraLayout)
                leftBtn.text = "看不见"
                rightBtn.text = "看得见"
                completeBtn.beGone()
            }
            4 -> {
                stepFourIV.text = ""
                stepThreeLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestNetworkLayout)
                // At step four the pass and fail buttons disappear, and the network result decides
                // the outcome instead.
                leftBtn.beGone()
                rightBtn.beGone()
                completeBtn.beVisible()
                // The complete button stays disabled until the network test reports back through
                // onCompleted.
                completeBtn.isEnabled = false
                completeBtn.setBackgroundResource(R.drawable.bg_dcdceo_radius_4)
            }
            else -> {
                //ignore
            }
        }
    }

    override fun onDestroy() {
        mTestAudioLayout.stopPlay()
        mTestMicrophoneLayout.stopRecord()
        mTestCameraLayout.closeCamera()
        // Every test is stopped whatever step was reached, so hardware started by an unfinished
        // step is released along with the screen.
        mTestNetworkLayout.stopLastmileProbeTest()
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key whose value is TYPE_OF_ENTRY_LIVE or TYPE_OF_MINE.
         */
        const val FROM_PAGE = "from_page"
        const val TYPE_OF_ENTRY_LIVE = 1
        const val TYPE_OF_MINE = 2
        const val ALLOW_BYSTANDER = "mAllowBystander"
        const val BYSTANDER = "bystander"
        /**
         * Values written to the key_device_testing2 KV entry when the network step completes.
         */
        const val TYPE_OK = "type_ok"
        const val TYPE_FAILURE = "type_failure"
    }
}
