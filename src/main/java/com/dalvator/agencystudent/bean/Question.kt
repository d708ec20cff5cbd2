/*
 * Models one exercise with its answer, options, images and media, and decides whether the student
 * has finished it. clone makes a shallow copy, except that the student image array is rebuilt at a
 * fixed length of three. isCompleted pairs each image slot with the upload status at the same
 * index, so a status array that is passed in must be at least as long as the image array.
 */
package com.dalvator.agencystudent.bean

import android.text.TextUtils

data class Question(
    var question_id: String,
    var standard_answer: String?,
    var options: List<String>?,
    var is_error: Int?,
    var student_answer: String?,
    var student_answer_image: Array<ImageEntity?>?,
    var brief_image: ImageEntity?,
    var correct_content: MutableList<CorrectItem>?,
    var explanation_image: ImageEntity?,
    var question_video: VideoInfo?,
    var question_channel_type: QuestionChannelType?,
    var question_attachment: PDFInfo?
) : Cloneable {

    override fun clone(): Question {
        val q = super.clone() as Question
        // 图片数组单独复制，最多保留3张
        q.student_answer_image?.let {
            // The copy always has three slots padded with nulls: a 2-image array copies to [a, b,
            // null], and a 5-image array keeps only its first three.
            val arrayOfNulls = arrayOfNulls<ImageEntity>(3)
            q.student_answer_image = arrayOfNulls
            val len = if (it.size <= 3) {
                it.size
            } else {
                3
            }
            System.arraycopy(it, 0, arrayOfNulls, 0, len)
        }

        return q
    }

    /**是否已经做完题：题型id为"1"时看学生答案是否为空，其它题型看是否有图片且其上传状态为空或为2，没有题型时为false**/
    fun isCompleted(statusArray: Array<UploadImageStatus?>?): Boolean {
        return when (question_channel_type?.id) {
            null -> false
            "1" -> !TextUtils.isEmpty(student_answer)
            else -> {
                student_answer_image?.let {
                    it.forEachIndexed { index, entity ->
                        val status: Int? = statusArray?.get(index)?.status
                        // The first slot with a non-empty file whose status is null or 2 returns
                        // true at once; if no slot qualifies, the result is false.
                        if ((entity != null) && !TextUtils.isEmpty(entity.file) && (status == null || status == 2))
                            return true
                    }
                    false
                } ?: false
            }
        }

    }

    /**
     * 是否需要选择图片
     */
    fun isNeedSelectImage(): Boolean =
        when (question_channel_type?.id) {
            "1" -> {
                false
            }
            else -> {
                true
            }
        }
}
