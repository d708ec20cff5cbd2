/*
 * Notification levels, each 100 apart, ordered from info to error.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

public enum class SCNotificationType(var notifyLevel: Int) {

    SCNOTIFY_INFO(101),
    SCNOTIFY_WARNING(201),
    SCNOTIFY_SEVERE_WARNING(301),
    SCNOTIFY_ERROR(401)
}
