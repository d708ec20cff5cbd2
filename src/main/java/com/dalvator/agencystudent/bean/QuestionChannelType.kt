/*
 * Names a question channel by id and title, and can tell whether it is the PDF type.
 */
package com.dalvator.agencystudent.bean

data class QuestionChannelType(var id: String?,var title:String?):Cloneable{
    public override fun clone(): QuestionChannelType {
        return super.clone() as QuestionChannelType
    }
    companion object{
        const val SINGLE_OPTION_TYPE = "1"
        const val PDF_TYPE = "1000"
    }
    /**
     * Compares the id by string equality, so a null id returns false.
     */
    fun isPDF():Boolean{
        return id== PDF_TYPE
    }
}
