/*
 * Keeps short rolling histories of network-quality, video and audio records and turns them into
 * averages. Each add method appends a record and drops the earliest once the list passes
 * MAX_STATISTICS_COUNT, so no list holds more than five entries. Each avg method averages only
 * entries younger than OLDEST_RECORD_GAP and returns null when none qualify. clear empties all
 * three lists.
 */
package com.dalvator.agencystudent.bean

class CAvgAudioVideoQuality {
    companion object {
        const val MAX_STATISTICS_COUNT = 5  // only the last 5 records are kept
        /**
         * Used by every avg method with a strict less-than, so a record exactly 60000 ms old is
         * skipped.
         */
        const val OLDEST_RECORD_GAP = 60 * 1000 // milliseconds
    }

    /**
     * Each list is in insertion order with the earliest record at index 0, which the trimming in
     * the add methods relies on.
     */
    private var mArrayOfVideoStats: ArrayList<CVideoStatistics> = java.util.ArrayList()
    private var mArrayOfAudioStats: ArrayList<CAudioStatistics> = ArrayList<CAudioStatistics>()
    private var mArrayOfNetworkQty: ArrayList<CNetworkQuality> = ArrayList<CNetworkQuality>()
    /**
     * After this, every avg method returns null until new records are added.
     */
    fun clear() {
        mArrayOfAudioStats.clear()
        mArrayOfVideoStats.clear()
        mArrayOfNetworkQty.clear()
    }

    fun addNetworkQuality(networkQuality: CNetworkQuality) {
        mArrayOfNetworkQty.add(networkQuality)
        // With five stored, a sixth add makes size 6 > 5 and removes index 0, leaving the latest
        // five.
        if (mArrayOfNetworkQty.size > MAX_STATISTICS_COUNT) {
            mArrayOfNetworkQty.removeAt(0)
        }
    }

    /**
     * Averages transmit and receive quality separately; three fresh records with tx 2, 3 and 4
     * give 9 / 3.0 = 3.0.
     */
    fun avgNetworkQuality(): CAvgNetworkQuality? {
        var txQuality = 0
        var rxQuality = 0
        var sample = 0
        val currentTime = System.currentTimeMillis()
        // Ignore all records older than 60 seconds
        for (info in mArrayOfNetworkQty) {
            // The timestamp is compared with System.currentTimeMillis, so it must be in the same
            // epoch milliseconds; a record 59999 ms old counts.
            if (currentTime - info.mTimeStampRecord < OLDEST_RECORD_GAP) {
                sample++
                txQuality += info.mTxQuality
                rxQuality += info.mRxQuality
            }
        }
        // Avoids dividing by zero when the list is empty or every record is stale.
        if (sample == 0) {
            return null
        }
        // Dividing by a Float keeps the fraction: a sum of 7 over 2 samples gives 3.5, not 3.
        val avgTxQuality = txQuality / sample.toFloat()
        val avgRxQuality = rxQuality / sample.toFloat()
        return CAvgNetworkQuality(avgTxQuality, avgRxQuality)
    }

    fun addVideoStatistics(videoStatistics: CVideoStatistics) {
        mArrayOfVideoStats.add(videoStatistics)
        if (mArrayOfVideoStats.size > MAX_STATISTICS_COUNT) {
            mArrayOfVideoStats.removeAt(0)
        }
    }

    /**
     * isMyself picks the fields: sent bitrate and sent frame rate for the local side, received
     * bitrate and decoded output fps otherwise, under the same age filter.
     */
    fun avgVideoStatistics(isMyself: Boolean): CAvgVideoStats? {
        var fps = 0
        var bitrate = 0
        var sample = 0
        val currentTime = System.currentTimeMillis()
        // Ignore all records older than 60 seconds
        if (isMyself) {
            for (videoStatistics in mArrayOfVideoStats) {
                if (currentTime - videoStatistics.mTimeStampRecord < OLDEST_RECORD_GAP) {
                    sample++
                    bitrate += videoStatistics.mSentBitrate
                    fps += videoStatistics.mSentFrameRate
                }
            }
        } else {
            for (videoStatistics in mArrayOfVideoStats) {
                if (currentTime - videoStatistics.mTimeStampRecord < OLDEST_RECORD_GAP) {
                    sample++
                    bitrate += videoStatistics.mReceivedBitRate
                    fps += videoStatistics.mDecodedOutputFps
                }
            }
        }
        if (sample == 0) {
            return null
        }
        val avgFps = fps / sample.toFloat()
        val avgBitrate = bitrate / sample.toFloat()
        return CAvgVideoStats(avgFps, avgBitrate)
    }

    fun addAudioStatistics(audioStatistics: CAudioStatistics) {
        mArrayOfAudioStats.add(audioStatistics)
        if (mArrayOfAudioStats.size > MAX_STATISTICS_COUNT) {
            mArrayOfAudioStats.removeAt(0)
        }
    }

    /**
     * With isMyself only sent bitrate is summed, so quality and both delays come back as 0;
     * otherwise bitrate comes back as 0.
     */
    fun avgAudioStatistics(isMyself: Boolean): CAvgAudioStats? {
        var audioQuality = 0
        var jitterBufferDelay = 0
        var networkTransportDelay = 0
        var bitrate = 0
        var sample = 0
        val currentTime = System.currentTimeMillis()
        // Ignore all records older than 60 seconds
        if (isMyself) {
            for (audioStatistics in mArrayOfAudioStats) {
                if (currentTime - audioStatistics.mTimeStampRecord < OLDEST_RECORD_GAP) {
                    sample++
                    bitrate += audioStatistics.mSentBitrate
                }
            }
        } else {
            for (audioStatistics in mArrayOfAudioStats) {
                if (currentTime - audioStatistics.mTimeStampRecord < OLDEST_RECORD_GAP) {
                    sample++
                    audioQuality += audioStatistics.mQuality
                    jitterBufferDelay += audioStatistics.mJitterBufferDelay
                    networkTransportDelay += audioStatistics.mNetworkTransportDelay
                }
            }
        }
        if (sample == 0) {
            return null
        }
        val mAvgAudioQuality = audioQuality / sample.toFloat()
        val mAvgNetworkDelay = networkTransportDelay / sample.toFloat()
        val mAvgJitterBufferDelay = jitterBufferDelay / sample.toFloat()
        val mAvgBitrate = bitrate / sample.toFloat()
        return CAvgAudioStats(mAvgAudioQuality, mAvgNetworkDelay, mAvgJitterBufferDelay, mAvgBitrate)
    }
}
