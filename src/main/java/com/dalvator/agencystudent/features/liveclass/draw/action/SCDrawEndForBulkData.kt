/*
 * Drawing action with type 1000 and no fields of its own.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

class SCDrawEndForBulkData : SCDrawingAction(actionType = 1000) {
}
