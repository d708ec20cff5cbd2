/*
 * Binds course schedule entries to numbered rows of a RecyclerView. Every row is inflated from one
 * layout into a CourseViewHolder, and only ScheduleItemEntity data is bound. The holder sets the
 * course text, a status button styled by whether the course is finished, and a two-digit index.
 */
package com.dalvator.agencystudent.features.mine.course

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.common.core.base.BaseAdapter

class MineCourseListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {
    /**
     * Ignores viewType and isItem, so every row uses the same layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.mine_course_item_of_list, parent, false)

        return CourseViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)

        if(holder is CourseViewHolder) {
            if(data is ScheduleItemEntity) {
                holder.setData(position,data)
            }
        }
    }

    inner class CourseViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val numTV = rootView.findViewById<TextView>(R.id.numTV)
        private val courseName = rootView.findViewById<TextView>(R.id.course_name)
        private val courseStartTime = rootView.findViewById<TextView>(R.id.course_start_time)
        private val moreBtn = rootView.findViewById<TextView>(R.id.btn_more_and_more)
        /**
         * The original text colors are kept so that a recycled holder can restore them after being
         * tinted white.
         */
        private val moreBtnDefaultColors = moreBtn.textColors

        fun getRootView(): View {
            return rootView
        }

        fun setData(position: Int, data: ScheduleItemEntity) {
            courseName.text = data.course_content
            courseStartTime.text = data.state_info

            if(data.isFinishCourse()) {
                moreBtn.text = "已学完"
                moreBtn.isSelected = false
                moreBtn.setTextColor(moreBtnDefaultColors)
            } else {
                moreBtn.isSelected = true
                moreBtn.text = "未开始"
                moreBtn.setTextColor(Color.WHITE)
            }

            // Positions are zero-based, so position 0 shows "01" and position 9 shows "10".
            val n = position + 1
            if (n < 10) {
                numTV.text = "0" + n
            } else {
                numTV.text = "$n"
            }
        }
    }
}
