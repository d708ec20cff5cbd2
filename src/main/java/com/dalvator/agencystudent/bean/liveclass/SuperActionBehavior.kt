/*
 * Memberless marker type, implemented by SuperActionBehaviorAskPermission.
 */
package com.dalvator.agencystudent.bean.liveclass

interface SuperActionBehavior {

}
