/*
 * Holds classroom constants for drawing size, timers, reminders and seat counts. Two getters read
 * the remote configuration first and fall back to built-in seconds when it or its field is null.
 */
package com.dalvator.agencystudent.features.liveclass.config

import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig

object LiveClassConfig {

    //**************************配置表教室内活动区域配置**********************************
    /** 教室背景缩放比例，白板绘制比例（长：宽=1.5769230769230769） */
    const val DRAW_RADIAN = 10000f
    const val DRAWING_VIEW_WIDTH = 820
    const val DRAWING_VIEW_HEIGHT = 520
    /**
     * This equals 820 / 520, the width-to-height ratio of the drawing view.
     */
    const val DRAWING_VIEW_RATIO = 1.5769230769230769f

    //**************************其他**********************************
    /**缩放提示次数*/
    const val ZOOM_TIPS_TIMES = 3
    /**更新间隔*/
    const val UPDATE_INTERVAL_TIME = 5

    /**消费者线程发送间隔时间*/
    const val SEND_CONSUMER_TIME = 60L

    //教室下线
    /**自动离开教室时间-秒*/
    const val TEACHER_OFFLINE_AUTO_LEAVE_SECOND =  10*60
    /**自动离开教室时间-毫秒*/
    const val TEACHER_OFFLINE_AUTO_LEAVE_TIME = TEACHER_OFFLINE_AUTO_LEAVE_SECOND * 1000

    /**推送直播状态间隔（秒）*/
    const val PUSH_LIVE_INTERVAL_TIME = 5 * 60
    /**
     * This is 24 * 60 * 60 = 86400, the number of seconds in a day.
     */
    const val PUSH_LIVE_CLASS_STATE_REPEAT_COUNT = 24 * 60 * 60


    // 时间限制模式（时间有数值时） 定时器时间-秒
    /**学生通讯权限可用时间*/
    const val TIME_OF_SECOND_STUDENT_COMMUNICATION_AVAILABLE = 0
    /**老师对学生语音可用时间（兼容教室里）*/
    const val TIME_OF_SECOND_TEACHER_COMMUNICATION_AVAILABLE = 10 * 60
    /**自动移至前排坐席时间（秒）*/
    var TIME_OF_SECOND_AUTO_MOVE_TO_FRONT_SEAT = 5
        /**
         * Only code inside this object can reassign this value, which starts at 5 seconds.
         */
        private set

    /**默认推流时长提醒时间（秒）*/
    const val TIME_OF_SECOND_STUDENT_REMINDED_MIN = 30 * 60
    /**默认推流时长充值提醒（秒）*/
    const val TIME_OF_SECOND_STUDENT_RECHARGE_MIN = 300

    /**推流时长提醒时间（秒），优先取远程配置*/
    fun getMinRemindedTime(): Int {
        // Multiplication binds tighter than the elvis operator, so a null config or field yields
        // 1800, the same as TIME_OF_SECOND_STUDENT_REMINDED_MIN.
        return RemoteConfig.getRemoteConfig()?.minRemindedTime?:30 * 60
    }

    /**推流时长充值提醒（秒），优先取远程配置*/
    fun getMinRechargeTime(): Int {
        // A null config or field yields 300, which matches TIME_OF_SECOND_STUDENT_RECHARGE_MIN.
        return  RemoteConfig.getRemoteConfig()?.minRechargeTime?:300
    }


    /**推流时长未到上传服务器（秒）*/
    const val TIME_OF_SECOND_MAIN_TIME_ACC_PUSH_SERVER = 10 * 30

    /**老师端是否离开教室（秒）*/
    const val TIME_OF_SECOND_TEACHER_LEAVE_PUSH_SERVER = 2 * 60

    /**默认的page页码*/
    const val DEFAULT_PAGE_INDICATOR = "1/1"



    /**审计机构静态数据学生名字*/
    const val AUDIT_STUDENT_NAME = "***"

    /**学生一堂课的背景图片显示限制时间（毫秒），默认*/
    const val USER_VIDEO_BACKGROUND_TIME = 5 * 60 * 1000

    /**后排学生自动上麦坐席数量*/
    const val AUTO_MOVE_TO_FRONT_SEAT_COUNT = 12
    /**前排麦位排序用户下麦旁听*/
    const val AUTO_MOVE_TO_BYSTANDER_COUNT = 50

}
