/*
 * Averaged transmit and receive network quality, built by avgNetworkQuality.
 */
package com.dalvator.agencystudent.bean

data class CAvgNetworkQuality(var mAvgTxQuality: Float, var mAvgRxQuality: Float)
