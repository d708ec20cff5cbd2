/*
 * Manages the scrolling column of student tiles in a live class, plus a separate teacher tile. For
 * each student it creates a CSingleUserLayout and a matching background view, stacks them at
 * fixed-height offsets inside a RelativeLayout, and binds each tile's video view to the RTC
 * communicator as the local or a remote renderer. init must run first: pacedCheckUser does nothing
 * until then, and other methods use the lateinit views it sets. Student state flows from
 * LiveClassDataManager's front-seat users into updateStudentVideoSession, which refreshes one
 * tile, while updateStudentVideoSessionEx can re-sort and re-position every tile. A periodic
 * pacedCheckUser call detects when scrolling stops, mutes remote video for off-screen, off-stage
 * students and unmutes it when they come back into view.
 */
package com.dalvator.agencystudent.features.liveclass

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.core.constants.Key
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.views.AgoraBufferedCamera2
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import io.agora.rtc.mediaio.MediaIO

/**
 * Maps a nullable Boolean to 1 for true and to 0 for both false and null; it supplies the
 * videoMutedReason argument.
 */
fun Boolean?.ofInt():Int{
    return if (this==true) 1 else 0
}

class CUserListManager {

    private lateinit var mScrollView: NestedScrollView
    var mTeacherView: CSingleUserLayout? = null
    private lateinit var mLayoutScroll: RelativeLayout
    private var mMyselfRole: Role = Role.STUDENT
    /**
     * List order is display order: index i sits at topMargin i × (singleUserListLayoutWidth +
     * remoteRemoteGap). Every lookup by user ID scans this list.
     */
    private var mArrayOfRemoteVideoViews : ArrayList<CSingleUserLayout> = ArrayList()
    /**
     * Background views, each paired with its owner's user ID. A re-sort rebuilds this list in the
     * same order as the tiles.
     */
    private var mArrayOfRemoteOnstageBgViews : ArrayList<Pair<Int, View>> = ArrayList()
    private var mIsInSingleStudentPostingPhoto: Boolean = false
    private var mUserIdInSingleStudentPostingPhoto: Int = -1
    /**
     * Together with mScrollPositionTopY, this lets pacedCheckVideoMuteInScroll tell a scroll in
     * progress from one that has just stopped.
     */
    private var mIsScrolling : Boolean = false
    /**
     * Requests one extra visibility scan on a later quiet tick; it is set whenever the tiles are
     * re-sorted.
     */
    private var mRescanViewsForRemoteMute : Boolean = false
    private var mScrollPositionTopY = 0
    lateinit var mUserListInterface: CUserListInterface
    private var mInitialized = false

    /**
     * Stores the views and the callback, resets scroll tracking and routes teacher tile clicks to
     * teacherIconClicked. Other methods read the lateinit fields assigned here, so this must run
     * first.
     */
    fun init(teacherView: CSingleUserLayout, scrollView: NestedScrollView, layoutScroll: RelativeLayout, userListInterface: CUserListInterface, myselfRole: Role) {
        mTeacherView = teacherView
        mScrollView = scrollView
        mLayoutScroll = layoutScroll
        mUserListInterface = userListInterface
        mMyselfRole = myselfRole
        mIsScrolling = false
        mScrollPositionTopY = 0
        mTeacherView?.setNoDoubleClickCallback {
            mUserListInterface.teacherIconClicked(it)
        }
        mInitialized = true
    }

    /**
     * Does nothing unless a tile exists for userID. Online binds the tile's video view as the
     * local renderer, both in the user data and in the RTC communicator. It uses an
     * AgoraBufferedCamera2 source when the camera_level key is true, then mutes or unmutes local
     * video from userState.isVideoON. Offline unbinds the renderer and mutes.
     */
    fun setupLocalRender(userID: Int, isOnline: Boolean, isUseFrontCamera: Boolean = true) {
        mArrayOfRemoteVideoViews.firstOrNull { it.mUserID == userID }?.let {
            val myUserData = LiveClassDataManager.getMyUserData()
            if (isOnline) {
                it.mHasSetupRemoteRenderView = true
                myUserData.render = it.getVideoView()
                myUserData.useFrontCamera = isUseFrontCamera
                Logger.d("setupLocalRender mVideoView:" + it.getVideoView().hashCode())
                LiveClassDataManager.mRtcCommunicator?.setLocalVideoRenderer(it.getVideoView())
                if(KV.get("camera_level", false)){
                    val camera = AgoraBufferedCamera2(it.context)
                    camera.useFrontCamera(isUseFrontCamera)
                    LiveClassDataManager.mRtcCommunicator?.setVideoSource(camera)
                }
                // Ordinary video courses mute the RTC video stream, while head-image and
                // isLowPrice courses mute the camera image provider. An isVideoON of null counts
                // as off.
                if(!LiveClassDataManager.isImageUserHeadCourse() && !LiveClassDataManager.isLowPrice()){
                    LiveClassDataManager.mRtcCommunicator?.muteLocalVideoStream((myUserData.userState.isVideoON != true))
                }else{
                    LiveClassDataManager.mCameraImageProvider?.muteCamera((myUserData.userState.isVideoON != true))
                }
                myUserData.mHasSetupRemoteRenderView = true
                myUserData.mRemoteVideoMutedByReceiver = false
            } else {
                myUserData.render = null
                it.mHasSetupRemoteRenderView = false
                LiveClassDataManager.mRtcCommunicator?.setLocalVideoRenderer(null)
                if(!LiveClassDataManager.isImageUserHeadCourse() && !LiveClassDataManager.isLowPrice()){
                    LiveClassDataManager.mRtcCommunicator?.muteLocalVideoStream(true)
                }else{
                    LiveClassDataManager.mCameraImageProvider?.muteCamera(true)
                }
                myUserData.mHasSetupRemoteRenderView = false
                myUserData.mRemoteVideoMutedByReceiver = false
            }
        }
    }

    /**
     * Adds one tile at the bottom of the column. Bystander roles never get a tile for themselves,
     * and a user ID that is already present is ignored, so a repeat call adds nothing.
     */
    fun addLocalOrRemoteAgoraUserVideo(userID: Int, userName: String, isMyself: Boolean) {
        // 不在现场，不安排学生POS
        if (isMyself && (mMyselfRole == Role.BYSTANDER || mMyselfRole == Role.BYSTANDER_PARENTS)) {
            return
        }
        for (student in mArrayOfRemoteVideoViews) {
            if (student.mUserID == userID) {
                Logger.d("addRemoteAgoraUserVideo: video view $userID already added")
                return
            }
        }
        val singleUserListLayoutWidth = SCDrawingDefines.singleUserListLayoutWidth
        val remoteOnStageBg = View.inflate(mLayoutScroll.context, R.layout.view_live_class_student_on_stage_default_view, null)
        val lp = RelativeLayout.LayoutParams(singleUserListLayoutWidth, singleUserListLayoutWidth)
        // The slot offset is the current count × (width + gap). For example, with width 100 and
        // gap 10, the fourth tile (3 tiles already added) gets topMargin 330. The tile uses the
        // same margin, so it covers its background.
        lp.topMargin = (singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * mArrayOfRemoteVideoViews.size
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        remoteOnStageBg.layoutParams = lp

        val student = CSingleUserLayout(mLayoutScroll.context)
        val lpStudent = RelativeLayout.LayoutParams(singleUserListLayoutWidth, singleUserListLayoutWidth)
        lpStudent.topMargin = (singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * mArrayOfRemoteVideoViews.size
        lpStudent.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        student.layoutParams = lpStudent
        student.init(userID, userName, false, isMyself)
        // The background is added before the tile, so the tile is drawn above it.
        mLayoutScroll.addView(remoteOnStageBg)
        mLayoutScroll.addView(student)
        mArrayOfRemoteVideoViews.add(student)
        mArrayOfRemoteOnstageBgViews.add(Pair(userID, remoteOnStageBg))

        Logger.d("addLocalOrRemoteAgoraUserVideo userID:" + userID + " mVideoView:" + student.getVideoView().hashCode() + " mArrayOfRemoteVideoViews:" + mArrayOfRemoteVideoViews.size)
        // The container height grows to count × (width + gap); with the numbers above, 4 tiles
        // need 440, including a trailing gap after the last tile.
        mLayoutScroll.adjustSize(singleUserListLayoutWidth, (singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * mArrayOfRemoteVideoViews.size)
        // Configuration comes after init, so mUserID and mIsMyself are set. Renderer binding comes
        // after the tile is added to the list, because setupLocalRender and setupRemoteRender look
        // the tile up there.
        student.getVideoView().init(null, student.mUserID, student.mIsMyself)
        student.getVideoView().setMirror(true)
        student.getVideoView().setBufferType(MediaIO.BufferType.BYTE_BUFFER)
        student.getVideoView().setPixelFormat(MediaIO.PixelFormat.I420)

        if(isMyself) {
            setupLocalRender(student.mUserID, true)
         } else {
            setupRemoteRender(student.mUserID, true)
        }

        // 显示状态。
        val studentUserData = LiveClassDataManager.getFrontSeatUsers()[userID.toString()]
        // If the user is not yet among the front-seat users, the tile keeps the offline state set
        // by init and gets no click callback.
        studentUserData?.let {
            updateStudentVideoSession(it)
            student.setNoDoubleClickCallback { }
        }
        if (isMyself) {
            // The listener captures studentUserData at creation; if it was null then, clicks on
            // the rotate button do nothing.
            student.setRotateCameraListener {
                studentUserData?.let {
                    LiveClassBehaviorManager.switchCamera(it)
                }
            }
        }
    }

    /**
     * Returns true only when a tile for userID is found and removed. An on-stage tile is left in
     * place and false is returned. Otherwise the renderer is unbound first, then the background
     * and the tile are removed and the container shrinks. The margins of the remaining tiles are
     * not recomputed here.
     */
    fun removeLocalOrRemoteAgoraUserVideo(userID: Int, isMyself: Boolean): Boolean {
        Logger.d("remove AgoraTextureView userID:" + userID)
        val iterator = mArrayOfRemoteVideoViews.iterator()

        // The list is modified only just before returning, so iteration never continues after a
        // removal.
        iterator.forEach { student ->
            if (userID == student.mUserID) {
                if (student.mIsOnStage) {
                    Logger.d("LiveBroadcast:  student view with ID $userID is onstage, not removed this round")
                    return false
                }
                // 记得渲染要 Null
                if(isMyself){
                    setupLocalRender(student.mUserID, false)
                }else{
                    setupRemoteRender(student.mUserID, false)
                }
                val p = mArrayOfRemoteOnstageBgViews.firstOrNull { it.first == userID }
                p?.let {
                    mArrayOfRemoteOnstageBgViews.remove(it)
                    mLayoutScroll.removeView(it.second)
                }
                mArrayOfRemoteVideoViews.remove(student)
                mLayoutScroll.removeView(student)
                val singleUserListLayoutWidth = SCDrawingDefines.singleUserListLayoutWidth
                mLayoutScroll.adjustSize(singleUserListLayoutWidth, (singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * mArrayOfRemoteVideoViews.size)
                 return true
            }
        }
        Logger.d("LiveBroadcast: can not find student view with ID $userID")
        return false
    }

    /**
     * Without a tile this only logs; without a front-seat entry it returns silently. Online binds
     * the tile's video view as the remote renderer, sets render mode 1 and stream type 1 and
     * unmutes the stream. Offline only unbinds the renderer and clears the flags.
     */
    fun setupRemoteRender(userID: Int, isOnline: Boolean) {
        Logger.d("setupRemoteRender userID:" + userID + " isOnline:" + isOnline)
        mArrayOfRemoteVideoViews.firstOrNull { userID == it.mUserID }?.let {
            val studentUserData = LiveClassDataManager.getFrontSeatUsers()[userID.toString()] ?: return@let
            if (isOnline) {
                it.mHasSetupRemoteRenderView = true
                studentUserData.render = it.getVideoView()
                LiveClassDataManager.mRtcCommunicator?.setRemoteRenderMode(userID, 1)
                LiveClassDataManager.mRtcCommunicator?.setRemoteVideoRenderer(userID, it.getVideoView())
                LiveClassDataManager.mRtcCommunicator?.muteRemoteVideoStream(userID, false)
                LiveClassDataManager.mRtcCommunicator?.setRemoteVideoStreamType(userID, 1)
                studentUserData.mHasSetupRemoteRenderView = true
                studentUserData.mRemoteVideoMutedByReceiver = false
            } else {
                it.mHasSetupRemoteRenderView = false
                studentUserData.render = null
                LiveClassDataManager.mRtcCommunicator?.setRemoteVideoRenderer(userID, null)
                studentUserData.mHasSetupRemoteRenderView = false
                studentUserData.mRemoteVideoMutedByReceiver = false
            }
        } ?: let {
            Logger.d("studentView is null, userID=" + userID)
        }
    }

    /**
     * A changed scrollY marks scrolling and closes the network quality window. The first tick with
     * an unchanged scrollY after scrolling runs a scan. A pending rescan request is served only on
     * a tick that ran no scan. For example, from rest at 0, readings of 120, 240 and 240 give
     * scrolling, scrolling and then one scan.
     */
    private fun pacedCheckVideoMuteInScroll() {
        var theBoolToDo = false
        val yPositionOfScroll = mScrollView.scrollY
        if (yPositionOfScroll != mScrollPositionTopY) {
            mIsScrolling = true
            mScrollPositionTopY = yPositionOfScroll
            LiveClassBehaviorManager.closeNetworkQualityWindow("")
            theBoolToDo = false
        } else if (mIsScrolling) {
            mIsScrolling = false
            theBoolToDo = true
            scanVideoViewsForLocalMute("Scrolling")
        } else {
            theBoolToDo = false
        }
        if (!theBoolToDo) {
            if (mRescanViewsForRemoteMute) {
                mRescanViewsForRemoteMute = false
                scanVideoViewsForLocalMute("RescanViewsForRemoteMute")
            }
        }
    }

    /**
     * On-stage students are always unmuted if this receiver had muted them. Other students are
     * unmuted when their tile overlaps the visible scroll range and muted when it does not. The
     * own user's stream is never passed to muteRemoteVideoStream, but its flag is still updated.
     * mRemoteVideoMutedByReceiver limits this to one RTC call per change.
     */
    private fun scanVideoViewsForLocalMute(from: String) {
        for (student in mArrayOfRemoteVideoViews) {
            val studentUserData = LiveClassDataManager.getFrontSeatUsers()[student.mUserID.toString()] ?: continue
            // 说明上台了
            if (studentUserData.onStage()) {
                if (studentUserData.mRemoteVideoMutedByReceiver) {
                    LiveClassDataManager.mRtcCommunicator?.muteRemoteVideoStream(student.mUserID, false)
                    studentUserData.mRemoteVideoMutedByReceiver = false
                }
                continue
            }
            // A tile counts as visible when its bottom is at or below the scroll top and its top
            // is at or above the scroll bottom. For example, with scrollY 200 and height 400, a
            // tile with top 150 and height 100 counts, while one with top 610 does not.
            val remoteVideoViewAtScreen = (student.top + student.height >= mScrollView.scrollY && student.top <= mScrollView.scrollY + mScrollView.height)
            if (remoteVideoViewAtScreen || studentUserData.onStage()) {
                if (studentUserData.mRemoteVideoMutedByReceiver) {
                    Logger.d("scanVideoViewsForLocalMute userId:" + student.mUserID + " un-mute video")
                    if(!studentUserData.isMy){
                        LiveClassDataManager.mRtcCommunicator?.muteRemoteVideoStream(student.mUserID, false)
                    }
                    studentUserData.mRemoteVideoMutedByReceiver = false
                }
            } else {
                if (!studentUserData.onStage()) {
                    if (!studentUserData.mRemoteVideoMutedByReceiver) {
                        Logger.d("scanVideoViewsForLocalMute userId:" + student.mUserID + " mute video")
                        if(!studentUserData.isMy){ // 自己不用静音它，就是自己不会来渲染
                            LiveClassDataManager.mRtcCommunicator?.muteRemoteVideoStream(student.mUserID, true)
                        }

                        studentUserData.mRemoteVideoMutedByReceiver = true
                    }
                }
            }
        }
    }

    /**
     * With reSort true, each key starts at 10000000 and subtracts weights so the stronger traits
     * dominate: own student tile 3000000, joined RTC 1000000, writing 100000, on stage 10000,
     * video 1000 and audio 100. An own tile for a non-student role adds 10000 instead. For
     * example, another student in RTC with video and audio scores 8998900, which sorts before a
     * student only in RTC at 9000000.
     */
    fun updateStudentVideoSessionEx(reSort: Boolean) {
        if (reSort) {
            mRescanViewsForRemoteMute = true
            for (student in mArrayOfRemoteVideoViews) {
                student.mSortingIndex = 10000000
                // Tiles without a front-seat entry keep the base 10000000, which ties with entries
                // that have no traits; user ID breaks the tie.
                val studentUserData = LiveClassDataManager.getFrontSeatUsers()[student.mUserID.toString()] ?: continue
                if (studentUserData.isMy) {
                    if (mMyselfRole == Role.STUDENT) {
                        student.mSortingIndex -= 3000000
                    } else {
                        student.mSortingIndex += 10000
                    }
                }
                if (studentUserData.mClassJoinedInRTC) {
                    student.mSortingIndex -= 1000000
                }
                if (studentUserData.writing()) {
                    student.mSortingIndex -= 100000
                }
                if (studentUserData.onStage()) {
                    student.mSortingIndex -= 10000
                }
                if (studentUserData.video()) {
                    student.mSortingIndex -= 1000
                }
                if (studentUserData.audio()) {
                    student.mSortingIndex -= 100
                }
            }
            mArrayOfRemoteVideoViews.sortWith(compareBy<CSingleUserLayout> { it.mSortingIndex}.thenBy{it.mUserID}) // 排序台下
            val tempArrayOfRemoteBgViews = ArrayList<Pair<Int, View>>()
            mArrayOfRemoteVideoViews.forEachIndexed { index, student ->
                // 如果学生就是台上, 就不需要动了
                if (!student.mIsOnStage) {
                    // Off-stage tiles get new layout params at their sorted slot, while on-stage
                    // tiles keep theirs. Backgrounds are collected in tile order, so any
                    // background whose user ID has no tile drops out of the list.
                    val lp = RelativeLayout.LayoutParams(SCDrawingDefines.singleUserListLayoutWidth, SCDrawingDefines.singleUserListLayoutWidth)
                    lp.topMargin = (SCDrawingDefines.singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * index
                    student.layoutParams = lp
                }
                mArrayOfRemoteOnstageBgViews.filter { it.first == student.mUserID }.forEach {
                    tempArrayOfRemoteBgViews.add(it)
                }
            }
            mArrayOfRemoteOnstageBgViews = tempArrayOfRemoteBgViews
        }
        // Backgrounds are laid out on every call, whether or not a re-sort happened, at full width
        // and at the same slot offsets as the tiles.
        mArrayOfRemoteOnstageBgViews.forEachIndexed { index, view ->
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SCDrawingDefines.singleUserListLayoutWidth)
            lp.topMargin = (SCDrawingDefines.singleUserListLayoutWidth + SCDrawingDefines.remoteRemoteGap) * index
            view.second.layoutParams = lp
        }
        // Finally, every tile that has a front-seat entry is refreshed from its user data.
        for (student in mArrayOfRemoteVideoViews) {
            val studentUserData = LiveClassDataManager.getFrontSeatUsers()[student.mUserID.toString()] ?: continue
            updateStudentVideoSession(studentUserData)
        }
    }

    /**
     * Turns a user's state into a tile update. Online comes from isInRoom, the muted flags are the
     * negation of audio() and video(), and the reason is 1 on fallback. The writing flag, network
     * flag, icon string and nickname are passed through. Only an error is logged when no tile
     * exists.
     */
    fun updateStudentVideoSession(theStudent: LiveClassUserData) {
        var noVideo = !theStudent.video()
        var noAudio = !theStudent.audio()
        val oldStudent = this.getStudentView(theStudent.userID.toInt())
        if(oldStudent == null){
            Logger.e("updateStudentVideoSession we can't find getStudentView, uid=" + theStudent.userID)
        }
        getStudentView(theStudent.userID.toInt())?.updateViewStatus(
                theStudent.isInRoom(),
                noAudio,
                noVideo,
                theStudent.userState.isFallback.ofInt(),
                theStudent.writing(),
                theStudent.userState.isAVNetworkBad(),
                theStudent.userIconImageUrl.toString(),
                theStudent.userNickName)
    }

    /**
     * Has no effect when no tile exists for userId.
     */
    fun updateStudentVolume(userId:Int, volume:Int){
        getStudentView(userId)?.let { student->
            student.updateVolume(volume)
        }?:let{ return }
    }

    /**
     * The teacher counts as video-muted only when video() and playing() are both false. The image
     * is teacherRenderImg, or else the value stored under the teacher's KV key, defaulting to an
     * empty string, which the tile handles as having no URL.
     */
    fun updateTeacherVideoSession(theTeacher: LiveClassUserData) {
        val noVideo = !theTeacher.video()
        val noAudio = !theTeacher.audio()
        Logger.v("[LiveClass] [Rtc] [Video] [Teacher] NewTeacherState:"+theTeacher.userState +" , teacherRenderImg:"+theTeacher.teacherRenderImg)
        mTeacherView?.updateViewStatus(
                theTeacher.isInRoom(),
                noAudio,
                noVideo && !theTeacher.playing(),
                theTeacher.userState.isFallback.ofInt(),
                false,
                theTeacher.userState.isAVNetworkBad(),
                theTeacher.teacherRenderImg?:KV.get(Key.getTeacherRenderImgUrlKy(theTeacher.userID),""),
                theTeacher.userNickName)
    }

    /**
     * Returns the first tile with this user ID, or null. addLocalOrRemoteAgoraUserVideo keeps IDs
     * unique in the list.
     */
    fun getStudentView(studentID: Int): CSingleUserLayout? {
        return mArrayOfRemoteVideoViews.firstOrNull { it.mUserID == studentID }
    }

    fun getOnStageStudentView(): CSingleUserLayout? {
        return mArrayOfRemoteVideoViews.firstOrNull { it.mIsOnStage }
    }

    /**
     * Detaches the tile's view from the container but keeps it in the list, shows the background
     * at the same index, then re-sorts.
     */
    fun removeOnStageStudentViewFromRoll(studentID: Int) {
        mArrayOfRemoteVideoViews.forEachIndexed { index, student ->
            if (student.mUserID == studentID) {//找到台上的
                mLayoutScroll.removeView(student)
                mArrayOfRemoteOnstageBgViews[index].second.beVisible()
            }
        }
        updateStudentVideoSessionEx(true)
    }

    /**
     * Re-attaches the tile to the container, removing it first if it is still a child, since
     * addView fails on a view that already has a parent. It then hides the background at that
     * index and re-sorts so the tile gets its slot.
     */
    fun addOffStageStudentViewToRoll(studentID: Int) {
        mArrayOfRemoteVideoViews.forEachIndexed { index, student ->
            if (student.mUserID == studentID) {//找到台上的
                mLayoutScroll.indexOfChild(student).let {
                    if (it != -1) {
                        mLayoutScroll.removeView(student)
                    }
                }
                mLayoutScroll.addView(student)
                mArrayOfRemoteOnstageBgViews[index].second.beGone()
            }
        }
        updateStudentVideoSessionEx(true)
    }

    /**
     * Periodic entry point; it is ignored until init has run, so the lateinit scroll view is
     * always set when it proceeds.
     */
    fun pacedCheckUser() {
        if (!mInitialized) {
            return
        }
        pacedCheckVideoMuteInScroll()
    }

    /**
     * Tracks which single student, if any, is posting a photo. Starting requires a non-empty
     * userID, and later starts only switch the ID; stopping resets the ID to -1. A non-empty
     * userID must parse as an Int, or toInt throws NumberFormatException.
     */
    fun updateSingleStudentPostingPhoto(userID: String, isInSingleStudentPostingPhoto: Boolean) {
        if (isInSingleStudentPostingPhoto) {
            if (mIsInSingleStudentPostingPhoto) {
                if (userID.isNotEmpty() && userID.toInt() != mUserIdInSingleStudentPostingPhoto) {
                    mUserIdInSingleStudentPostingPhoto = userID.toInt()
                }
            } else if (userID.isNotEmpty()) {
                mUserIdInSingleStudentPostingPhoto = userID.toInt()
                mIsInSingleStudentPostingPhoto = isInSingleStudentPostingPhoto
            }
        } else {
            if (mIsInSingleStudentPostingPhoto) {
                mUserIdInSingleStudentPostingPhoto = -1
                mIsInSingleStudentPostingPhoto = isInSingleStudentPostingPhoto
            }
        }
    }
}
