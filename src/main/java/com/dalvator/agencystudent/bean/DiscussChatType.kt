/*
 * Item-type codes shared by discussion list entries: closed is 1 and open is 2.
 */
package com.dalvator.agencystudent.bean

object DiscussChatType {
    const val OPEN = 2
    const val CLOSE = 1 //已下课
}
