/*
 * Carries a user's permission, version and balance report and flattens it into a bracketed,
 * comma-separated command whose second field is actionType, 157 by default. toScMsg writes the
 * fields in a fixed order that differs from the constructor's: userID comes after the three
 * permission values. scType is kept in the data class but is not written into the string.
 */
package com.dalvator.agencystudent.bean.liveclass

/**
 * 老师端选择权限
 **/
data class ActionTeacherAnswerPermission(
        var userID: String, //         用户userId
        var cameraPermission: Int,  //         本地相机权限,
        var pictureFolderPermission: Int, //        本地相册权限
        var microphonePermission: Int,        //本地麦克风权限
        var deviceType: Int = 1,    //客户端类型
        var appVersionNum: Int,       //App当前运行的版本号
        var latestAppVersionNum: Int,        //App最新版本号
        var lastBalance: Long, //        用户剩余币数
        var studentShowCameraPermissionCount: Int = 0,   //        学生未打开相机次数
        var studentShowPicFolderPermissionCount: Int = 0, //        学生未打开相册次数
        var studentShowMicPermissionCount: Int = 0,       //        学生未打开麦克风次数
        var studentLostDataState: Int = 0,               //        判断是否丢失了数据
        val scType: Int = 1,               //        消息类型
        val actionType: Int = 157,         // 用户权限修改类型
        override val sequenceNum: Int = 0
) : CDrawingAction(sequenceNum) {

    fun toScMsg(): String {
        val sendSb = StringBuilder()
        // For example, with the defaults, uid u7 and permissions 1, 0, 1, the string begins
        // [0,157,1,0,1,u7.
        sendSb.append("[$sequenceNum,$actionType,$cameraPermission,$pictureFolderPermission,$microphonePermission,$userID")
        sendSb.append(",$deviceType,$appVersionNum,$latestAppVersionNum,$lastBalance,$studentShowCameraPermissionCount")
        sendSb.append(",$studentShowPicFolderPermissionCount,$studentShowMicPermissionCount,$studentLostDataState")
        sendSb.append("]")
        return sendSb.toString()
    }
}
