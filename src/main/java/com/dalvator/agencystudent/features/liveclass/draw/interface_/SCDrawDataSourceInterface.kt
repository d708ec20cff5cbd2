package com.dalvator.agencystudent.features.liveclass.draw.interface_

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCNotificationType
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingPageSet

import java.util.ArrayList

/**
 * Storage and UI hooks the drawing layer calls for page data, undo controls and writing rights.
 */
interface SCDrawDataSourceInterface {

    /**
     * Called once with the page set before any other method here.
     */
    fun setup(pageSet: DrawingPageSet)
    /**
     * 保存和恢复写权
     */
    fun saveAndRevokeWriting(reasonCode:Int):Boolean
    /**
     * Counterpart of saveAndRevokeWriting.
     */
    fun restoreWritingRight()

    /**
     * now draw seq id
     */
    fun getNextSequenceID():Int

    /**
     * change class data to current material and index
     */
    fun changeDataToIndex(index: Int)

    /**
     * relay the current Action
     */
    fun relayDrawAction(drawAction: SCDrawingAction)

    /**
     * change class data to the given material
     */
    fun changeDataMaterial(materialID: Long)

    /**
     * 本地缓存已画内容数据源
     */
    fun reservoirDrawingPaths():ArrayList<SCPath>
    /**
     * Replaces the stored path list with the given one.
     */
    fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>)

    /**
     * local background Elements
     */
    fun reservoirBackgroundElements():ArrayList<SCDrawingElement>
    /**
     * Replaces the stored background element list with the given one.
     */
    fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>)

    /**
     * local foreground Elements
     */
    fun reservoirForegroundElements():ArrayList<SCDrawingElement>
    /**
     * Replaces the stored foreground element list with the given one.
     */
    fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>)


    /**
     * notification Information
     */
    fun notificationFromDrawing( notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Long)

    /**
     * scroll view info
     */
    fun lastDrawingOffset():Int
    /**
     * Pairs with lastDrawingOffset to keep the scroll position.
     */
    fun updateLastDrawingOffset(topOffset: Int)
    /**
     * Nullable, so callers must handle a missing visible size.
     */
    fun lastDrawingVisibleSize():Size?
    fun updateLastDrawingVisibleSize(visibleSize: Size)

    /**
     * local back, forward button enable statue will changed
     */
    fun changeBackForwardButtons( backwardEnabled: Boolean,  forwardEnabled: Boolean)
    /**
     * Turns the clean page control on or off.
     */
    fun enableCleanPageButton(enabled: Boolean)
    /**
     * turnPageHandler runs the page turn; implementations decide whether and when to call it.
     */
    fun onTurnPageWithCheckStudentIsWriting(isRevoke: Boolean, turnPageHandler: ()->Unit)

    /**
     * image data cache bitmap
     */
    fun retrieveImageFileAt(fileUrl: String):Boolean

    //snapshot drawing info as a image, and move out in the given direction
    fun snapshotAndMoveOut(directionLeft: Boolean)
}
