/*
 * A callable with no arguments whose invoke takes no action.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

@Suppress("ClassName", "UnnecessaryVariable")
internal object LiveClassRTMPActivityPermissionCheckOne : Function0<Unit>  {
    override fun invoke() {
    }
}
