/*
 * Photo type codes: 1 is homework and 2 is a question.
 */
package com.dalvator.agencystudent.features.liveclass.config

object LiveClassTakePhotoType {
    /**拍作业类型*/
    const val TYPE_HOMEWORK = 1

    /**拍题类型*/
    const val TYPE_QUESTION = 2
}
