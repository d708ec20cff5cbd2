package com.dalvator.agencystudent.bean

/**
 * One audio stats record, stamped with mTimeStampRecord in the same millisecond clock as
 * System.currentTimeMillis(), since averages drop records 60 seconds older than now. Only
 * mSentBitrate is averaged for the local user; mQuality, mJitterBufferDelay and
 * mNetworkTransportDelay are averaged for remote users.
 */
data class CAudioStatistics(var mTimeStampRecord : Long,          /* timestamp of receiving record*/
                            var mQuality           : Int,            /* Audio quality*/
                            var mNetworkTransportDelay : Int,            /* Network delay*/
                            var mJitterBufferDelay     : Int,             /* The delay counting in the Jitter buffer at the audio receiving end.*/
                            var mAudioLossRate         : Int,            /* The packet loss rate*/
                            var mNumChannels           : Int,              /* Number of the audio channel*/
                            var mReceivedSampleRate : Int,         /* The sample rate of the remote audio stream*/
                            var mReceivedBitrate : Int,               /* The average bitrate of the received audio stream. */
                            var mReceivedFrozenTime : Int,         /* The total freeze time of remote audio stream*/
                            var mFrozenRate : Int,                    /* The total audio freeze time as a percentage of the total time when the audio is available.*/
                            var mSentBitrate : Int)                   /* The average sending bitrate */
