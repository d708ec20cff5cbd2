package com.dalvator.agencystudent.features.liveclass.draw.views

import com.dalvator.agencystudent.features.liveclass.draw.manager.DrawPathIdManager

/**
 * Path id of the stroke the student is drawing: every segment of one stroke carries currentId(),
 * and getNext() starts the next stroke with a fresh local id.
 */
object PathIdGenerator {

    /**
     * Taken on first use of the object, so currentId() is valid before any getNext().
     */
    private var mCurrentId: Long = DrawPathIdManager.getNextEntityID(true)

    fun currentId(): Long {
        return mCurrentId
    }

    fun getNext(): Long {
        // Every segment sent after this carries the new id until the next call.
        mCurrentId = DrawPathIdManager.getNextEntityID(true)
        return mCurrentId
    }
}
