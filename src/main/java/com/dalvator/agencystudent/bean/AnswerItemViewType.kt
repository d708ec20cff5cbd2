/*
 * Holds integer view-type constants: 0 marks image items and 1 marks add items.
 */
package com.dalvator.agencystudent.bean

/**
 * @Description : 作答记录适配器type
 */
object AnswerItemViewType {

    const val VIEW_TYPE_IMG = 0

    const val VIEW_TYPE_ADD= 1

}
