/*
 * Maps the integer codes 0 to 3 onto user roles; reverse turns a code back into its role.
 */
package com.dalvator.agencystudent.bean

enum class Role(val i: Int) {
    STUDENT(0),
    BYSTANDER(1),
    SUPERVISE(2),
    BYSTANDER_PARENTS(3);

    companion object {
        fun reverse(key: Int): Role {
            when (key) {
                1 -> return BYSTANDER
                2 -> return SUPERVISE
                3 -> return BYSTANDER_PARENTS
            }
            // Any key other than 1, 2 or 3, including negative or unknown values, falls back to
            // STUDENT.
            return STUDENT
        }
    }
}
