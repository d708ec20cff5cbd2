/*
 * Binds picked-user entries to a row item that shows an avatar and a name. onCreateVH inflates the
 * same item layout for every viewType. onBindVH fills only a RandomHolder whose item is
 * LiveClassRandomPickUserData, so other item types stay unbound. The role given at construction
 * sets how each name is shown: a BYSTANDER sees the nickname passed through randomName, and every
 * other role sees it unchanged.
 */
package com.dalvator.agencystudent.features.liveclass.panels.random

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.LiveClassRandomPickUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.extensions.randomName
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.imageloader.GlideApp

class LiveClassRandomAdapter(val role: Role, items: List<Any>) : BaseAdapter(items, StudentApplication.appContext) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return RandomHolder(LayoutInflater.from(context).inflate(R.layout.item_live_random, parent, false))
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemData(position)
        if (holder is RandomHolder && item is LiveClassRandomPickUserData) {
            holder.setData(item)
        }
    }

    /**
     * Declared inner so setData can read the adapter's role.
     */
    inner class RandomHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val userIconImageView: ImageView = rootView.findViewById(R.id.userIconImageView)
        private val nameTextView: TextView = rootView.findViewById(R.id.nameTextView)

        fun setData(data: LiveClassRandomPickUserData) {
            // Loads the avatar with corner radius 4. The default avatar shows while loading and
            // when loading fails.
            GlideApp.with(userIconImageView).load(data.userIconImageUrl).roundedCorners(4).error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).into(userIconImageView)
            if (role == Role.BYSTANDER){
                nameTextView.text = data.userNickName.randomName()
            } else {
                nameTextView.text = data.userNickName
            }
        }
    }
}
