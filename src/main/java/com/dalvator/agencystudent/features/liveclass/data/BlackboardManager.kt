/*
 * Caches blackboard image portions by drawing index in one shared instance, and tracks the last
 * "down" index that decides which indices count as expired. clean resets both the cache and that
 * index.
 */
package com.dalvator.agencystudent.features.liveclass.data

import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionCutImagePortion

class BlackboardManager private constructor() {

    /**
     * Blackboard image portions keyed by drawing index
     */
    private val binaryMap = mutableMapOf<Int, SCDrawActionCutImagePortion>()

    private var lastDownIndex = 0
    /**
     * True for indices at or below the recorded one, e.g. after lastDown(5), expired(5) is true
     * and expired(6) false.
     */
    fun expired(blackboardIndex: Int): Boolean = blackboardIndex <= lastDownIndex

    fun lastDown(index: Int) {
        lastDownIndex = index
    }
    fun lastDownIndex(): Int {
        return lastDownIndex
    }

    fun put(action: SCDrawActionCutImagePortion){
        // The first action stored for an index wins, and later duplicates are ignored.
        if (binaryMap.containsKey(action.mDrawingIndex)) return
        com.zaltatro.android.logger.Logger.d(" push ${action.mDrawingIndex} cropPath:${action.mImageUrl}")
        binaryMap[action.mDrawingIndex] = action
    }

    fun get(index: Int): SCDrawActionCutImagePortion?{
        val portion = binaryMap[index]
        if (portion == null) com.zaltatro.android.logger.Logger.d("blackboard can not found with index [${index}] in ${binaryMap.keys.joinToString()}")
        return portion
    }

    fun clean(){
        com.zaltatro.android.logger.Logger.d("blackboard clean")
        binaryMap.clear()
        // After a reset, any index of zero or below still counts as expired.
        lastDownIndex = 0
    }

    companion object {
        /**
         * Creates the single instance on first access, even with concurrent callers.
         */
        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BlackboardManager()
        }

        val instance: BlackboardManager
            get() = manager
    }
}
