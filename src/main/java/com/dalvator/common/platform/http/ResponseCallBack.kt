/*
 * Defines a callback contract with separate success and failure notifications that carry a status
 * and error text.
 */
package com.dalvator.common.platform.http

interface ResponseCallBack {

    fun onSuccess(contentMsg: String?, status: Int, errorMsg: String?)

    fun onFailure(statusCode: Int, errorMsg: String?)
}
