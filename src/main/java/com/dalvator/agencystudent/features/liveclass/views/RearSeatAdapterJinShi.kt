/*
 * Lists students like the other rear-seat adapter but with its own item layout. Each bind gives
 * the row a size taken from SCDrawingDefines, writes the nickname and disables three icons.
 * Binding only happens when the holder is this adapter's type and the row's data is
 * LiveClassUserData.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.renrezo.android.ktx.core.view.modifySize

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.common.core.base.BaseAdapter

/**
 *description :学生头像适配器
 */
class RearSeatAdapterJinShi(list: List<Any>) : BaseAdapter(list, StudentApplication.appContext) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder = RearSeatStudentViewHolder(
        LayoutInflater.from(context).inflate(R.layout.jin_view_live_class_rear_item_of_user_list, parent, false)
    )


    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        if (holder is RearSeatStudentViewHolder && itemData is LiveClassUserData) {
            holder.setData(itemData)
        }
    }

    inner class RearSeatStudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val name: TextView = rootView.findViewById(com.jinshi.student.R.id.mUserNameTextView)
        /**
         * All four views are found once when the holder is created, so setData only sets values.
         */
        private val bottomAudioIV: ImageView = rootView.findViewById(com.jinshi.student.R.id.bottomAudioIV)
        private val bottomVideoIV: ImageView = rootView.findViewById(com.jinshi.student.R.id.bottomVideoIV)
        private val bottomAttendIV: ImageView = rootView.findViewById(com.jinshi.student.R.id.bottomAttendIV)

        fun setData(data: LiveClassUserData) {
            // Read on every bind rather than cached, so a changed value reaches rows as they
            // rebind. The same value is passed for both size arguments.
            val size = SCDrawingDefines.singleUserListLayoutWidth
            rootView.modifySize(size, size)
            //加个文字
            name.text=  data.userNickName
            // Set to false on every bind, so a recycled row never carries over an earlier state.
            bottomAudioIV.isEnabled = false
            bottomVideoIV.isEnabled = false
            bottomAttendIV.isEnabled = false

        }
    }
}
