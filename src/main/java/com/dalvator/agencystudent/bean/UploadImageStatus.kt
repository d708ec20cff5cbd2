/*
 * Tracks a single image upload. It holds the fixed file path, a status code drawn from the
 * companion constants, a progress value clamped to 0..100, and the server URL.
 */
package com.dalvator.agencystudent.bean

class UploadImageStatus(_filePath: String) {
    /**
     * 当前上传的图片路径
     * */
    val filePath = _filePath

    /**
     * 上传之后的状态
     * */
    var status = STATUS_NONE


    /**
     * 进度，限制在 0-100 之间
     * */
    var progress = 0
        set(value) {
            // Out-of-range input is clamped, so setting 150 stores 100 and -5 stores 0.
            field = when {
                value < 0 -> {
                    0
                }
                value > 100 -> {
                    100
                }
                else -> value
            }
        }

    /**
     * 图片上传成功之后，文件在服务器的地址
     * */
    var resultUrl: String? = null

    /**
     * STATUS_NONE (-1) is the value status starts with.
     */
    companion object {
        const val STATUS_NONE = -1

        /**
         * 现在准备上传
         * */
        const val STATUS_START = 0

        /**
         * 正在上传图片，可通过 progress 获取进度
         * */
        const val STATUS_UPLOADING = 1

        /**
         * 上传完成之后 [resultUrl] 数值才有效
         * */
        const val STATUS_COMPLETE = 2

        const val STATUS_ERROR = 3
    }

}
