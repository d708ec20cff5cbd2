/*
 * Averaged audio quality, network delay, jitter-buffer delay and bitrate, built by
 * avgAudioStatistics.
 */
package com.dalvator.agencystudent.bean

data class CAvgAudioStats(var mAvgAudioQuality: Float, var mAvgNetworkDelay: Float,
                          var mAvgJitterBufferDelay: Float, var mAvgBitrate: Float)
