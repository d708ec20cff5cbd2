/*
 * Picks a list item type from the URL's file extension.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FileData(var file_url : String?, var attribute : FileAttribute?, var file_name : String?):
        MultiItemEntity {
    override fun getItemType() : Int {
        // A URL with no dot counts as png and gives 3; a null URL or an unmatched or uppercase
        // extension falls through to 2.
        when(file_url?.substringAfterLast(".", "png")) {
            "png", "jpg", "jpeg" -> {
                return 3
            }
            "mp4" -> {
                return 4
            }
        }
        return 2
    }
}
