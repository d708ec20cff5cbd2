/*
 * Integer tags marking a line as drawn locally or received remotely.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

class LineSource {

    companion object {
        // 本地线条
        const val LOCAL: Int = 0
        // 远程线条
        const val REMOTE: Int = 1
    }
}
