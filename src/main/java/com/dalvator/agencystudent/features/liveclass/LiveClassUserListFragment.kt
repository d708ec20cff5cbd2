/*
 * Shows the participant column of a live class: a teacher video tile, front-seat student tiles
 * kept by CUserListManager, and either a rear-seat student list or, for bystanders, a course
 * summary panel. onViewCreated reads the role from the arguments, hands the views to the manager
 * and builds the layout, and only then sets mInitialized, which the state, volume and answer
 * updates check before touching views. Callers push events in: seat moves, join and leave changes,
 * volume reports, photo-posting state and head images. Each event goes to the teacher tile when
 * the id equals the teacher's userID and to the matching student tile otherwise. The teacher's
 * remote video is bound to its tile through LiveClassDataManager.mRtcCommunicator and unbound in
 * onDestroyView.
 */
package com.dalvator.agencystudent.features.liveclass

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.views.CustomDividerItemDecoration
import com.dalvator.agencystudent.features.liveclass.views.RearSeatAdapter
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseFragment
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beGoneIf
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.whenNotEmpty
import com.dalvator.common.utils.Logger
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.mediaio.MediaIO

class LiveClassUserListFragment : BaseFragment() {
    companion object {
        private const val KEY_LEFT_WIDTH = "LEFT_WIDTH"
        private const val KEY_AUDIT_FLAG = "AUDIT_FLAG"
        /**
         * Stores the role as its ordinal, which onViewCreated turns back into a Role with
         * Role.reverse, so both sides depend on the enum keeping its order.
         */
        fun newInstance(
            leftWidth: Int,
            role:Role,
        ): LiveClassUserListFragment {
            return LiveClassUserListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_LEFT_WIDTH, leftWidth)
                    putInt(KEY_AUDIT_FLAG, role.ordinal)
                }
            }
        }
    }


    override fun layoutId() = R.layout.fragment_live_class_user_list

    /**
     * Set to true only as the last step of onViewCreated; the update methods return early while it
     * is false, so events that arrive before the views are wired are dropped.
     */
    private var mInitialized: Boolean = false

    /**
     * Assigned in onViewCreated before initializeView runs, because createTeacherSurface and every
     * teacher-id comparison read it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTeacherLiveUserData: LiveClassUserData
    var mUserListManager = CUserListManager()
    private val mRestVolumeRunnable = Runnable {
        mCurVolume = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without newInstance; the role must be
        // known before initializeView picks the bystander or student layout.
        role = Role.reverse(arguments!!.getInt(KEY_AUDIT_FLAG))


        mTeacherLiveUserData = LiveClassDataManager.getTeacherData()

        val rvRearSeatStudent = requireView().findViewById<RecyclerView>(R.id.rvRearSeatStudent)
        rvRearSeatStudent.isNestedScrollingEnabled = true

        // The manager must get its views here, before initializeView, which adds front-seat tiles
        // and updates the teacher video session through it.
        mUserListManager.init(
            requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout),
            requireView().findViewById<NestedScrollView>(R.id.scrollView),
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutScroll),
            CUserListInterface(),
            myselfRole = role
        )

        initializeView()


        // The empty listener only makes the header clickable; it does nothing with the tap.
        requireView().findViewById<TextView>(R.id.tvRearSeatStudent).setOnClickListener { }

        Logger.d("allow share:${LiveClassDataManager.isAllowBystander}")

        val btnLiveClassAuditShare = requireView().findViewById<LinearLayout>(R.id.btnLiveClassAuditShare)
        btnLiveClassAuditShare.beVisibleIf(LiveClassDataManager.isAllowBystander)
        btnLiveClassAuditShare.setNoDoubleClickCallback {
            startShare()
        }

        val teacherRelativeLayout = requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
        teacherRelativeLayout.setNoDoubleClickCallback {
        }

        rearSeatAdapter.removeFooterView()

        // updateRearSeatStudent was posted to the main looper inside initializeView, so it runs
        // after this flag is set; if it were called directly from initializeView, its guard would
        // skip it.
        mInitialized = true
    }

    private fun initializeView() {
        val teacherRelativeLayout = requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
        teacherRelativeLayout.beVisible()
        // The teacher tile and its background placeholder are both made square, with sides of
        // SCDrawingDefines.singleUserListLayoutWidth.
        teacherRelativeLayout.adjustSize(SCDrawingDefines.singleUserListLayoutWidth, SCDrawingDefines.singleUserListLayoutWidth)
        createTeacherSurface(SCDrawingDefines.singleUserListLayoutWidth)

        val teacherOnstageBg = requireView().findViewById<TextView>(R.id.teacherOnstageBg)
        teacherOnstageBg.adjustSize(SCDrawingDefines.singleUserListLayoutWidth, SCDrawingDefines.singleUserListLayoutWidth)
        var mlRearSeatStudent: ConstraintLayout
        // Bystanders get no student tiles: the scroll area is hidden and the audit panel shows
        // counts and teacher details instead. mCourseEntity!! throws if course data has not been
        // loaded.
        if (role == Role.BYSTANDER) {
            val scrollView = requireView().findViewById<NestedScrollView>(R.id.scrollView)
            scrollView.beGone()
            val clLiveClassAudit = requireView().findViewById<ConstraintLayout>(R.id.clLiveClassAudit)
            clLiveClassAudit.beVisible()
            val mCourseEntity = LiveClassDataManager.mCourseEntity!!
            val mTeacherEntity = LiveClassDataManager.teacherInfo

            Logger.d("旁听角色展示数据 正式：${mCourseEntity.course_schedule_detail.current_size}人 旁听：${mCourseEntity.course_schedule_detail.bystander_entered}人")
            Logger.d("教师信息 ${mTeacherEntity}")

            val tvStudentNum = requireView().findViewById<TextView>(R.id.tvStudentNum)
            val tvAuditNum = requireView().findViewById<TextView>(R.id.tvAuditNum)

            // The audit count shows bystander_size, while the log line above prints
            // bystander_entered.
            tvStudentNum.text = "${mCourseEntity.course_schedule_detail.current_size}人"
            tvAuditNum.text = "${mCourseEntity.course_schedule_detail.bystander_size}人"
            // With an empty description, both teacher name and description are hidden; otherwise
            // both are filled only through whenNotEmpty on the nickname, so an empty nickname
            // leaves the layout's default texts.
            if (mTeacherEntity?.description.isNullOrEmpty()) {
                val tvAuditTeacherName = requireView().findViewById<TextView>(R.id.tvAuditTeacherName)
                tvAuditTeacherName.visibility = View.GONE
                val tvAuditTeacherDescription = requireView().findViewById<TextView>(R.id.tvAuditTeacherDescription)
                tvAuditTeacherDescription.visibility = View.GONE
            } else {
                mTeacherEntity?.user_nick_name.whenNotEmpty {
                    val tvAuditTeacherName = requireView().findViewById<TextView>(R.id.tvAuditTeacherName)
                    tvAuditTeacherName.text = it
                    val tvAuditTeacherDescription = requireView().findViewById<TextView>(R.id.tvAuditTeacherDescription)
                    tvAuditTeacherDescription.text = mTeacherEntity?.description ?: ""
                }
            }

        } else {
            // Each front-seat user gets a tile; userID.toInt() throws NumberFormatException for a
            // non-numeric id.
            val frontSeatUser = LiveClassDataManager.getFrontSeatUsers()
            frontSeatUser.forEach { (_, v) ->
                mUserListManager.addLocalOrRemoteAgoraUserVideo(v.userID.toInt(), LiveClassDataManager.getUserNameByUid(v.userID), v.isMy)
            }

            val clLiveClassAudit = requireView().findViewById<ConstraintLayout>(R.id.clLiveClassAudit)
            clLiveClassAudit.beGone()
            mlRearSeatStudent = requireView().findViewById<ConstraintLayout>(R.id.mlRearSeatStudent)
            mlRearSeatStudent.beVisible()
            val rvRearSeatStudent = requireView().findViewById<RecyclerView>(R.id.rvRearSeatStudent)
            rvRearSeatStudent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rvRearSeatStudent.addItemDecoration(CustomDividerItemDecoration(requireContext(), 0))
            rvRearSeatStudent.adapter = rearSeatAdapter
            Handler(Looper.getMainLooper()).post { updateRearSeatStudent() }
        }
    }

    private fun startShare() {
        val mCourseEntity = LiveClassDataManager.mCourseEntity!!

    }


    /**
     * Removes the tiles of users who moved to the rear, then refreshes the rear list. Any
     * exception from that refresh is discarded, so updateStudentVideoSessionEx still runs.
     */
    fun moveToRear(userList: ArrayList<LiveClassUserData>) {
        userList.forEach { data ->
            mUserListManager.removeLocalOrRemoteAgoraUserVideo(data.userID.toInt(), data.isMy)
        }
        try {
            updateRearSeatStudent()
        } catch (e: Exception) {
        }
        mUserListManager.updateStudentVideoSessionEx(true)
    }


    /**
     * Mirror of moveToRear for users brought to the front, but here an exception from
     * updateRearSeatStudent propagates and skips the session refresh.
     */
    fun addToFront(userList: ArrayList<LiveClassUserData>) {
        userList.forEach { data ->
            Logger.d("addToFront ${data.userID}")
            mUserListManager.addLocalOrRemoteAgoraUserVideo(data.userID.toInt(), LiveClassDataManager.getUserNameByUid(data.userID), data.isMy)

        }
        updateRearSeatStudent()
        mUserListManager.updateStudentVideoSessionEx(true)
    }

    /**
     * 主角视图
     */
    private fun createTeacherSurface(width: Int) {
        // The tile is set up with the teacher's id, name and flags first, because
        // registerTeacherView reads mUserID and mIsMyself back from it.
        val teacherRelativeLayout = requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
        teacherRelativeLayout.init(mTeacherLiveUserData.userID.toInt(), mTeacherLiveUserData.userNickName, mTeacherLiveUserData.isTeacher, mTeacherLiveUserData.isMy)
        registerTeacherView()
        mUserListManager.updateTeacherVideoSession(mTeacherLiveUserData)
    }

    /**
     * Configures the tile's video view as an unmirrored I420 byte-buffer sink and gives it to the
     * RTC engine as the teacher's remote renderer in hidden (cropping) mode. If mRtcCommunicator
     * is null, the engine calls are skipped but the flags are still set. Setting
     * mHasSetupRemoteRenderView makes onTeacherStateChanged skip a second registration.
     */
    private fun registerTeacherView() {
        val teacherRelativeLayout = requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
        teacherRelativeLayout.getVideoView().init(null, teacherRelativeLayout.mUserID, teacherRelativeLayout.mIsMyself);
        teacherRelativeLayout.getVideoView().setMirror(false)
        teacherRelativeLayout.getVideoView().setBufferType(MediaIO.BufferType.BYTE_BUFFER)
        teacherRelativeLayout.getVideoView().setPixelFormat(MediaIO.PixelFormat.I420)
        teacherRelativeLayout.mHasSetupRemoteRenderView = true

        mTeacherLiveUserData.render = teacherRelativeLayout.getVideoView()

        LiveClassDataManager.mRtcCommunicator?.setRemoteRenderMode(mTeacherLiveUserData.userID.toInt(), Constants.RENDER_MODE_HIDDEN)
        LiveClassDataManager.mRtcCommunicator?.setRemoteVideoRenderer(mTeacherLiveUserData.userID.toInt(), teacherRelativeLayout.getVideoView() as IVideoSink)
        LiveClassDataManager.mRtcCommunicator?.muteRemoteVideoStream(mTeacherLiveUserData.userID.toInt(), false)
        mTeacherLiveUserData.mHasSetupRemoteRenderView = true
        mTeacherLiveUserData.mRemoteVideoMutedByReceiver = false
    }

    /**
     * Detaches the renderer by passing null and clears the setup flags, so a later rejoin in
     * onTeacherStateChanged registers the view again.
     */
    private fun unregisterTeacherView() {
        Logger.d("unregisterTeacherView")
        requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout).mHasSetupRemoteRenderView = false
        mTeacherLiveUserData.render = null
        LiveClassDataManager.mRtcCommunicator?.setRemoteVideoRenderer(mTeacherLiveUserData.userID.toInt(), null)

        mTeacherLiveUserData.mHasSetupRemoteRenderView = false
        mTeacherLiveUserData.mRemoteVideoMutedByReceiver = false
    }

    override fun onDestroyView() {
        Logger.d("fragment 回收")
        // Runs before super.onDestroyView so that requireView still returns the view when the
        // teacher tile is looked up.
        unregisterTeacherView()
        super.onDestroyView()
    }


    /**
     * Although declared below onViewCreated, this initializer runs at construction, so the adapter
     * exists before onViewCreated uses it.
     */
    private val rearSeatAdapter = RearSeatAdapter(listOf())

    /**
     * 更新休息区同学
     */
    fun updateRearSeatStudent() {
        // Skips work while the fragment is not set up, is being removed, or is detached.
        if (mInitialized && !isDetached && !isRemoving) {
            // Only users with the STUDENT role are listed, and at most the first 50 in map order.
            val rearSeatUsers = LiveClassDataManager.getRearSeatUsers().values.filter { it.role == Role.STUDENT }.take(50)
            rearSeatAdapter.setData(rearSeatUsers)
            val mCourseEntity = LiveClassDataManager.mCourseEntity!!
            val frontSeatSize = LiveClassDataManager.getFrontSeatUsers().size
            // totalPeople is the larger of current_size and the users actually known. With front
            // 3, rear 10 and current_size 20, it is 20 and the header shows 17; with current_size
            // 8, it is 13 and the header shows 10. maxOf keeps the header at no less than 1.
            val totalPeople = if (frontSeatSize + rearSeatUsers.size < mCourseEntity.course_schedule_detail.current_size) {
                mCourseEntity.course_schedule_detail.current_size
            } else {
                frontSeatSize + rearSeatUsers.size
            }
            val rearSeatHeader = requireView().findViewById<TextView>(R.id.tvRearSeatStudent)
            rearSeatHeader.text = "听课区(${maxOf(1, totalPeople - frontSeatSize)}人)"
            // When the rear list is empty, the header is hidden.
            requireView().findViewById<TextView>(R.id.tvRearSeatStudent).beGoneIf(rearSeatUsers.isEmpty())
            // The extra label appears when the course reports more students than are listed, for
            // example 20 > 3 + 10.
            requireView().findViewById<TextView>(R.id.tvRearSearOfficial).beVisibleIf(
                mCourseEntity.course_schedule_detail.current_size > frontSeatSize + rearSeatUsers.size)

        }
    }

    private var mCurVolume = 0


    /**
     * Teacher events always update the teacher tile. Other ids are handled only if they are in the
     * front-seat map, and bystanders ignore them because they have no student tiles.
     */
    fun updateUserState(userID: String) {
        if (!mInitialized || isDetached || isRemoving) {
            return
        }
        if (userID == mTeacherLiveUserData.userID) {
            onTeacherStateChanged()
        } else {
            val student = LiveClassDataManager.getFrontSeatUsers().get(userID)
            if (student != null && role != Role.BYSTANDER) {
                onStudentStateChanged(student)
            }
        }
    }
    private var role: Role = Role.STUDENT
    /**
     * A teacher's volume goes to the teacher tile only while playing() is false; otherwise it
     * falls through to updateStudentVolume like any other uid. The local user is reported under
     * uid 0 and takes totalVolume instead of its own volume entry.
     */
    fun updateUserVolume(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
        // Besides setup and lifecycle, this also drops reports while isSupportVisible is false.
        if (!mInitialized || !isSupportVisible || isRemoving || isDetached) {
            return
        }
        if (speakers == null) {
            return
        }

        if (speakers.isNotEmpty()) {
            for (theSpeaker in speakers) {
                val userIdString = theSpeaker.uid.toString()
                val volume = theSpeaker.volume
                if (userIdString == mTeacherLiveUserData.userID) {
                    if (!mTeacherLiveUserData.playing()) {
                        updateTeacherVolume(volume)
                        continue
                    }
                }
                // uid "0" stands for the local user
                if (role != Role.BYSTANDER) {
                    mUserListManager.updateStudentVolume((if (userIdString == "0") LoginManager.uid else userIdString).toInt(), if (userIdString == "0") totalVolume else volume)
                }
            }
        }
    }

    private fun updateTeacherVolume(volume: Int) {
        requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)?.updateVolume(volume)
    }


    /**
     * An empty action id or "0" means not posting. Example: with "0", the flag is cleared but the
     * tile is still refreshed, because "0" is not empty; with "", only the flag is cleared. A
     * userId of "0" means the logged-in user.
     */
    fun updateUserStateByAnswerQuestion(userId: String, studentPostMaterialActionID: String = "") {
        if (!mInitialized || mActivity.isFinishing) {
            return
        }
        if (role == Role.BYSTANDER) {
            return
        }
        val studentPostingPhoto = studentPostMaterialActionID.isNotEmpty() && studentPostMaterialActionID != "0"
        mUserListManager.updateSingleStudentPostingPhoto((if (userId == "0") LoginManager.uid else userId), studentPostingPhoto)
        val uid = if (userId == "0") LoginManager.uid else userId
        LiveClassDataManager.getFrontSeatUsers()[uid]?.run {
            mInSingleStudentPostingPhoto = studentPostingPhoto
            if (studentPostMaterialActionID.isNotEmpty()) {
                onStudentStateChanged(this)
            }
        }
    }

    fun getStudentView(userID: Int): CSingleUserLayout? {
        return mUserListManager.getStudentView(userID)
    }

    /**
     * With toHere true, an on-stage tile returns to the roll and loses its big-screen state; with
     * false, it is marked on stage and taken out of the roll. The mIsOnStage checks make repeated
     * calls do nothing.
     */
    fun relocateStudentView(toHere: Boolean, userID: Int) {
        getStudentView(userID)?.run {
            if (toHere) {
                if (mIsOnStage) {
                    mIsOnStage = false
                    mIsBigScreen = false
                    mUserListManager.addOffStageStudentViewToRoll(userID)
                }
            } else {
                if (!mIsOnStage) {
                    mIsOnStage = true
                    mUserListManager.removeOnStageStudentViewFromRoll(userID)
                }
            }
        }
    }

    fun getTeacherView(): CSingleUserLayout? {
        return requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
    }

    /**
     * Moving back re-adds the tile to fragment_user_list, removing it first so it is not added
     * twice. It is sized to the placeholder's current size and centred. beInvisible keeps the
     * placeholder's space, so its measured size is still valid, but it is 0 before the first
     * layout. Moving away removes the tile and shows the placeholder in its place.
     */
    fun relocateTeacherView(toHere: Boolean) {
        if (toHere) {
            val teacherLayout = requireView().findViewById<CSingleUserLayout>(R.id.teacherRelativeLayout)
            teacherLayout.layoutParams = RelativeLayout.LayoutParams(
                SCDrawingDefines.singleUserListLayoutWidth,
                SCDrawingDefines.singleUserListLayoutWidth
            )
            teacherLayout.mIsOnStage = false
            val fragmentUserList = requireView().findViewById<RelativeLayout>(R.id.fragment_user_list)
            if (fragmentUserList.indexOfChild(teacherLayout) != -1) {
                fragmentUserList.removeView(teacherLayout)
            }
            fragmentUserList.addView(teacherLayout)
            val teacherOnstageBg = requireView().findViewById<TextView>(R.id.teacherOnstageBg)
            teacherOnstageBg.beInvisible()
            teacherLayout.adjustSize(teacherOnstageBg.width, teacherOnstageBg.height)
            (teacherLayout.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.fragment_user_list).removeView(requireView().findViewById(R.id.teacherRelativeLayout))
            requireView().findViewById<TextView>(R.id.teacherOnstageBg).beVisible()
        }
    }

    /**
     * A student who is in the room without a renderer gets one: a local preview with the chosen
     * camera for the current user, a remote renderer otherwise. A student who left has it torn
     * down. The video session is refreshed in every case.
     */
    private fun onStudentStateChanged(theStudent: LiveClassUserData) {
        if (theStudent.isInRoom() && !theStudent.mHasSetupRemoteRenderView) {
            if (theStudent.isMy) {
                mUserListManager.setupLocalRender(theStudent.userID.toInt(), true, theStudent.useFrontCamera)
            } else {
                mUserListManager.setupRemoteRender(theStudent.userID.toInt(), true)
            }
        }

        if (!theStudent.isInRoom() && theStudent.mHasSetupRemoteRenderView) {
            if (theStudent.isMy) {
                mUserListManager.setupLocalRender(theStudent.userID.toInt(), false)
            } else {
                mUserListManager.setupRemoteRender(theStudent.userID.toInt(), false)
            }
        }
        mUserListManager.updateStudentVideoSessionEx(true)
    }

    /**
     * Same join and leave logic as onStudentStateChanged for the teacher, using
     * registerTeacherView and unregisterTeacherView, then refreshes the teacher session.
     */
    private fun onTeacherStateChanged() {
        if (mTeacherLiveUserData.isInRoom()) {
            if (!mTeacherLiveUserData.mHasSetupRemoteRenderView) {
                registerTeacherView()
            }
        }

        if (!mTeacherLiveUserData.isInRoom()) {
            if (mTeacherLiveUserData.mHasSetupRemoteRenderView) {
                unregisterTeacherView()
            }
        }
        mUserListManager.updateTeacherVideoSession(mTeacherLiveUserData)
    }

    /**
     * Decodes the bytes into a bitmap and sends it to the teacher tile or the student tile. A
     * non-numeric id becomes -1 in the student lookup. Unlike the state updates, this has no
     * mInitialized guard.
     */
    fun dispatchRawData(forUserId: String, rawData: ByteArray) {
        val bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.size)
        when {
            forUserId == mTeacherLiveUserData.userID -> {
                getTeacherView()?.updateUserHeadImage(bitmap)
            }
            else -> {
                getStudentView(forUserId.myToInt(-1))?.updateUserHeadImage(bitmap)
            }
        }
    }

    /**
     * Same routing as dispatchRawData for an already decoded bitmap.
     */
    fun dispatchUserBitmap(uid: String, bitmap: Bitmap) {
        when {
            uid == mTeacherLiveUserData.userID -> {
                getTeacherView()?.updateUserHeadImage(bitmap)
            }
            else -> {
                getStudentView(uid.myToInt(-1))?.updateUserHeadImage(bitmap)
            }
        }
    }


}
