package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 当前课程相关信息
 */
data class SessionStatus(
	//课程时长
	var courseDurationInMinutes: Int,
	//是否为课堂作业页面
	var isInOnSiteHomework: Boolean,
	//当前答题器状态
	var isInAnswerMachine: Int,
	//选项个数
	var numOfAnswerMachineChoices: Int,
	//当前答题器ID
	var answerMachineID: String,
	//画笔主动行为索引值
	var largestIndexOfDrawingActions: Int,
	//浮窗状态
	var randomWindowStatus: Int,
	//答题器倒计时时间
	var answerAlarmClockTime: Int,
	//课堂作业倒计时
	var homeWorkMachineRemainTime: Int,
	//当前课堂作业ID
	var onsiteHomeworkID: String,
	//当前材料ID
	var materialID: String,
	//当前材料页码
	var pageNum: Int,
	var blackboardIndex: Long,
	//播放控制，true 表示播放，false 表示暂停
	var playVideoState: Boolean,
	//讨论开关
	var discussOpen: Boolean,
	//画布尺寸
	var canvasWidth: Int,
	var canvasHeight: Int,
	var isStudentPostMaterial: Boolean,//是否展示的是学生上传的材料
	var postingUserID: String,
	var studentPostMaterialActionID: String,
	var indexOfInstructionForTopUp: Int,
	var blackboardLeftVal: Int,
	//课堂类型
	var classType: Int,
	//是否开启自由发言模式
	var freeSpeech: Boolean,
	var fullScreenVideo: Int,
	var controllerID: String,
	//当前设备类型
	var deviceType: Int,
	//播放控制，true 表示播放，false 表示暂停
	var playAudioState: Boolean,
	var timeOfCountDown: Int,
	var numOfAnswerMachineNotice: Int,//答题器公告
	var stateOfCountDown: Int,
	var countDownStyle: Int,
	var countDownTotalTime: Int,
	var countDownTitle: String
)
