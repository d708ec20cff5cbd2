/*
 * Binds homework entries to rows of a live-class list. onCreateVH inflates one row layout into a
 * HomeWorkViewHolder, and onBindVH takes the item for a position from the base adapter. When that
 * item is a HomeworkItem, setData fills the review text from judge and loads the image from url.
 * Rows holding any other type are left unbound.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl

class LiveClassHomeworkListAdapter(private val items: List<Any>) :
    BaseAdapter(items, StudentApplication.appContext) {
    inner class HomeWorkViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val imageView: ImageView = rootView.findViewById(R.id.imageView)
        private val evaluateContentTv = rootView.findViewById<TextView>(R.id.evaluateContentTv)

        fun setData(data: HomeworkItem) {
            // A judge of 0 or 1 each picks its own fixed review message. Any other value, such as
            // 2, yields an empty string, so a recycled row does not keep the previous row's text.
            val value = when (data.judge) {
                0 -> "老师批阅，再加把劲！"
                1 -> "老师批阅，特别棒！"
                else -> ""
            }
            evaluateContentTv.text = value
            imageView.loadFromUrl(data.url)

        }
    }


    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.live_class_item_of_homework_list, parent, false)
        return HomeWorkViewHolder(view)
    }


    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        // Both checks are needed because items is typed List<Any>. A non-HomeworkItem entry or a
        // foreign holder type leaves the row showing whatever it held before.
        if (holder is HomeWorkViewHolder && data is HomeworkItem) {
            holder.setData(data)
        }
    }

}
