package com.dalvator.agencystudent.features.liveclass.manager

/**
 * Declares LiveClassRtmManager as an empty class with no members or state.
 */
class LiveClassRtmManager {

}
