/*
 * A material file as a list item, typed by its URL extension.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class MaterialFile(
    var file_url:String?,
    var attribute: MaterialFileAttribute? ,
    var file_name: String,
    var file_md5: String,
    var file_id:String,
    var file_size:String,
    var file_type:String
) :MultiItemEntity, Serializable{
    override fun getItemType(): Int {
        // No dot yields "png" and a null URL yields null; both map to 2, so only a lowercase "mp4"
        // ending gives 1.
        val type = file_url?.substringAfterLast(".","png")
        return when(type){
            "mp4"->1
            else->2
        }

    }
}
