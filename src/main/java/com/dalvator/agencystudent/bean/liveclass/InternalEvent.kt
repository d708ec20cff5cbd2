/*
 * Mutable holder for one internal event. eventType selects one of the EVENT_ constants, which run
 * from 1 to 16, and -1 means it is unset. text or data carry an optional payload whose meaning
 * depends on the event.
 */
package com.dalvator.agencystudent.bean.liveclass

class InternalEvent {
    var eventType: Int = -1
    var text: String? = null
    var data: Any? = null

    companion object {
        const val EVENT_CHANGE_AUDIO = 1
        const val EVENT_CHANGE_VIDEO = 2
        const val EVENT_SCREEN_SHOT = 3
        const val EVENT_DRAW_IMAGE_ZOOM = 4
        const val EVENT_EXIT_CLASS_ROOM = 5
        const val EVENT_CLOSE_DIALOG = 6
        const val EVENT_SUBMIT_ONLINE_HOMEWORK = 7
        const val EVENT_TAKE_PHOTO_FOR_ONLINE_HOMEWORK = 8
        const val EVENT_TAKE_PHOTO_FOR_QUESTION = 9
        const val EVENT_HAND_UP = 10
        const val EVENT_SEND_MSG_FOR_DISCUSS = 11
        const val EVENT_SEND_MSG_FOR_PRIVATE = 12
        const val EVENT_SEND_ANSWER_OF_CHOICE = 13
        const val EVENT_SELF_DRAW_SELECT_COLOR = 14
        const val EVENT_SELF_DRAW_SELECT_MODE = 15
        const val EVENT_SELF_DRAW_SELECT_DIRECTION = 16
    }
}
