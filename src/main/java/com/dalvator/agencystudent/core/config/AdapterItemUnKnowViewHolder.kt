/*
 * Minimal RecyclerView holder that keeps its root view and exposes the layout resource to inflate
 * as a constant.
 */
package com.dalvator.agencystudent.core.config

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R

class AdapterItemUnKnowViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    companion object {
        const val layoutId = R.layout.view_adapter_item_unknow
    }
}
