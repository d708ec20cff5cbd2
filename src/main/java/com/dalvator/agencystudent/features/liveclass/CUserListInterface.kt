package com.dalvator.agencystudent.features.liveclass

import android.view.View

//学生列表回调
class CUserListInterface {
    //老师图标被点击
    fun teacherIconClicked(teacherView:View){
    }

    //学生图标被点击
    fun studentIconClicked(studentView:View, studentID:Int){
    }
}
