package com.dalvator.agencystudent.bean

/**
 * The string constants are query filter values, while the LOCAL_FOR_ integers are status codes
 * used only on the client.
 */
object CourseScheduleStatus {
    const val UNSTART = "3"//未开始
    const val FINISH = "20"//已结束
    const val ALL = "0"//全部



    /**
     * Default for CourseScheduleShowInfo.status until a real status is assigned.
     */
    const val LOCAL_FOR_UNKNOWN=0 // 未知

    const val LOCAL_FOR_PARENT_WAIT_PAY=1 // 待支付，家长

    const val LOCAL_FOR_STUDENT_WAIT_APPLY=2 // 待申请邀约，学生

    const val LOCAL_FOR_STUDENT_WAIT_PAY=3 // 待支付，学生
    const val LOCAL_FOR_STUDENT_APPLY_BYSTANDER=4 // 已申请邀约，学生

    const val LOCAL_FOR_STUDENT_WITH_BYSTANDER=5 // 邀约中，学生
    const val LOCAL_FOR_PARENT_WITH_BYSTANDER=6 // 邀约中，家长

    const val LOCAL_FOR_STUDENT_WITH_NOT_IN=7 // 导入中,学生
    const val LOCAL_FOR_STUDENT_WITH_IN=8 // 导入中,学生

}
