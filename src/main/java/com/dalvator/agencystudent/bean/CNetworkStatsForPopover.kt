/*
 * Pairs each network, audio and video status code with its display text in one mutable holder.
 */
package com.dalvator.agencystudent.bean

data class CNetworkStatsForPopover(var mNetworkStatus : Int , var mNetworkString : String ,
                                   var mAudioStatus : Int , var mAudioString : String ,
                                   var mVideoStatus : Int ,var mVideoString : String)
