/*
 * Lists numeric file type codes, grouped by range: images, videos, audio, then documents.
 */
package com.dalvator.agencystudent.bean

enum class FileType(val code: Int) {
    IMAGES_JPG(1),
    IMAGES_PNG(2),
    IMAGES_GIF(3),
    IMAGES_BMP(4),
    VIDEO_MP4(21),
    VIDEO_AVI(22),
    VIDEO_MOV(23),
    VIDEO_TS(24),
    VIDEO_WEBM(25),
    VIDEO_MMKV(26),
    AUDIO_MP3(41),
    FILE_ZIP(61),
    FILE_TEXT(62),
    FILE_PDF(63),
    FILE_PPTX(64),
    FILE_PPT(65),
    FILE_DOCX(66),
    FILE_DOC(67);

    companion object {
        /**
         * Compares decimal text exactly, so only "1" to "4" match; "01" or "3.0" do not.
         */
        fun isImageFile(code: String): Boolean {
            return listOf(IMAGES_JPG,
                    IMAGES_PNG,
                    IMAGES_GIF, IMAGES_BMP)
            .map { it.code.toString() }.contains(code)
        }
    }
}
