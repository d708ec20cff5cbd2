/*
 * Lists drawing layers, with a combined background-mainsketch value and UNKNOWN.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

enum class DrawLayer {
    BACKGROUND, BLACKBOARD,
    MAINSKETCH, BACKGROUND_MAINSKETCH,
    FOREGROUND, UNKNOWN
}
