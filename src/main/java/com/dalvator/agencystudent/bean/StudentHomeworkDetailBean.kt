/*
 * Homework detail whose state code maps to a label.
 */
package com.dalvator.agencystudent.bean

data class StudentHomeworkDetailBean(
    val homework_id: String,
    val body: MutableList<QAFileBean>,
    val state: String,
) {
    val stateStr:String
        get() {
            // Codes other than 2 and 4 yield an empty label.
            return when(state){
                "2"->"等待批阅"
                "4"->"已批阅"
                else->""
            }
        }
}
