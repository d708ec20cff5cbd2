/*
 * Identifies the user behind a question by id, nickname and real name, each of which may be null.
 */
package com.dalvator.agencystudent.bean

data class QuestionUserInfo(var user_id: String?,
                            var user_nick_name: String?,
                            var user_true_name: String?)
