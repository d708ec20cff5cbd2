/*
 * Shows a list of scheduled courses in a RecyclerView, giving each entry one of three row layouts
 * or a fallback. getItemViewTypes picks a view type from the entry's class, or from a schedule
 * item's own itemType. onCreateVH inflates the matching layout and holder, and onBindVH casts the
 * entry back to the class that holder expects. Course rows set their status display from
 * course_schedule_status and send taps to courseProvider, through handleIntoClass or
 * handlePlayback, with the bound position and item. The type mapping and the holder choice must
 * stay in step, because onBindVH casts without checking.
 */
package com.dalvator.agencystudent.features.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleEmptyBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.core.config.AdapterItemUnKnowViewHolder
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.setBackgroundTint
import com.dalvator.common.extensions.setNoDoubleClickCallback

/**
 * courseProvider is reached only by the two course holders, which is why they are inner classes
 * while NoCourseViewHolder is a plain nested class.
 */
class CourseListNewAdapter(
    items: List<MultiItemEntity>,
    val courseProvider: CourseProvider,
    context: Context
) : BaseAdapter(items, context) {

    /**
     * A schedule item brings its own itemType, so one with itemType 12 gets the new layout and one
     * with 13 gets the style-2 layout. An empty bean maps to 4, and any other entry maps to 10010,
     * which has no case in onCreateVH and so falls to its unknown-item branch.
     */
    override fun getItemViewTypes(position: Int): Int {
        val itemData = getItemData(position)
        val itemViewType = if (itemData is ScheduleItemEntity) {
            //ScheduleItemEntity
            itemData.itemType
        } else if (itemData is CourseScheduleEmptyBean) {
            //CourseScheduleEmptyBean -> 空课提示
            4
        } else {
            //未知类型
            10010
        }
        return itemViewType
    }

    /**
     * Each listed viewType maps to exactly one layout and holder class. Any other value, including
     * 10010 or an unexpected itemType, inflates view_adapter_item_unknow with
     * AdapterItemUnKnowViewHolder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            4 -> {
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params and leaves adding the view to RecyclerView.
                val noDataView = LayoutInflater.from(context).inflate(R.layout.item_scheduled_course_empty, parent, false)
                NoCourseViewHolder(noDataView)
            }
            12 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_scheduled_course_new, parent, false)
                CourseItemViewHolder(itemView)
            }
            13 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.base_main_item_scheduled_course, parent, false)
                CourseItemStyle2ViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_adapter_item_unknow, parent, false)
                AdapterItemUnKnowViewHolder(itemView)
            }
        }
    }

    /**
     * Dispatches on the holder's class. Each cast relies on getItemViewTypes having given this
     * position a view type whose holder matches the entry's class. Unknown-item holders match no
     * branch and are not bound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoCourseViewHolder) {
            holder.setViewData(getItemData(position) as CourseScheduleEmptyBean)
        } else if (holder is CourseItemViewHolder) {
            holder.setViewData(getItemData(position) as ScheduleItemEntity, position)
        } else if (holder is CourseItemStyle2ViewHolder) {
            holder.setViewData(getItemData(position) as ScheduleItemEntity, position)
        }
    }

    class NoCourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(item: CourseScheduleEmptyBean) {
            // When the tip is null or empty, the tip view is not touched, so whatever text it
            // already shows stays.
            if (!item.emptyTipString.isNullOrEmpty()) {
                val tipTextView = rootView.findViewById<TextView>(R.id.tipTextView)
                tipTextView.text = item.emptyTipString
            }
        }
    }

    /**
     * Looks up its views once, when the holder is created, and reuses them on every bind. Some ids
     * come from com.jinshi.student.R and the rest from this module's R, and all of them are looked
     * up in item_scheduled_course_new.
     */
    inner class CourseItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val courseGradeTV: TextView = rootView.findViewById(com.jinshi.student.R.id.courseGradeTV)
        private val courseTimeTV: TextView = rootView.findViewById(com.jinshi.student.R.id.courseTimeTV)
        private val courseName: TextView = rootView.findViewById(com.jinshi.student.R.id.courseNameTextView)
        private val intoRoomBtn: TextView = rootView.findViewById(R.id.intoClassTextView)
        private val playBackImageView: TextView = rootView.findViewById(com.jinshi.student.R.id.playBackImageView)
        private val courseNoStartTextView: TextView = rootView.findViewById(R.id.courseNoStartTextView)
        private val courseFinishTextView: TextView = rootView.findViewById(R.id.courseFinishTextView)
        private val teacherNameTV = rootView.findViewById<TextView>(com.jinshi.student.R.id.teacherNameTextView)
        private val addressTextView = rootView.findViewById<TextView>(R.id.addressTextView)


        /**
         * The tap callbacks set here capture the position and data of this bind, so a tap reports
         * the values from the latest bind of this holder.
         */
        fun setViewData(data: ScheduleItemEntity, position: Int) {
            courseTimeTV.text = data.getCourseTimeText()
            courseName.text = data.course_content
            teacherNameTV.text = data.getTeacherName()
            // With no subject the grade tag is hidden. Otherwise it shows the subject and is
            // tinted over base_main_course_grade_tag with the item's grade colour.
            if (data.subject.isNullOrEmpty()) {
                courseGradeTV.beGone()
            } else {
                courseGradeTV.beVisible()
                courseGradeTV.text = data.subject
               courseGradeTV.setBackgroundTint(R.drawable.base_main_course_grade_tag,data.getGradeTagColor())
            }

            // Status codes are compared as strings: "1" is not started, "2" and "3" are live, and
            // "4", "5", "6", "16" and "20" are finished.
            when (data.course_schedule_status) {
                "1" -> {

                    //未开始
                    courseNoStartTextView.beVisible()
                    // In each listed status exactly one of the four status views stays visible:
                    // the not-started label, the enter button, the playback icon or the finished
                    // label.
                    intoRoomBtn.beGone()
                    playBackImageView.beGone()
                    courseFinishTextView.beGone()

                    rootView.setNoDoubleClickCallback {
                        courseProvider.handleIntoClass(position, data)
                    }
                }
                "2", "3" -> {
                    //直播中
                    courseNoStartTextView.beGone()
                    intoRoomBtn.beVisible()
                    playBackImageView.beGone()
                    courseFinishTextView.beGone()


                    rootView.setNoDoubleClickCallback {
                        courseProvider.handleIntoClass(position, data)
                    }
                }
                "4", "5", "6",
                "16", "20" -> {
                    //已结束
                    courseNoStartTextView.beGone()
                    intoRoomBtn.beGone()
                    // Playback availability only chooses between the playback icon and the
                    // finished label. For example, status "16" without playback shows the finished
                    // label, yet a tap still goes to handlePlayback.
                    if (data.isPlaybackAvailable()) {
                        //已结束有回放模式
                        playBackImageView.beVisible()
                        courseFinishTextView.beGone()

                    } else {
                        //已结束没有回放模式
                        playBackImageView.beGone()
                        courseFinishTextView.beVisible()
                    }

                    // Every finished status routes to handlePlayback, so the provider must handle
                    // items that have no playback.
                    rootView.setNoDoubleClickCallback {
                        courseProvider.handlePlayback(position, data)
                    }

                }
                else -> {
                    //其他状态不可跳转
                    rootView.setNoDoubleClickCallback { }
                }
            }
        }
    }

    /**
     * Calls findViewById on every bind instead of caching views, and works on
     * base_main_item_scheduled_course. It shows the status as an image, not as separate labels.
     */
    inner class CourseItemStyle2ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(item: ScheduleItemEntity, position: Int) {

            if (item.subject.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.courseGradeTV).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.courseGradeTV).beVisible()
                rootView.findViewById<TextView>(R.id.courseGradeTV).text = item.subject
                // The grade tag uses the same subject rule as the other holder but tints over
                // base_schedule_item_tag instead.
                rootView.findViewById<TextView>(R.id.courseGradeTV).setBackgroundTint(R.drawable.base_schedule_item_tag, item.getGradeTagColor())
            }

            rootView.findViewById<TextView>(R.id.courseNameTextView).text = item.course_content
            // The time line here shows state_info, while the other holder shows getCourseTimeText.
            rootView.findViewById<TextView>(R.id.courseTimeTV).text = item.state_info
            rootView.findViewById<ImageView>(R.id.teacherAvatarIV).loadUserCircleIcon(item.getTeacherImageUrl(), 100f)
            rootView.findViewById<TextView>(R.id.teacherNameTextView).text = item.getTeacherName()
            // An unlisted status clears the state image, hides the playback icon and sets a click
            // callback that does nothing.
            when (item.course_schedule_status) {
                "1" -> {
                    //未开始
                    rootView.findViewById<ImageView>(R.id.courseStateImageView).setImageResource(R.drawable.base_course_status_nostart)
                    rootView.setNoDoubleClickCallback {
                        courseProvider.handleIntoClass(position, item)
                    }
                    // Live and not-started rows both hide the playback icon, so an icon left from
                    // an earlier finished row does not remain.
                    rootView.findViewById<ImageView>(R.id.playBackImageView).beGone()
                }
                "2", "3" -> {
                    //直播中
                    rootView.findViewById<ImageView>(R.id.courseStateImageView).setImageResource(R.drawable.base_course_status_start)
                    rootView.setNoDoubleClickCallback {
                        courseProvider.handleIntoClass(position, item)
                    }
                    rootView.findViewById<ImageView>(R.id.playBackImageView).beGone()
                }
                "4", "5", "6",
                "16", "20" -> {
                    //已结束
                    if (item.isPlaybackAvailable()) {
                        //已结束有回放模式
                        rootView.findViewById<ImageView>(R.id.playBackImageView).beVisible()
                    } else {
                        //已结束没有回放模式
                        rootView.findViewById<ImageView>(R.id.playBackImageView).beGone()
                    }

                    // The finished image is set whether or not playback is available, and the tap
                    // goes to handlePlayback in both cases.
                    rootView.findViewById<ImageView>(R.id.courseStateImageView).setImageResource(R.drawable.base_course_status_finish)
                    rootView.setNoDoubleClickCallback {
                        courseProvider.handlePlayback(position, item)
                    }
                }
                else -> {
                    //其他状态不可跳转
                    rootView.findViewById<ImageView>(R.id.courseStateImageView).setImageDrawable(null)
                    rootView.findViewById<ImageView>(R.id.playBackImageView).beGone()
                    rootView.setNoDoubleClickCallback { }
                }
            }
        }
    }

}
