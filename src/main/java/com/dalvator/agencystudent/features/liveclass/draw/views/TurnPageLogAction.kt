/*
 * Function object that writes a fixed debug log line about turning the page when invoked.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import com.dalvator.common.utils.Logger

internal object TurnPageLogAction : () -> Unit {
    override fun invoke() {
        logTurnPage()
    }

    fun logTurnPage() {
        Logger.d("[Develop] TurnPageWithCheckStudentIsWriting ")
    }
}
