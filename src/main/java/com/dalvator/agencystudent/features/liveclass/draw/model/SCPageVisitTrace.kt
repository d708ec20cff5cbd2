/*
 * Records a visit to one material page with its index bounds.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

public data class SCPageVisitTrace(var mMaterialID: Long, var mPageNum: Int, var mStartingIndexInThisPage: Int, var mMaxIndexForThisPage: Int){

}
