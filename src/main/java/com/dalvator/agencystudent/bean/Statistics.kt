/*
 * Groups three statistic values, all kept as strings rather than numbers.
 */
package com.dalvator.agencystudent.bean

data class Statistics(var bystander_size: String, var current_size: String, var upvote_ratio: String)
