/*
 * Holds lecture statistics, all kept as non-null strings, so numeric use such as the like ratio
 * needs parsing first.
 */
package com.dalvator.agencystudent.bean

data class LectureData(var total: String,
                       var bystander_size: String,//围观人数
                       var pay_count: String,
                       var time: String,
                       var answer: String,
                       var upvote_ratio: String, //点赞率
                       var for_teach: String)
