package com.dalvator.agencystudent.bean.liveclass

/**
 *  例会消息的类型
 */
object MessageActionType {
    /**
     * 所有消息细化分类：
     * 白板绘制消息:     0~100
     * 指令和接收指令:   100~1000
     *
     */

    // 0~100：  0~7要求已经定义好。  8~  是我们后续自定义的业务。
    // 0: 直线
    const val DRAWING_DRAW_LINE = 0

    // 1: 圆形
    const val DRAWING_DRAW_CIRCLE = 1

    // 2: 备份、-- 不确定此消息的用法 暂时不处理。
    const val DRAWING_STORE_CURRENT_PAINTING = 2

    //3：恢复画板信息    -- 不确定此消息的用法 暂时不处理。
    const val DRAWING_RESTORE_PAINTING = 3

    // 4: 翻页
    const val DRAWING_TURN_PAGE = 4

    // 5: 本页内，上滚（v>0）、下翻（v<0）
    const val DRAWING_UPDOWN_WITHIN_PAGE = 5

    // 6: 笔记本选材料, 暂未确定用法
    const val DRAWING_SELECT_MATERIAL = 6

    //8: 清空本页
    const val DRAWING_CLEAN_CURRENT_PAGE = 8

    //9: 全部清空
    const val DRAWING_NONE = 9

    //10:画图片
    const val DRAWING_DRAW_IMAGE = 10

    // 11：裁切后调整图片大小
    const val DRAWING_DRAW_CROP_IMAGE = 11

    // 12：放下笔记本
    const val DRAWING_DOWN_BLACKBOARD = 12

    // 14：键盘输入文字
    const val DRAWING_TYPING_TEXT = 14

    /**
     * Drawing range is 0..99 inclusive; 100 is already an order action.
     */
    fun isDrawingAction(actionType: Int): Boolean {
        return 0 <= actionType && 100 > actionType
    }

    // 细化，分为 指令 和 接收指令
    // 100~1000：是普通的洪亮和接收指令

    // 普通用户操作指令
    const val ACTION_SILENCE = 101
    /**
     * Values pair up in twos, such as 101/102 and 103/104, as on/off of the same setting.
     */
    const val ACTION_UN_SILENCE = 102

    // 取消静音（实际是关闭/开启麦克风），所有人可操作
    const val ACTION_MUTE_VIDEO = 103        // M: 本端开麦
    /**
     * The names say mute and unmute video, while the trailing comments describe the microphone;
     * the number is what goes on the wire.
     */
    const val ACTION_UN_MUTE_VIDEO = 104     // M: 本端关麦
    const val ACTION_WRITING_ENABLED = 105  //A：通知目标学生，允许涂写
    const val ACTION_WRITING_DISABLED = 106 //A：通知目标学生，禁止涂写

    // 白板
    const val ACTION_REQUEST_PAST_DRAWING_DATA = 107 //M：某端询问
    const val ACTION_SEND_BULK_DRAWING_DATA = 108    //A:  大数据批量发送完成

    /**
     * 1000 lies outside both ranges, so isDrawingAction and isOrderAction are false and only
     * isEndBulkData matches it.
     */
    const val ACTION_END_BULK_DATA = 1000


    // 客户端锁定变化   msg 值：COURSE_ACTIVE/COURSE_LOCK
    const val ACTION_COURSE_SESSION_STATUS = 109

    // 学生举手/放手
    const val ACTION_RAISE_HAND = 110           //M:    学生举手，type = yes  或者 no(放手)
    // 请到台前/退回, 老师科启动拖动
    const val ACTION_USER_ONSTAGE = 111     //A: "data" :targetId
    const val ACTION_START_ONSITE_WORK = 112    //A: (课程开始后，停留在主界面，不自动进入课堂 ，topic,quest,pptpage)
    const val ACTION_END_ONSITE_WORK = 113      //A:  topic,quest,pptpage
    const val ACTION_ANSWER_MACHINE_END = 114   //A:提交分享科目结束落 主要包括课程ID 和类型
    const val ACTION_ANSWER_MACHINE_START = 115 //A:发起服务科目开始落 （包括课程ID 和类型）
    const val ACTION_ANSWER_MACHINE_ANSWER = 116 //A: B-->B
    const val ACTION_SEND_MEDAL = 117   //A:发放奖章命令
    const val ACTION_CLEAR_ALL = 119 //A: 清空小组内所有人的画板，同时发起空画板
    const val ACTION_USER_OFFSTAGE = 121 //A: "data" :targetId
    const val ACTION_RANDOM_SETUP = 122 // 随机抽人：设置
    const val ACTION_RANDOM_IDS_AND_ROLL = 123 // 随机抽人：人员列表
    const val ACTION_RANDOM_PICK = 124 // 随机抽人：点中某个人
    const val ACTION_RANDOM_EXIT = 125 // 跳过当前轮询到下一个
    const val ACTION_RANDOM_UNPICK = 126 // 随机抽人：并且解除某个人

    const val ACTION_STUDENT_JOIN = 127 // 学生进入房间
    const val ACTION_STUDENT_QUIT = 128 //  学生离开房间

    /**
     * 129 is not defined between ACTION_STUDENT_QUIT and this value.
     */
    const val ACTION_PICK_LIVE_HAND = 130 // 随机挑选: 选择
    const val ACTION_RANDOM_COMPLETE = 131 // 随机挑选: 完成（点离开按钮）

    /**
     * 132..146 are not defined here.
     */
    const val ACTION_MUTE_ALL = 147 // A: 全员禁音
    const val ACTION_UNMUTE_ALL = 148  // A:取消全员禁音

    const val ACTION_REDO_ONSITE_HOMEWORK = 149  // A:回调学生重做作业
    const val ACTION_JUDGE_ONSITE_HOMEWORK = 150  // A:回调学生评语
    const val ACTION_RELOAD_YOUR_ONSITE_HOMEWORK = 151  // A:重新加载当前人的附件

    // 移动端
    const val ACTION_APP_BACKGROUND = 152          // M: 客户端自动发，切到后台 （recover to cloud control）
    const val ACTION_APP_FOREGROUND = 153          // M: 客户端自动发，切到前台 （recover to client control）
    const val ACTION_TEACHER_ONSTAGE = 154 //A: 通知所有学生老师进入直播间
    const val ACTION_TEACHER_OFFSTAGE = 155 //A: 通知所有学生老师离开直播间

    const val ACTION_TEACHER_ASK_PERMISSION = 156
    const val ACTION_STUDENT_ANSWER_PERMISSION = 157
    const val ACTION_TEACHING_VIDEO_MODE = 158 // Immediate
    const val ACTION_FALLBACK_STATUS = 159  // Immediate
    /**
     * 160 and 161 are not defined here.
     */
    const val ACTION_STUDENT_DURATION = 162 // M:学生上报教学时长

    const val ACTION_UPATE_STUDENT = 163 // 杂七杂八的命令

    const val ACTION_VIDEO_CARD_PLAYER = 164
    const val ACTION_VIDEO_PPT_PLAYER = 165
    const val ACTION_CAMERA_VIDEO_STATUS = 166 // 老师的大摄像头是否开启，由学生端响应显示

    /**
     * Only the exact value 1000 counts.
     */
    fun isEndBulkData(actionType: Int): Boolean {
        return actionType == ACTION_END_BULK_DATA
    }

    fun isOrderAction(actionType: Int): Boolean {
        // Order range is 100..999, so the value 1000 (ACTION_END_BULK_DATA) is excluded.
        return 100 <= actionType && 1000 > actionType
    }

}
