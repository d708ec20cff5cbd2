/*
 * Behavior holding an image URL and the Long ID of a target user.
 */
package com.dalvator.agencystudent.bean.liveclass

class SuperActionBehaviorAskPermission(
    var imageUrl: String,
    var mTargetUserID: Long
) : SuperActionBehavior {



}
