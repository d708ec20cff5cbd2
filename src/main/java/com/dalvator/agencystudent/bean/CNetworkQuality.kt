/*
 * Mutable record of a timestamp with integer transmit and receive quality values.
 */
package com.dalvator.agencystudent.bean

data class CNetworkQuality(var mTimeStampRecord: Long, var mTxQuality: Int, var mRxQuality: Int)
