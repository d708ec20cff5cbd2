package com.dalvator.agencystudent.core.navigation

/**
 * Navigation 所用到的要跳转的 Activity 路由路径
 */
object NavigatorProtocol {
    /**登录*/
    const val LOGIN_PAGE = "/page/login"
    /**主页*/
    const val MAIN_STUDENT_PAGE = "/student/page/main"
    /**修改密码页*/
    const val CHANGE_PASSWORD_PAGE = "/page/change/password"
    /**重置 密码页*/
    const val RESET_PASSWORD_PAGE = "/page/reset/password"
    /**h5 页面*/
    const val H5_PAGE = "/page/h5"
    /**课堂页面*/
    const val LIVE_CLASS_PAGE = "/page/liveclass"
    /**高清直播课堂（都是高清直播流）*/
    const val LIVE_RTMP_CLASS_PAGE = "/page/liveclass/rtmp"
    /**高清视频点播 */
    const val VIDEO_VIEWER_PAGE = "/page/videoviewer"
    /**高清视频点播 */
    const val VIDEO_VIEWER_PAGE_NEW = "/page/videoviewer/new"
    /**视频设置页面*/
    const val VIDEO_SET = "/page/videoset"
    /**支付页*/
    const val PAY_ORDER_PAGE = "/pay/payOrder"
    /**支付地址页*/
    const val PAY_ORDER_DETAIL_PAGE = "/pay/payOrderDetail"
    /**设备检测*/
    const val DEVICE_SETTING_PAGE = "/page/device_setting"
    /**设备检测界面-help*/
    const val DEVICE_SETTING_PAGE_HELP = "/page/device_setting_help"
    /**搜索老师界面*/
    const val SEARCH_TEACHER = "/search/teacher"
    /**课程发现的搜索*/
    const val COURSE_SEARCH = "/page/course/search"
    /**提交答案页面*/
    const val SUBMIT_ANSWER_PAGE = "/page/submitanswer"
    /**学生端作业详情页*/
    const val Student_HOME_WORK_DETAIL_PAGE = "/student/page/homework_detail"
    /**我的问答页面*/
    const val QA_LIST_PAGE = "/page/qa_list"
    /**问答详情*/
    const val QA_DETAIL_PAGE = "/page/qa_detail"
    /**作业列表页面*/
    const val HOME_WORK_LIST_PAGE = "/page/homework_list"
    /**作业详情页面*/
    const val HOME_WORK_DETAIL_PAGE = "/page/homework_detail"
    /**我要提问*/
    const val QA_CREATE_PAGE = "/page/qa_create"
    /**老师个人主页*/
    const val TEACHER_HOME_PAGE = "/user/teacher/homepage"
    /**图片浏览页面*/
    const val IMAGE_VIEWER_PAGE = "/page/imageviewer"
    /**调试界面*/
    const val DEBUG_PAGE = "/page/debug"
    /**测试界面*/
    const val TEST_PAGE = "/page/test"
    /**密码授权课堂*/
    const val PASSWORD_CLASS_ROOM  = "/profile/password_class_room"
    /**课程列表*/
    const val ACTIVITY_MINE_COURSE = "/page/activity_mine_course"
    /**验证码授权*/
    const val LOGIN_PAGE_BY_AUTH_CODE = "/page/loginbycode"
    /**包裹地址*/
    const val PAY_PAGE_CONSIGNEE = "/page/pay/consignee"
    /**资料列表页*/
    const val COURSE_MATERIAL_PAGE = "/page/coursematerial"
    /**资料详情页*/
    const val MATERIAL_DETAIL_PAGE = "/page/materialdetail"
    /**已购课程.*/
    const val ALREADY_BOUGHT_COURSE_PAGE = "/page/already_bought_course"
    /**问答列表.*/
    const val COURSE_QUESTION_LIST = "/page/course/questionlist"
    /**问答详情.*/
    const val COURSE_QUESTION_DETAIL = "/page/course/questiondetail"
    /**提问页面.*/
    const val COURSE_ASK_QUESTION = "/page/course/askquestion"
    /**设备检测.*/
    const val TOOLS_DEVICE_INSPECTION = "/tools/device_inspection"
    /*课程表.*/
    const val COURSE_CALENDAR_PAGE = "/page/course_calendar"

    /*课程快照.*/
    const val COURSE_SNAPESHOT_MANAGE = "/page/course_snapshot_manage"

    /*课程分享.*/
    const val COURSE_SHARE_PAGE = "/page/course_share"

    /*关于我们.*/
    const val ABOUT_US_PAGE = "/page/activity_about_us"
    /*修改资料.*/
    const val EDIT_PROFILE_PAGE = "/page/editprofile"
    /*设置.*/
    const val SETTING_PAGE = "/page/setting"
    /*家长监督.*/
    const val PROFILE_PARENT_SUPERVISION = "/profile/parent_supervision"
    /*我的投诉.*/
    const val PROFILE_COMPLAINTS = "/profile/complaints"
    /*自己的信息,添加学生显示接口.*/
    const val SELF_INFO_PAGE = "/page/activity_self_info"
    /*绑定账号.*/
    const val BIND_ACCOUNT  = "/page/bind/account"
    /*关联绑定账号.*/
    const val PROFILE_ASSOCIATION = "/profile/association"
    /*角色切换关联绑定账号.*/
    const val PROFILE_ASSOCIATION_NEW_STUDENT = "/profile/associationNewStudent"
    /**课程发现老师资料*/
    const val FIND_TEACHER_INFO = "/page/find/teacherinfo"
    /**课程发现课程详情*/
    const val FIND_COURSE_DETAIL = "/page/find/coursedetail"
    /**课程发现留言*/
    const val FIND_LEAVE_MESSAGE = "/page/find/leavemessage"
    /**课程发现留言列表*/
    const val FIND_LEAVE_MESSAGE_USER_LIST = "/page/find/leavemessageuser"
    /**学生记录中提现记录 */
    const val PROFILE_CASH_HISTORIES = "/profile/records/cashhistories"
    /**原路退回 */
    const val PAY_REFUND_BALANCE = "/pay/refund/balance"
    /**个人行为：消费记录 */
    const val PROFILE_CONSUMPTION_RECORDS = "/profile/consumption/records"
    /**个人行为：我的充值 */
    const val PROFILE_RECHARGE_RECORDS = "/profile/recharge/records"
    /*消费详情.*/
    const val PROFILE_CONSUMPTION_DETAIL = "/profile/consumption/detail"
    /**余额退款.*/
    const val PAY_HUMAN_REFUND = "/pay/human/refund"
    /**帐务细则.*/
    const val PAY_ACCOUNTING_RULES = "/pay/accounting/rules"
}
