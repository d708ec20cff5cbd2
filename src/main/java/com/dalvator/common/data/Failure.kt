/*
 * Closed set of failure kinds for exhaustive when checks; BusinessError compares by value,
 * UploadFileError by identity.
 */
package com.dalvator.common.data

sealed class Failure {

    //网络连接错误
    object NetworkConnection : Failure()
    //服务端错误
    object ServerError : Failure()
    //数据错误
    object DataError : Failure()

    //接口返回错误
    data class BusinessError(val statusCode: Int?, val errorMsg: String?) : Failure()

    //上传文件失败
    class UploadFileError(val key: Any?) : Failure()
}
