/*
 * Adapts a DrawingPageSet to the drawing data-source interface. Most calls delegate to the page
 * set or to its current page. The reservoir getters return that page's path and element lists, and
 * the update methods replace those lists on the page. Material and page switches report lookups
 * that fail through drawCallback.onMaterialNotFound. setup must run before any other member,
 * because every delegating call reads the lateinit page set.
 */
package com.dalvator.agencystudent.features.liveclass.draw.interface_

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCNotificationType
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingPageSet
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.dalvator.common.utils.Logger

import java.util.ArrayList

class LivaClassDrawDataSourceImp(val drawCallback: DrawingViewLayout.IDrawingViewCallback) :SCDrawDataSourceInterface{

    /**
     * Assigned only in setup. Any other call that reads it before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPageSet: DrawingPageSet

    override fun setup(pageSet: DrawingPageSet) {
        mPageSet = pageSet
    }

    override fun getNextSequenceID(): Int {
        return mPageSet.getNextActionIndex()
    }

    override fun changeDataToIndex(index: Int) {
        // Whatever value setCurrentPage passes to the lambda is converted to a string and
        // forwarded unchanged as the not-found key.
        mPageSet.setCurrentPage(index){drawCallback.onMaterialNotFound(it.toString())}
    }

    override fun relayDrawAction(drawAction: SCDrawingAction) {
        mPageSet.storeInstruction(drawAction, null)
    }

    override fun changeDataMaterial(materialID: Long) {
        Logger.d("LivaClassDrawDataSourceImp changeDataMaterial:"+materialID)
        // When changeOngoingMaterial returns false, the callback receives the material ID with
        // "_0" appended, so material 42 is reported as "42_0".
        if (!mPageSet.changeOngoingMaterial(materialID)){
            drawCallback.onMaterialNotFound("${materialID}_0")
        }
    }

    override fun reservoirDrawingPaths(): ArrayList<SCPath> {
        // Returns the list object held by the current page, not a copy. Callers that mutate it
        // change that page's stored paths directly.
        return mPageSet.current().mArrayOfPaths
    }

    override fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>) {
        // Replaces the reference on whichever page is current at call time. After
        // changeDataToIndex switches pages, the same call writes to a different page.
        mPageSet.current().mArrayOfPaths=arrayOfPaths
    }

    override fun reservoirBackgroundElements(): ArrayList<SCDrawingElement> {
        // Same sharing rule as the paths: the current page's own list is returned.
        return mPageSet.current().mArrayOfBackgroundElements
    }

    override fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        Logger.d("[Develop] updateReservoirBackgroundElements:"+arrayOfElements.size)
        mPageSet.current().mArrayOfBackgroundElements=arrayOfElements
    }

    override fun reservoirForegroundElements(): ArrayList<SCDrawingElement> {
        return mPageSet.current().mArrayOfForegroundElements
    }

    override fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        mPageSet.current().mArrayOfForegroundElements=arrayOfElements
    }

    override fun notificationFromDrawing(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Long) {
        Logger.d("[Develop] notificationFromDrawing:"+notifyString)
    }

    override fun lastDrawingOffset(): Int {
        // Read from the current page, although updateLastDrawingOffset below never writes it.
        return mPageSet.current().mLastDrawingTopOffset
    }

    override fun updateLastDrawingOffset(topOffset: Int) {

    }

    override fun lastDrawingVisibleSize(): Size {
        // Built from SCDrawingDefines on every call, so it does not depend on the current page or
        // on updateLastDrawingVisibleSize.
        return Size(SCDrawingDefines.visibleDrawingWidth,SCDrawingDefines.visibleDrawingHeight)
    }

    override fun updateLastDrawingVisibleSize(visibleSize: Size) {

    }

    override fun changeBackForwardButtons(backwardEnabled: Boolean, forwardEnabled: Boolean) {

    }

    override fun enableCleanPageButton(enabled: Boolean) {

    }

    override fun onTurnPageWithCheckStudentIsWriting(isRevoke: Boolean, turnPageHandler: () -> Unit) {

    }

    override fun restoreWritingRight() {

    }

    override fun retrieveImageFileAt(fileUrl: String): Boolean {
        return true
    }

    override fun snapshotAndMoveOut(directionLeft: Boolean) {
    }

    override fun saveAndRevokeWriting(reasonCode: Int): Boolean {
        return true
    }


}
