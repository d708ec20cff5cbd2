/*
 * Holds the shared state of one live class in a singleton: the RTC communicator, permission
 * manager, camera image provider, course entity and status, the current user, the teacher, and
 * students split into front-seat, rear-seat and bystander maps keyed by user ID. Other code writes
 * these fields directly. It reads them through helpers that merge the maps, resolve display names
 * and derive course-type flags from the course entity. releaseAll resets every field to its
 * starting value, so data from a previous class stays until it runs.
 */
package com.dalvator.agencystudent.features.liveclass

import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.LectureEntity
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.data.CourseStatus
import com.dalvator.agencystudent.features.liveclass.data.PermissionManager
import com.dalvator.agencystudent.features.liveclass.extensions.randomName
import com.dalvator.agencystudent.features.liveclass.imagecamera.SCCameraImageProvider
import com.dalvator.agencystudent.features.liveclass.manager.CRtcEngineCommUnit

/**
 * 直播中用到的数据
 */
object LiveClassDataManager {
    var mRtcCommunicator: CRtcEngineCommUnit? = null
    var mPermissionManager: PermissionManager? = null
    var mCameraImageProvider: SCCameraImageProvider? = null


    var mCourseEntity: CourseScheduleDetailEntity? = null//课程数据实体类
    var mCourseStatus: CourseStatus = CourseStatus()//当前课程状态数据实体类

    var mMyUserData: LiveClassUserData? = null

    var mTeacherData: LiveClassUserData? = null

    /**
     * linkedMapOf keeps insertion order, so getCourseParticipants lists front-seat users in the
     * order they were added.
     */
    val mFrontSeatUserDataMap = linkedMapOf<String, LiveClassUserData>()
    val mRearSeatUserDataMap = linkedMapOf<String, LiveClassUserData>()
    val mByStanderUserDataMap = linkedMapOf<String, LiveClassUserData>() // 都忽略 只放旁听的人


    /**
     * Builds a new map from the three seat maps in turn, so changing it leaves them untouched. For
     * a duplicate user ID the later map wins: bystander over rear seat over front seat.
     */
    fun getUserMap(): Map<String, LiveClassUserData> {
        val map = mutableMapOf<String, LiveClassUserData>()
        map.putAll(mFrontSeatUserDataMap)
        map.putAll(mRearSeatUserDataMap)
        map.putAll(mByStanderUserDataMap)
        return map
    }

    /**
     * Returns the shared map itself, not a copy, so any change a caller makes alters the live
     * seating state.
     */
    fun getFrontSeatUsers() = mFrontSeatUserDataMap
    fun getRearSeatUsers() = mRearSeatUserDataMap

    /**
     * Throws NullPointerException if called before mTeacherData is set or after releaseAll.
     */
    fun getTeacherData() = mTeacherData!!

    fun getMyUserData() = mMyUserData!!

    var mLastBalance: Long = 0

    /**
     * Compared against Role.BYSTANDER_PARENTS.ordinal; while null, isParentsBystander is false.
     */
    var mBystander: Int? = null

    /**
     * 是否允许旁听
     */
    var isAllowBystander = false

    /**
     * 是否家长旁听
     */
    fun isParentsBystander() = mBystander == Role.BYSTANDER_PARENTS.ordinal

    var mRtmDisconnectedByUser = false


    /**
     * 通过用户的id获取用户名称
     */
    fun getUserNameByUid(uid: String) = let {
        //反转找到最后面的数据
        val userData = getCourseParticipants().findLast { it.userID == uid }
        // Looks first at the last matching participant, and rear-seat users come after front-seat
        // ones. Then it tries the bystander map, then falls back to "学生" plus the ID. For example,
        // uid "42" found nowhere gives "学生42".
        var userNickName = userData?.userNickName ?: mByStanderUserDataMap[uid]?.userNickName ?: "学生$uid"
        // A BYSTANDER viewer sees every name passed through randomName. For a BYSTANDER_PARENTS
        // viewer, only an empty name is replaced, by "其他同学".
        if (mMyUserData?.role == Role.BYSTANDER) {
            userNickName = userNickName.randomName()
        } else if (mMyUserData?.role == Role.BYSTANDER_PARENTS) {
            if (userNickName.isEmpty()) {
                userNickName = "其他同学"
            }
        }
        userNickName
    }

    val teacherInfo: LectureEntity?
        get() = mCourseEntity?.course_schedule_detail?.lecture_teacher

    /***
     * 是否低价直播课
     */
    fun isLowPrice() = mCourseEntity?.isLowPriceCourse() ?: false

    /**
     * 是否大头贴课程
     */
    fun isImageUserHeadCourse() = mCourseEntity?.isHeadImageCourse() ?: false

    /**
     * 是否能启用视频
     * true：只有非低价直播课程和非大头贴直播课可以启用摄像头为true
     */
    fun isCanUseVideo() = (mCourseEntity == null || !mCourseEntity!!.isLowPriceCourse()) && !isImageUserHeadCourse()


    /**
     * 是否自动图片上台（自动上台为true）
     */
    fun isSelfHeadImageCourse(): Boolean {
        return mCourseEntity?.isSelfHeadImageCourse() ?: false
    }


    /***
     * true：只有老师用大头贴
     */
    fun isOnlyTeacherRtmHead(): Boolean {
        // True only for a head-image course that does not put images on stage automatically.
        return isImageUserHeadCourse() && !isSelfHeadImageCourse()
    }


    /**
     * true:如果自己在前排（有连麦权限）
     */
    fun checkSelfInFrontSeat() = mFrontSeatUserDataMap.contains(mMyUserData?.userID)

    /**
     * 直播间参与者  学生用户
     */
    fun getCourseParticipants(): ArrayList<LiveClassUserData> {
        // Bystanders are left out; front-seat users come before rear-seat users.
        val courseParticipantList = ArrayList<LiveClassUserData>()
        courseParticipantList.addAll(mFrontSeatUserDataMap.values)
        courseParticipantList.addAll(mRearSeatUserDataMap.values)
        return courseParticipantList
    }


    var mTeacherActiveTimeStamp:Long = 0

    var mIsHandlingTeacherAlwaysOffline:Boolean = false
    /**
     * 清空直播缓存数据 用户数据
     */
    fun releaseAll() {
        mPermissionManager = null
        mCameraImageProvider = null
        mCourseEntity = null
        // Replaced with a fresh CourseStatus, not null, because the field is non-nullable.
        mCourseStatus = CourseStatus()
        mFrontSeatUserDataMap.clear()
        mRearSeatUserDataMap.clear()
        mByStanderUserDataMap.clear()
        mRtcCommunicator = null
        mMyUserData = null
        mTeacherData = null
        mLastBalance = 0
        isAllowBystander = false
        mBystander = null
        mRtmDisconnectedByUser = false
        mTeacherActiveTimeStamp = 0
        mIsHandlingTeacherAlwaysOffline = false
    }

}
