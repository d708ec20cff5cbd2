/*
 * Mutable holder for one saved page image: its material and page identity, first/last flags, an
 * offset index, instruction-index markers, and its paths and background elements, set and read
 * directly by callers.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath

import java.util.ArrayList

class SCSavedImage {
    // ~ Image state
    var mMaterialID: Long = 0L
    var mPageNum: Int = 0
    var mIsFirstImage: Boolean = false
    var mIsLastImage: Boolean = false

    // ~ Offset state
    var mTopOffsetIndex: Int = 0

    // ~ Sync markers
    var mInstructionIndex: Int = 0
    var mPrevInstructionIndex: Int = 0

    // ~ Image data
    var mArrayOfPaths = ArrayList<SCPath>()
    var mArrayOfBackgroundElements = ArrayList<SCDrawingElement>()
}
