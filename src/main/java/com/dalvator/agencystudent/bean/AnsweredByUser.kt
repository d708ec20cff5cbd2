/*
 * Immutable record of a user's id, nick name and optional image address.
 */
package com.dalvator.agencystudent.bean

data class AnsweredByUser(
    val image_file_addr: String?,
    val user_id: String,
    val user_nick_name: String
)
