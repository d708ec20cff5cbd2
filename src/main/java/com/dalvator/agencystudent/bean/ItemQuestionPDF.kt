/*
 * Wraps one PDFInfo, fixed at construction, as list row type 15.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionPDF(val pdfInfo: PDFInfo) : MultiItemEntity {
    override fun getItemType(): Int {
        return 15
    }
}
