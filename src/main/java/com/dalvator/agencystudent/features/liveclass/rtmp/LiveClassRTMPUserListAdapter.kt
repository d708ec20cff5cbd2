/*
 * Shows live-class users in a RecyclerView as square tiles with an avatar and a nickname.
 * onCreateVH inflates the same layout for every view type. onBindVH passes LiveClassUserData items
 * to UserHeadViewHolder, and setData sizes each tile from the adapter's shared width before
 * filling it.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.utils.DisplayUtils

class LiveClassRTMPUserListAdapter(list: List<Any>) :
        BaseAdapter(list, StudentApplication.appContext) {

    /**
     * The default tile edge is 100dp converted to pixels. setItemWidth changes it only for tiles
     * bound afterwards, because the width is applied in setData.
     */
    private var mItemWidth =
            DisplayUtils.dp2px(StudentApplication.appContext, 100F)

    fun setItemWidth(itemWidth: Int) {
        this.mItemWidth = itemWidth
    }


    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean) : RecyclerView.ViewHolder{
        val view = LayoutInflater.from(context)
                .inflate(R.layout.live_class_rtmp_item_of_student_user_list, parent, false)
        return UserHeadViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, pos: Int) {
        val item: Any? = getItemData(pos)
        // If the holder or the item has another type, nothing is bound and the view keeps whatever
        // it showed before.
        if (holder is UserHeadViewHolder && item is LiveClassUserData) {
            holder.setData(item)
        }
    }

    inner class UserHeadViewHolder constructor(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val rootLayout: View = rootView.findViewById(com.jinshi.student.R.id.rootLayout)
        private val name: TextView = rootView.findViewById(R.id.tvItemRearSeatStudentName)
        private val userImageView: ImageView = rootView.findViewById(R.id.userHeadIV)

        fun setData(item: LiveClassUserData) {
            // The same value is used for width and height, so tiles are square. With the default,
            // each tile is a 100dp square.
            rootLayout.adjustSize(mItemWidth, mItemWidth)

            this.userImageView.tag = item.userID
            this.userImageView.setImageResource(item.userIconImageUrl)
            this.name.text = item.userNickName
        }
    }
}
