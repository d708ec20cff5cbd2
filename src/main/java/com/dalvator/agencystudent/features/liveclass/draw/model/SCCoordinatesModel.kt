/*
 * Describes a coordinate grid: two flags, pixels per segment, segment counts on each side of the
 * axis center, and the center point.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

class SCCoordinatesModel {
    var mMarked: Boolean = false
    var mMeshed: Boolean = false
    var mNumOfPixelInOneSegment: Int = 0
    var mCountOfSegmentsTop: Int = 0
    var mCountOfSegmentsBottom: Int = 0
    var mCountOfSegmentsLeft: Int = 0
    var mCountOfSegmentsRight: Int = 0
    var mAxisCenter: SCPointWF = SCPointWF(0f, 0f)

}
