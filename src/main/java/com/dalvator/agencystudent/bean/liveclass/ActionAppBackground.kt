package com.dalvator.agencystudent.bean.liveclass

/**
 * 命令行为[0,152,uid,1] 或者 [0,152,uid,2]
 * takePhoto 为 true 时末位为 2，否则为 1
 */
class ActionAppBackground {

    /**
     * uid is inserted as is, unquoted. The last element is 2 when takePhoto is true, otherwise 1.
     */
    fun msg(uid: String, takePhoto: Boolean): String {
        return "[0,152,${uid},${if (takePhoto) 2 else 1}]"
    }
}
