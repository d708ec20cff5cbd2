/*
 * Runs a Retrofit call in a coroutine and turns its outcome into a success or failure callback.
 * The coroutine is launched in the given scope, or in the view model's own scope when none is
 * passed, so by default the work is cancelled along with the view model. A 2xx reply is unwrapped
 * from its HttpEntity envelope and judged by statusCode. An HTTP error, a missing body or a thrown
 * exception becomes a Failure.
 */
package com.dalvator.common.platform.http

import androidx.lifecycle.viewModelScope

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger

import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import retrofit2.Response

const val UNKNOWN_NETWORK_ERROR = "获取数据失败，请重试。"
fun <W> BaseViewModel.httpRequest(request:suspend () -> Response<HttpEntity<W>>,onSuccess:(data:W) -> Unit,onFailure:(failure:Failure) -> Unit,scope: CoroutineScope? = null) {
    (scope ?: viewModelScope).launch {
        try {
            val response = request()
            if (response.isSuccessful) {
                val entity = response.body()
                if (entity == null) {
                    Logger.d(response.code())
                    onFailure(Failure.ServerError)
                } else {

                    // A statusCode of 0 means success. returnResult goes through an unchecked
                    // cast, so a null result is not filtered out here and reaches onSuccess as is.
                    if (entity.statusCode == 0) {
                        onSuccess(entity.returnResult as W)
                    } else if (entity.statusCode == HttpConfig.ERR_CODE_TOKEN_INVALID) {
                        Logger.d(entity.errorMsg)
                        // The token-invalid code is broadcast to ObservableManager observers under
                        // a fixed key before the caller's onFailure receives the same
                        // BusinessError.
                        ObservableManager.get().notify("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE", Failure.BusinessError(entity.statusCode,entity.errorMsg))
                        onFailure(Failure.BusinessError(entity.statusCode,entity.errorMsg))
                    } else {
                        Logger.d(entity.errorMsg)
                        // A blank server message is replaced in the entity itself with the generic
                        // retry text, so the failure carries non-empty text.
                        if (entity.errorMsg.isNullOrEmpty()) {
                            entity.errorMsg = UNKNOWN_NETWORK_ERROR
                        }
                        onFailure(Failure.BusinessError(entity.statusCode, entity.errorMsg))
                    }
                }
            } else {
                onFailure(Failure.ServerError)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only an unresolvable host counts as a connection failure. Every other exception,
            // including one thrown from inside the callbacks, maps to ServerError.
            if (e is UnknownHostException) {
                onFailure(Failure.NetworkConnection)
            } else {
                onFailure(Failure.ServerError)
            }
        }
    }
}
