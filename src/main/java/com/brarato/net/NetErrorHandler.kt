/*
 * Coroutine exception handler that shows failures as toasts; it is used by the loading and
 * UserManager launches.
 */
package com.brarato.net

import com.brarato.base.utils.toast
import com.brarato.ext.toJsonObject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.HttpException

/**
 * Shows a failed request's message: the server's "msg" when it sent one.
 */
object NetErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only HTTP error responses have a body here; other exceptions give null.
        val body = (exception as? HttpException)?.response()?.errorBody()?.string()
        // Falls back to the exception message when there is no body or no "msg" field.
        toast(body?.toJsonObject()?.get("msg")?.asString ?: exception.message)
    }
}
