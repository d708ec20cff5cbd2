/*
 * Shows the side panel of a live class: a square teacher avatar above either a list of class
 * members or, for bystanders, a summary card with head counts and the teacher's description.
 * newInstance packs the panel width and the role into the fragment arguments, and onViewCreated
 * reads them back before initView sizes the views and fills them from the course data held in
 * LiveClassDataManager. The course entity must be loaded before the view is created. After that,
 * the host can push a camera frame into the user's own avatar with dispatchUserBitmap, or reset
 * that avatar with changeUserVideo.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.data.defaultAvatar
import com.dalvator.agencystudent.features.liveclass.views.CustomDividerItemDecoration
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseFragment
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.whenNotEmpty
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger

import kotlin.random.Random

class LiveClassRTMPUserListFragment: BaseFragment() {
    companion object{
        private const val KEY_LEFT_WIDTH = "LEFT_WIDTH"
        private const val KEY_AUDIT_FLAG = "AUDIT_FLAG"

        /**
         * The role is stored by its ordinal, so onViewCreated must turn it back through
         * Role.reverse; the fragment has to be built here, or the non-null assertion on arguments
         * fails.
         */
        fun newInstance(leftWidth: Int, role: Role) =
            LiveClassRTMPUserListFragment().apply {
                val args = Bundle().apply {
                    putInt(KEY_LEFT_WIDTH, leftWidth)
                    putInt(KEY_AUDIT_FLAG, role.ordinal)

                }
                arguments = args
            }
    }

    override fun layoutId() = R.layout.fragment_live_class_rtmp_user_list

    private var mTeacherLiveUserData: LiveClassUserData? = null
    private var mRole = Role.STUDENT

    /**
     * The adapter starts with an empty list; initView hands it the real members later, and only
     * for non-bystander roles.
     */
    private val userListAdapter = LiveClassRTMPUserListAdapter(emptyList())
    /**
     * This 100dp width is only a fallback; onViewCreated overwrites it with the passed width,
     * which becomes 0 if the key is absent.
     */
    private var mWidth = DisplayUtils.dp2px(StudentApplication.appContext,100f)
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mRole and mWidth must be set before initView runs, because initView sizes the avatar and
        // panel with mWidth and chooses its branch by mRole.
        mRole = Role.reverse(arguments?.getInt(KEY_AUDIT_FLAG)!!)
        mWidth = arguments?.getInt(KEY_LEFT_WIDTH,0)!!
        userListAdapter.setItemWidth(mWidth)
        initView()

        val allowBystander = LiveClassDataManager.isAllowBystander
        // The share button only appears when the course allows bystanders.
        val ll = requireView().findViewById<LinearLayout>(R.id.btnLiveClassAuditShare)
        ll.beVisibleIf(allowBystander)
        ll.setNoDoubleClickCallback {
            startShare()
        }
        val relativeLayout = requireView().findViewById<ImageView>(R.id.teacherRelativeLayout)
        // Clicks on the teacher avatar are consumed without any action
        relativeLayout.setNoDoubleClickCallback {

        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(){

        // The teacher avatar is a square with both sides equal to the panel width.
        val teacherRelativeLayout = requireView().findViewById<ImageView>(R.id.teacherRelativeLayout)
        teacherRelativeLayout.beVisible()
        teacherRelativeLayout.adjustSize(mWidth, mWidth)

        val llUserListLayout = requireView().findViewById<RelativeLayout>(R.id.fragment_user_list)
        llUserListLayout.adjustWidth(mWidth)

        // This assertion throws if LiveClassDataManager has no course yet, so the course must be
        // loaded before this fragment shows its view.
        val courseData = LiveClassDataManager.mCourseEntity!!
        courseData.course_schedule_detail?.let {
            it.lecture_teacher?.let { teacher ->
                val path = teacher.image_file_addr
                teacherRelativeLayout.loadFromUrl(path)
                mTeacherLiveUserData = LiveClassUserData.newInstance(
                    userID = teacher.user_id,
                    nickName = teacher.user_nick_name,
                    userIconImageUrl = defaultAvatar[Random.nextInt(0,9)],
                    fInFrontSeat = true
                )


            }
        }

        // Bystanders see the head-count card instead of the member list, and the list is hidden.
        if(mRole == Role.BYSTANDER){
            val clAuditLayout = requireView().findViewById<ConstraintLayout>(R.id.clLiveClassAudit)
            clAuditLayout.beVisible()
            val userListRecycleView = requireView().findViewById<RecyclerView>(R.id.userListRecycleView)
            userListRecycleView.beGone()
            val courseData = LiveClassDataManager.mCourseEntity!!
            val teacherInfo = LiveClassDataManager.teacherInfo
            // The asserted counts throw if the schedule detail or any count is null.
            Logger.d("旁听角色展示数据 正式：${courseData.course_schedule_detail?.current_size!!}人 旁听：${courseData.course_schedule_detail?.bystander_entered!!}人")
            Logger.d("教师信息 $teacherInfo")
            requireView().findViewById<TextView>(R.id.tvStudentNum).text = "${courseData.course_schedule_detail?.current_size!!}人"
            requireView().findViewById<TextView>(R.id.tvAuditNum).text = "${courseData.course_schedule_detail?.bystander_size!!}人"
            // An empty description hides both the name and the description, even when a nickname
            // is known.
            if(teacherInfo?.description.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.tvAuditTeacherName).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvAuditTeacherDescription).visibility = View.GONE
            }else{
                // Both texts are set only inside the whenNotEmpty block for the nickname, so an
                // empty nickname leaves the layout's own text in place.
                teacherInfo?.user_nick_name.whenNotEmpty { name->
                    requireView().findViewById<TextView>(R.id.tvAuditTeacherName).text = name
                    requireView().findViewById<TextView>(R.id.tvAuditTeacherDescription).text = teacherInfo?.description
                }
            }
        }
        else {
            val courseData = LiveClassDataManager.mCourseEntity!!
            val clAuditLayout = requireView().findViewById<ConstraintLayout>(R.id.clLiveClassAudit)
            clAuditLayout.beGone()
            val userListRecycleView = requireView().findViewById<RecyclerView>(R.id.userListRecycleView)
            userListRecycleView.beVisible()
            userListRecycleView.run {
                layoutManager = LinearLayoutManager(this@LiveClassRTMPUserListFragment.context, RecyclerView.VERTICAL, false)
                addItemDecoration(CustomDividerItemDecoration(requireContext(), 0))
                adapter = userListAdapter
            }
            val students = mutableListOf<LiveClassUserData>()

            // The user's own entry goes first, so it sits at adapter position 0, the row that
            // dispatchUserBitmap and changeUserVideo touch.
            LiveClassDataManager.getMyUserData()?.let {
                students.add(it)
            }

            courseData.course_schedule_detail?.let {
                it.participants?.let { parts ->
                    for (participant in parts) {
                        // The list is capped at 50 entries, the user's own entry included, and the
                        // check runs before each add. For example, with the user's own entry and
                        // 60 participants, adding stops once the list holds 50. Participants with
                        // the logged-in uid are skipped because the user's own entry was already
                        // added.
                        if (participant.user_brief_info != null && students.size < 50 && participant.user_brief_info!!.user_id != LoginManager.uid) {
                            val name = participant.user_brief_info!!.user_nick_name
                            val hashId = participant.user_brief_info!!.user_id
                            // Participants with a null or empty id get no row.
                            if (!hashId.isNullOrEmpty()) {
                                val userIcon = defaultAvatar[Random.nextInt(0,9)]
                                students.add(LiveClassUserData.newInstance(hashId, name, userIcon, fInFrontSeat = true))
                            }
                        }
                    }
                }
            }

            // A read-only copy is passed, so later changes to the local list do not reach the
            // adapter.
            userListAdapter.setData(students.toList())
        }
    }

    private fun startShare() {
        LiveClassDataManager.mCourseEntity!!
    }

    override fun onDestroyView() {
        Logger.d("fragment 回收")
        super.onDestroyView()
    }

    fun dispatchUserBitmap(uid: String, bitmap:Bitmap){
        // Frames arriving while the fragment is not resumed are dropped, which also keeps
        // requireView from being reached without a view.
        if(!this.isResumed) return
        // Only the first attached child is checked, and its head image is changed only when its
        // tag equals the logged-in uid. If the list has scrolled so that the user's own row is not
        // first, nothing is drawn.
        if(requireView().findViewById<RecyclerView>(R.id.userListRecycleView).childCount > 0)
        {
            requireView().findViewById<RecyclerView>(R.id.userListRecycleView).getChildAt(0)?.run {
                this.findViewById<ImageView>(R.id.userHeadIV)?.let { iv ->
                    if(iv.tag == LoginManager.uid){
                        iv.setImageBitmap(bitmap)
                    }
                }

            }
        }
    }

    /**
     * Only a video-off event does anything: the user's own avatar returns to the default drawable.
     * Turning video on waits for frames through dispatchUserBitmap.
     */
    fun changeUserVideo(videoOpen: Boolean){
        if(!videoOpen){
            if(requireView().findViewById<RecyclerView>(R.id.userListRecycleView).childCount > 0)
            {
                requireView().findViewById<RecyclerView>(R.id.userListRecycleView).getChildAt(0)?.run {

                    // The same first-child and tag test as in dispatchUserBitmap keeps this reset
                    // to the user's own row.
                    this.findViewById<ImageView>(R.id.userHeadIV)?.let { iv ->
                        if(iv.tag == LoginManager.uid){
                            iv.setImageResource(R.drawable.live_class_avatar_default)
                        }
                    }
                }
            }
        }
    }
}
