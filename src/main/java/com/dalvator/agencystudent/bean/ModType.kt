/*
 * Maps a numeric type code, given as a string, to one of the module name constants. Codes other
 * than "1" to "4", and null, give null.
 */
package com.dalvator.agencystudent.bean

object ModType {

    const val HOMEWORK    = "homework"  //课后作业
    const val EXAM        = "exam"      //考试
    const val PREVIEW     = "preview"   //预习
    const val REVIEW      = "review"    //复习问题
    const val ENTRY_TEST  = "entryTest"  //入班测试
    fun getModType(urlType:String?):String?{
        return when(urlType){
            "1" -> HOMEWORK //课后作业
            "2" -> EXAM     //考试
            "3" -> PREVIEW  //预习
            "4" -> REVIEW
            else -> null
        }
    }

}
