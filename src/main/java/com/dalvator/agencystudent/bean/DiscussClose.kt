/*
 * List entry whose item type is always the closed-discussion code.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class DiscussClose : MultiItemEntity {
    override fun getItemType() = DiscussChatType.CLOSE

}
