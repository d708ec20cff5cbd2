/*
 * Renders a live-class private chat between the student and the teacher as one line of colored
 * text per ActionMessage. getItemViewTypes sends itemType 4 to the student's own layout and every
 * other itemType, or any non-ActionMessage entry, to the teacher layout. onCreateVH inflates the
 * matching holder, and unknown types also get the teacher holder. Both holders build the same
 * "name(HH:mm:ss)：message" string and color the name-and-time prefix and the body separately,
 * differing only in the fixed label and layout. onBindVH fills the holder and attaches a click
 * that reports the row position.
 */
package com.dalvator.agencystudent.features.liveclass.panels.chat

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch

import org.joda.time.DateTime

class LiveClassPrivateChatAdapter(items: List<Any>) :
        BaseAdapter(items, StudentApplication.appContext) {

    companion object {
        const val VIEW_TYPE_TEACHER_MSG = 0
        const val VIEW_TYPE_MY_MSG = 1
    }

    /**
     * The fixed label is used both in the text and in the span offsets, so a label of another
     * length stays correctly colored only because both offsets are derived from name.length.
     */
    inner class TeacherListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val message: TextView = rootView.findViewById(com.jinshi.student.R.id.messageTextView)
        val name = "老师"
        fun setData(data: ActionMessage) {
            // The time is formatted as HH:mm:ss, so it is always 8 characters wide, which the span
            // offsets below rely on.
            val sbText = SpannableString("${name}(${DateTime(data.scTm).toString("HH:mm:ss")})：${data.scMsg}")

            // The first span ends at name.length + 10, covering the name, "(", the 8-character
            // time and ")". For 老师 that is 0 until 12, i.e. "老师(12:34:56)", so the "：" at index 12
            // falls outside both spans.
            sbText.setSpan(ForegroundColorSpan(context.getColorExt(R.color.btn_gray_press)), 0, name.length + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE) // 设置颜色
            // The body span starts at name.length + 11, just after the full-width colon, and runs
            // to the end. Here the label is fixed to 老师, so the 我 comparison is always false.
            sbText.setSpan(ForegroundColorSpan(switch("我" == name,
                context.getColorExt(R.color.main_color),
                Color.BLACK
            )), name.length + 11, sbText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 设置颜色

            message.text = sbText
        }
    }

    /**
     * Same text building as the teacher holder, but labelled 我, so the comparison in the body span
     * is always true here.
     */
    inner class PublicChatListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val message: TextView = rootView.findViewById(com.jinshi.student.R.id.messageTextView)
        val name = "我"
        fun setData(data: ActionMessage) {
            val sbText = SpannableString("${name}(${DateTime(data.scTm).toString("HH:mm:ss")})：${data.scMsg}")

            // With the one-character label the offsets shift: 0 until 11 covers "我(12:34:56)", the
            // colon sits at 11, and the body span starts at 12.
            sbText.setSpan(ForegroundColorSpan(context.getColorExt(R.color.btn_gray_press)), 0, name.length + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE) // 设置颜色
            sbText.setSpan(ForegroundColorSpan(switch("我" == name,
                context.getColorExt(R.color.main_color),
                Color.BLACK
            )), name.length + 11, sbText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 设置颜色

            message.text = sbText
        }
    }

    // 返回值区分ViewHolder的类型，对应onCreateVH()的viewType
    override fun getItemViewTypes(position: Int): Int {

        // A null list or a non-ActionMessage item skips the when and falls back to the teacher
        // layout.
        val action = list?.get(position)
        if (action is ActionMessage) {
            // itemType 1, 2, 3 and any value other than 4 all resolve to the teacher layout; only
            // 4 marks the student's own message.
            return when (action.itemType) {
                1 -> {
                    VIEW_TYPE_TEACHER_MSG
                }
                2 -> {
                    VIEW_TYPE_TEACHER_MSG
                }
                3 -> {
                    VIEW_TYPE_TEACHER_MSG
                }
                4 -> {
                    VIEW_TYPE_MY_MSG
                }
                else -> {
                    VIEW_TYPE_TEACHER_MSG
                }
            }
        } else
            return VIEW_TYPE_TEACHER_MSG

    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TEACHER_MSG -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.live_class_item_of_chat_teacher_list, parent, false)
                TeacherListViewHolder(view)

            }
            VIEW_TYPE_MY_MSG -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.live_class_item_of_chat_discuss_open_list, parent, false)
                PublicChatListViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.live_class_item_of_chat_teacher_list, parent, false)
                TeacherListViewHolder(view)
            }
        }
    }

    /**
     * Both holder types bind the same way: only ActionMessage items are filled and made clickable,
     * and the click reports the position given to this bind; a null mItemClickHandler makes the
     * click a no-op.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemData(position)
        // 根据不同的holder进行对应的数据绑定
        when (holder) {
            is TeacherListViewHolder -> {
                if (item is ActionMessage) {
                    holder.setData(item)
                    holder.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(position)
                    }
                }
            }
            is PublicChatListViewHolder -> {
                if (item is ActionMessage) {
                    holder.setData(item)
                    holder.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(position)
                    }
                }
            }
        }
    }

}
