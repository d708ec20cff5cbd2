/*
 * Opens the app's screens through ARouter. Each function builds a route from a NavigatorProtocol
 * path, attaches extras under string keys, and navigates from the caller's Activity or Context.
 * The receiving page must read the same key and type, and the key spellings differ from function
 * to function. showNewLiveClassActivity is the one function that may stop without navigating. It
 * keeps the only mutable state here, a timestamp shared by all its calls, and it reads
 * LiveClassData to choose between two classroom routes.
 */
package com.dalvator.agencystudent.core.navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.core.app.ActivityOptionsCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.OrderCourseDetail
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.common.extensions.toast

/**
 * Navigation 类，所有 Activity 之间的互相跳转调用都通过该类进行
 */
object Navigator {

    /**
     * 显示首页
     * @param activity activity
     */
    fun showMainActivity(activity: Activity) {
        // The main page route takes no extras, so it opens with the page's default state.
        ARouter.getInstance().build(NavigatorProtocol.MAIN_STUDENT_PAGE).navigation(activity)
    }

    /**
     * 显示登录页面
     * @param activity activity
     */
    fun showLogin(activity: Activity) {
        ARouter.getInstance().
            build(NavigatorProtocol.LOGIN_PAGE).
            navigation(activity)
    }

    /**
     * 显示修改密码页面
     * @param activity activity
     * @param phoneNumber 电话号码
     * @param isResetPassowrd true 表示重置密码, false 表示修改密码
     */
    fun showChangePasswordActivity(activity: Activity, phoneNumber: String, isResetPassowrd: Boolean) {
        // Both keys must match the ones the password page reads; the boolean picks reset mode
        // (true) or change mode (false).
        ARouter.getInstance().
            build(NavigatorProtocol.CHANGE_PASSWORD_PAGE).
            withString("key_phone_number", phoneNumber).
            withBoolean("key_is_reset_password", isResetPassowrd).
            navigation(activity)
    }

    /**
     * 重置密码
     * @param activity activity
     * @param phoneNumber 电话号码
     * @param vCode 验证码
     */
    fun resetPasswordActivity(activity: Activity, phoneNumber: String, vCode: String) {
        // This uses the same "key_phone_number" key as the change-password route, and adds the
        // verification code under "key_v_code".
        ARouter.getInstance().
                build(NavigatorProtocol.RESET_PASSWORD_PAGE).
                withString("key_phone_number", phoneNumber).
                withString("key_v_code", vCode).
                navigation(activity)
    }

    /**
     * 显示H5页面
     * @param activity activity
     */
    fun showH5Activity(activity: Activity, url: String, title: String,canShare:Boolean = false,shareMessage:String? =null) {
        // The share message may be null and is passed to withString unchanged; canShare defaults
        // to false, so callers that omit it get a page without sharing.
        ARouter.getInstance().
            build(NavigatorProtocol.H5_PAGE).
            withString("KEY_URL", url).
            withString("KEY_TITLE", title).
            withBoolean("KEY_CAN_SHARE", canShare).
            withString("KEY_SHARE_Message", shareMessage).
            navigation(activity)
    }

    /** 上次进入课堂的时间, 用于防止快速多次点击导致打开多个课堂页面 */
    private var mLastStartLivingClassTime = 0L

    /**
     * 显示课堂页面
     * @param activity activity
     * @param allowBtStander 是否有旁听视频流的权限
     * @param bystander 添加旁听权限
     */
    fun showNewLiveClassActivity(activity: Activity, allowBtStander: Boolean = false, bystander: String? = null) {
        // The wall-clock time is compared against the previous successful start so that repeated
        // taps within one second open only one classroom.
        val current = System.currentTimeMillis()
        // For example, if the last start was at 10,000 ms, a tap at 10,600 gives 600 < 1000 and is
        // rejected, while a tap at 11,000 gives exactly 1000 and proceeds. The initial value of 0
        // lets the first call through.
        if (current - mLastStartLivingClassTime < 1000) {
            activity.toast("正在准备进入课堂中...")
            return
        }
        // The schedule detail must already be stored in LiveClassData; without it the classroom
        // has no data to load, so the call stops with a toast.
        if (LiveClassData.instance
                .isNullValue("CourseScheduleDetailEntity")
        ) {
            activity.toast("课堂资料加载失败，请重新点击进入")
            return
        }
        // The timestamp is recorded only after both checks pass, so a rejected tap or a
        // missing-data failure does not block a retry within the next second.
        mLastStartLivingClassTime = current
        // This is a var because the postcard may be replaced with the RTMP route below.
        var call = ARouter.getInstance().
            build(NavigatorProtocol.LIVE_CLASS_PAGE).
            withBoolean("allowBystander", allowBtStander)
        // The value is fetched as Any and type-checked, so a stored object of any other type falls
        // through to the standard classroom route.
        val data = LiveClassData.instance.get<Any>("CourseScheduleDetailEntity")
        if (data is CourseScheduleDetailEntity) {
            if (data.isRTMPCourse()) {
                // The RTMP postcard is built from scratch, so allowBystander has to be added again
                // here. Because the bystander extra is attached afterward, it reaches whichever
                // route was chosen.
                call = ARouter.getInstance().
                build(NavigatorProtocol.LIVE_RTMP_CLASS_PAGE).
                withBoolean("allowBystander", allowBtStander)
            }
        }
        bystander?.also {
            // The bystander string must hold a decimal integer, because toInt throws
            // NumberFormatException otherwise; it is sent as an Int under "bystander".
            call.withInt("bystander",it.toInt())
        }
        // Navigation happens once, after the route and extras are final.
        call.navigation(activity)
    }

    /**
     * 进入视频播放页面的方法:
     * @param context 活动
     * @param videoTitle 标题
     * @param videoUrl 播放地址链接
     * @param isShowMarquee 是否需要显示走马灯（跑马灯）
     * @param marqueeMessage 走马灯的内容
     */
    fun showVideoPlayActivity(context: Context, videoUrl: String, videoTitle: String? = null, isShowMarquee:Boolean = false,marqueeMessage:String? = null) {
        // This takes a Context rather than an Activity, so callers without an Activity can use it.
        // A null title or marquee text is passed to withString unchanged.
        ARouter.getInstance().build(NavigatorProtocol.VIDEO_VIEWER_PAGE_NEW).
        withString("VideoUrl", videoUrl).
        withBoolean("isShowMarquee", isShowMarquee).
        withString("VideoTitle", videoTitle).
        withString("marquee_message",marqueeMessage).
        navigation(context)
    }

    /**
     * 支付页面
     * @param activity activity
     */
    fun showPayOrderActivity(activity: Activity, targetUserId: String? = null, targetUserName: String? = null, targetUserPhone: String? = null) {
        // All three target-user values are optional and go through as null when omitted.
        ARouter.getInstance().
        build(NavigatorProtocol.PAY_ORDER_PAGE).
        withString("targetUserId", targetUserId).
        withString("targetUserName", targetUserName).
        withString("targetUserPhone", targetUserPhone).
        navigation(activity)
    }

    /**
     * 支付地址（快递）页面
     * @param activity activity
     * @param courseScheduleID
     * @param courseDetail
     */
    fun showPayOrderDetailActivity(activity: Activity,courseScheduleID:String,courseDetail: OrderCourseDetail) {
        // withParcelable requires OrderCourseDetail to be Parcelable, so the detail crosses to the
        // new page through the Bundle.
        ARouter.getInstance().
        build(NavigatorProtocol.PAY_ORDER_DETAIL_PAGE).
        withString("BUNDLE_KEY_COURSE_ID", courseScheduleID).
        withParcelable("BUNDLE_KEY_ORDER_COURSE_DETAIL", courseDetail).
        navigation(activity)
    }

    /**
     * 进入测试页面
     * @param fromPage 来源页面
     *@param allowBtStander 是否有旁听权限
     *@param bystander 添加旁听权限
     */
    fun showDeviceTestingActivity(activity: Activity, fromPage: Int, allowBtStander: Boolean = false, bystander: String? = null) {
        // Here "bystander" is put as a String, unlike the live-class route, which puts an Int
        // under the same key. The device page reads its own type, and from_page tells it which
        // page opened it.
        ARouter.getInstance().
            build(NavigatorProtocol.DEVICE_SETTING_PAGE).
            withBoolean("mAllowBystander", allowBtStander).
            withString("bystander", bystander).
            withInt("from_page", fromPage).
            navigation(activity)
    }

    /**
     * 课程搜索
     */
    fun showCourseSearchActivity(activity: Activity) {
        ARouter.getInstance().
            build(NavigatorProtocol.COURSE_SEARCH).
            navigation(activity)
    }


    /**
     * 显示作业列表页面
     */
    fun showWorkListActivity(activity: Activity) {
        ARouter.getInstance().build(NavigatorProtocol.HOME_WORK_LIST_PAGE).navigation(activity)
    }

    /**
     *显示图片浏览页面
     */
    fun showImageViewerActivity(activity: Activity,imageList:java.util.ArrayList<String>,optionsCompat: ActivityOptionsCompat) {
        // The image list is nested inside its own Bundle instead of being put directly on the
        // postcard.
        val bundle = Bundle()
        bundle.putStringArrayList("imageList", imageList)
        // The receiver must first read the Bundle extra "bundle" and then "imageList" inside it.
        // The options compat carries the caller's transition settings into the navigation.
        ARouter.getInstance().build(NavigatorProtocol.IMAGE_VIEWER_PAGE).withOptionsCompat(optionsCompat).withBundle("bundle",bundle).navigation(activity)
    }

    /**
     *显示我的问答列表页面
     */
    fun showQAListActivity(activity: Activity) {
        ARouter.getInstance().build(NavigatorProtocol.QA_LIST_PAGE).navigation(activity)
    }

    /**
     *显示密码授权课堂
     */
    fun showPasswordClassRoomActivity(activity: Activity){
        ARouter.getInstance().build(NavigatorProtocol.PASSWORD_CLASS_ROOM).navigation(activity)
    }

    /**
     * 我的投诉
     */
    fun showComplaintsActivity(activity: Activity){
        ARouter.getInstance().build(NavigatorProtocol.PROFILE_COMPLAINTS).navigation(activity)
    }


    /**
     * 家长监督
     */
    fun showParentSupervisionActivity(activity: Activity){
        ARouter.getInstance().build(NavigatorProtocol.PROFILE_PARENT_SUPERVISION).navigation(activity)
    }

    /**
     * 设置
     */
    fun showSettingActivity(activity: Activity){
        ARouter.getInstance().build(NavigatorProtocol.SETTING_PAGE).navigation(activity)
    }

    /**
     * 显示个人中心编辑页面
     * @param activity activity
     */
    fun showEditProfile(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.EDIT_PROFILE_PAGE).
                navigation(activity)
    }

    /**
     * 绑定账号页面
     */
    fun showBindAccountActivity(activity: Activity){
        ARouter.getInstance().build(NavigatorProtocol.BIND_ACCOUNT).navigation(activity)
    }
    /**
     * 关联账号（关联，绑定新账号）页面
     */
    fun showAssociationActivity(activity: Activity,target:Int,isBind:Boolean = false){
        // target is passed as an Int whose meaning is defined by the association page; isBind
        // defaults to false.
        ARouter.getInstance().build(NavigatorProtocol.PROFILE_ASSOCIATION).withInt("target",target).withBoolean("isBind",isBind).navigation(activity)
    }

    /**
     * 进入测试页面help
     * @param activity
     */
    fun showDeviceTestingHelpActivity(activity: Activity) {
        // The help page for device testing takes no extras, unlike the device testing route.
        ARouter.getInstance().build(NavigatorProtocol.DEVICE_SETTING_PAGE_HELP).navigation(activity)
    }
    /**
     * 显示关于我们页面
     * @param activity activity
     */
    fun showAboutUsActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.ABOUT_US_PAGE).
                navigation(activity)
    }

    /**
     * 显示自己的信息-->添加学生页面
     * @param activity activity
     */
    fun showSelfInfoActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.SELF_INFO_PAGE).
                navigation(activity)
    }

    /**
     * 显示课程日历页面
     * @param activity activity
     */
    fun showCourseCalendarActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.COURSE_CALENDAR_PAGE).
                navigation(activity)
    }

    /**
     * 显示学生记录域 --> 提现记录页面
     * @param activity activity
     */
    fun showCashHistoriesActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.PROFILE_CASH_HISTORIES).
                navigation(activity)
    }

    /**
     * 显示我的钱包 --> 余额退款页面
     * @param activity activity
     */
    fun showHumanRefundActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.PAY_HUMAN_REFUND).
                navigation(activity)
    }

    /**
     * 显示我的钱包 --> 帐务细则
     * @param activity activity
     */
    fun showAccountingRulesActivity(activity: Activity) {
        ARouter.getInstance().
                build(NavigatorProtocol.PAY_ACCOUNTING_RULES).
                navigation(activity)
    }

    /**
     * 显示关联新学生绑定手机号
     * @param activity activity
     */
    fun showAssociationAddActivity(activity: Activity, from: Int = 0) {
        // from defaults to 0, so callers that omit it send 0 to the page.
        ARouter.getInstance().
        build(NavigatorProtocol.PROFILE_ASSOCIATION_NEW_STUDENT).withInt("from",from).
        navigation(activity)
    }


    /**
     * 显示已购课程页面
     * @param activity activity
     */
    fun showMineCourseActivity(activity: Activity) {
        // Like the other parameterless routes, this only builds the path and navigates from the
        // given Activity.
        ARouter.getInstance().
                build(NavigatorProtocol.ACTIVITY_MINE_COURSE).
                navigation(activity)
    }
}
