/*
 * Shows each student in a RecyclerView by inflating one item layout per row and writing the user's
 * nickname into its name TextView. Rows whose data is not LiveClassUserData are left unbound.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.common.core.base.BaseAdapter

/**
 *description :学生头像适配器
 */
class RearSeatAdapter(list: List<Any>) : BaseAdapter(list, StudentApplication.appContext) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder = RearSeatStudentViewHolder(
        LayoutInflater.from(context).inflate(R.layout.base_view_live_class_rear_item_of_user_list, parent, false)
    )


    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        // Both checks guard the cast. A holder from another view type, or an item that is not
        // LiveClassUserData, is skipped, so that row keeps whatever it showed before.
        if (holder is RearSeatStudentViewHolder && itemData is LiveClassUserData) {
            holder.setData(itemData)
        }
    }

    inner class RearSeatStudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Found once when the holder is built and reused on every rebind.
         */
        private val name: TextView = rootView.findViewById(com.jinshi.student.R.id.mUserNameTextView)

        fun setData(data: LiveClassUserData) {

            //加个文字
            name.text=  data.userNickName
        }
    }
}
