/*
 * Hands out entity IDs from a single process-wide counter, seeded from the clock modulo
 * 1,000,000,000 on the first call. Each call advances the counter within 1..999,999,999, skipping
 * 0. Non-local IDs are shifted by 1,000,000,000, so local and non-local ranges never overlap.
 */
package com.dalvator.agencystudent.features.liveclass.draw.manager

object DrawPathIdManager {

    //non-local IDs are offset by this prefix
    private const val mNonLocalPrefix: Long = 1000000000

    private var mLastEntityID: Long = 0
    private var mFirstEntityIDRetrieved = false

    fun getNextEntityID(isLocalID: Boolean):Long {
        if (!mFirstEntityIDRetrieved) {
            mFirstEntityIDRetrieved = true;
            mLastEntityID = System.currentTimeMillis() % mNonLocalPrefix;
        }
        mLastEntityID = (mLastEntityID + 1) % mNonLocalPrefix;
        // Example: a counter of 999,999,999 wraps to 0, which is bumped to 1.
        if (mLastEntityID == 0L) {
            mLastEntityID += 1
        }
        return if (isLocalID) mLastEntityID else mLastEntityID + mNonLocalPrefix
    }
}
