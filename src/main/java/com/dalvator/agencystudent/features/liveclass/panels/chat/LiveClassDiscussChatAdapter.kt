/*
 * Shows a live-class discussion chat list in a RecyclerView through the BaseAdapter hooks.
 * getItemViewTypes maps each DiscussMsg with itemType 1 to the close type, and everything else,
 * including a non-DiscussMsg entry, to the open type. onCreateVH inflates the matching holder for
 * that type. onBindVH then fills only open rows: it picks the left or right name and message views
 * by role and wires a click that reports the row position.
 */
package com.dalvator.agencystudent.features.liveclass.panels.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.DiscussMsg
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback

class LiveClassDiscussChatAdapter (private val items: List<Any>) :
        BaseAdapter(items, StudentApplication.appContext) {

    /**
     * These are the only values getItemViewTypes returns, and onCreateVH switches on them; any
     * other viewType also gets the open layout.
     */
    companion object {
        const val VIEW_TYPE_OPEN = 0
        const val VIEW_TYPE_CLOSE = 1
    }


    // role为1时使用右侧（reverse）的控件显示，否则使用左侧控件
    inner class OpenViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val nameTV: TextView = rootView.findViewById(R.id.nameTV)

        private val msgContentTV: TextView = rootView.findViewById(R.id.msgContentTV)

        private val reverseNameTV: TextView = rootView.findViewById(R.id.reverseNameTV)

        private val reverseMsgContentTV: TextView = rootView.findViewById(R.id.reverseMsgContentTV)

        /**
         * Every call sets the visibility of all four views, not only the side in use, because a
         * recycled holder may still show the other side from its previous row; e.g. a role 1 row
         * bound after a role 0 row hides nameTV and msgContentTV before filling the reverse pair.
         */
        fun setData(data: DiscussMsg) {
            if (data.role == 1) {
                nameTV.beGone()
                msgContentTV.beGone()
                reverseNameTV.beVisible()
                reverseMsgContentTV.beVisible()
                reverseNameTV.text = data.name
                reverseMsgContentTV.text = data.msg
            } else {
                nameTV.beVisible()
                msgContentTV.beVisible()
                reverseNameTV.beGone()
                reverseMsgContentTV.beGone()
                nameTV.text = data.name
                msgContentTV.text = data.msg
            }

        }
    }

    /**
     * Close rows carry no bound data: onBindVH has no branch for this holder, so the inflated
     * layout is shown as is.
     */
    inner class CloseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    }

    // 返回值区分ViewHolder的类型，对应onCreateVH()的viewType
    override fun getItemViewTypes(position: Int): Int {

        // list may be null; a null list or a non-DiscussMsg item falls through to the open layout.
        val pos = list?.get(position)
        return if (pos is DiscussMsg) {
            // Only itemType 1 selects the close layout; 0, 2 or any other value stays open.
            when (pos.itemType) {
                1 -> {
                    VIEW_TYPE_CLOSE
                }
                else -> {
                    VIEW_TYPE_OPEN
                }
            }
        }else
            VIEW_TYPE_OPEN

    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_OPEN -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.base_live_class_item_of_chat_discuss_open, parent, false)
                OpenViewHolder(view)

            }
            VIEW_TYPE_CLOSE -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.live_class_item_of_chat_discuss_close, parent, false)
                CloseViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.base_live_class_item_of_chat_discuss_open, parent, false)
                OpenViewHolder(view)
            }
        }
    }

    /**
     * Binds only OpenViewHolder rows whose item is a DiscussMsg; any other holder and item pairing
     * is left untouched.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemData(position)
        // 根据不同的holder进行对应的数据绑定
        when (holder) {
            is OpenViewHolder -> {
                if (item is DiscussMsg) {
                    holder.setData(item)
                    // The lambda captures the position passed to this bind, so a click reports
                    // that index; when mItemClickHandler is null the safe call makes the click do
                    // nothing.
                    holder.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(position)
                    }
                }

            }
        }
    }

}
