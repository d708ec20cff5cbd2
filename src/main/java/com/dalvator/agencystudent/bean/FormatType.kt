/*
 * String codes for content formats: text, picture, video and voice.
 */
package com.dalvator.agencystudent.bean

object FormatType {
    const val THE_PLAIN_TEXT: String = "1"
    const val THE_PICTURE: String = "2"
    const val THE_VIDEO: String = "3"
    const val THE_VOICE: String = "4"
}
