/*
 * Integer codes for the kinds of rows in the study center and question lists; each value is
 * distinct.
 */
package com.dalvator.agencystudent.bean

object StudyCenterViewType {
    const val VIEW_TYPE_WORK = 1
    const val VIEW_TYPE_BOUGHT_COURSE = 2
    const val VIEW_TYPE_TEACHER_LIST = 3
    const val VIEW_TYPE_QA_LIST_TITLE = 4
    const val VIEW_TYPE_QA_LIST = 5
    const val VIEW_TYPE_QA_CREATE_ADD = 6
    const val VIEW_TYPE_QA_CREATE_Image = 7
    const val VIEW_TYPE_QA_USER_INFO = 8
    const val VIEW_TYPE_QA_LINE = 9
    const val VIEW_TYPE_QA_TEXT = 10
    const val VIEW_TYPE_QA_AUDIO = 11

    /**
     * The service-file code is set at 1000, away from the 1 to 11 range above.
     */
    const val VIEW_TYPE_SERVICE_FILE = 1000
}
