/*
 * Generic response envelope. A statusCode left at its default of -1 is treated by httpRequest as a
 * business error, not as success.
 */
package com.dalvator.common.platform.http

class HttpEntity<T> {

    var statusCode: Int = -1
    var errorMsg: String? = null
    var returnResult: T? = null
}
