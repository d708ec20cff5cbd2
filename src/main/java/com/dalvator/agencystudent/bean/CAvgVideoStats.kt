/*
 * Mutable holder pairing an average video frame rate with an average bit rate.
 */
package com.dalvator.agencystudent.bean

data class CAvgVideoStats(var mAvgVideoFps : Float , var mAvgBitRate : Float)
