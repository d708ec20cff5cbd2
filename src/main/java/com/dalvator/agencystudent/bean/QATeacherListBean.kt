/*
 * Holds a teacher's id, nickname and image address as one list item of view type 3.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/*
* 老师列表item的bean
* */
data class QATeacherListBean(val user_id: String, val user_nick_name: String, val image_file_addr: String) : MultiItemEntity {
    override fun getItemType(): Int = 3
}
