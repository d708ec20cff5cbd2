/*
 * Lists the sources that can cause a user's state to change.
 */
package com.dalvator.agencystudent.bean.liveclass

public enum class UserStateChangeCause {
    RTC,
    RTM,
    TEXTURE_VIEW,
    TEACHER,
    ONPAUSE,
    SESSION,
    SELF,
    INITIAL,
    CLEAR_ALL
}
