/*
 * Wraps a Retrofit call whose body is a BackendResponse envelope and adds logging, timing and
 * error routing to enqueue. Each response is logged with its status, method, URL and elapsed time,
 * then either handed to the caller or turned into a Throwable and passed to the same inner
 * onFailure. That onFailure sorts the failure, posts a SessionExpiredEvent on the EventBus for the
 * 401 expiry cases and otherwise forwards a failure to the caller. The other Call methods go
 * straight to the delegate.
 */
package com.zenderio.mia.Net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.NetworkErrorType
import com.zenderio.mia.Models.NetworkResponseCode
import com.zenderio.mia.Models.ObjectModelNetworkError
import com.zenderio.mia.Models.SessionExpiredEvent
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListener
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.isOnline
import okhttp3.Request
import okio.Timeout
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkBackendCall<T>(var delegate: Call<BackendResponse<T>>) : Call<BackendResponse<T>> {
    /**
     * When set, enqueue gives the caller's callback to this listener and sends no request.
     */
    private var overrideHandler: GlobalListener<Callback<BackendResponse<T>>?>? = null
    /**
     * When non-null, enqueue answers at once with this value wrapped as a successful
     * BackendResponse, with no request and no timing.
     */
    private var mCache: T? = null

    override fun enqueue(callback: Callback<BackendResponse<T>>) {
        if (overrideHandler != null) {
            overrideHandler?.onEvent(callback)
            return
        }
        if (mCache != null) {
            callback.onResponse(this, Response.success(BackendResponse(data = mCache)))
            return
        }
        val startTime = System.currentTimeMillis()
        delegate.enqueue(object : Callback<BackendResponse<T>> {
            override fun onResponse(call: Call<BackendResponse<T>>, response: Response<BackendResponse<T>>) {
                val url = response.code().toString() + " " + response.raw().request.method + " " + response.raw().request.url
                LogUtil.log("BACKEND CALL", "URL: $url")
                val responseTime = (System.currentTimeMillis() - startTime)
                LogUtil.log("RESPONSE_TIME", "${formatTime(responseTime)} for $url")
                if (!response.isSuccessful) {
                    // An HTTP error is parsed, then routed through the inner onFailure below, so
                    // it gets the same logging and 401 handling as a transport failure.
                    onFailure(call, handleErrorResponse(response, url))
                }else if(response.body() == null){
                    // As a plain Exception this falls to the last branch of the inner onFailure,
                    // so the caller sees only the general error text.
                    onFailure(call, Exception("response body is null for: $url"))
                } else if (response.body()?.error != null) {
                    // An envelope that carries an error goes straight to the caller and skips the
                    // inner onFailure, so no session-expiry event is posted for it, even if the
                    // error says 401.
                    callback.onFailure(call, NetworkErrorException(errorResponse = response.body()?.error))
                } else {
                    callback.onResponse(call, response)
                }
            }


            override fun onFailure(call: Call<BackendResponse<T>>, t: Throwable) {
                val url = call.request().method + " " + call.request().url
                if (isOnline(applicationContext)) LogUtil.log("BackendCall", url, t)
                else LogUtil.log("BackendCall", "*OFFLINE*: $url")
                when (t) {
                    is NetworkErrorException -> {
                        // Failures of the sessions endpoint always reach the caller, so a 401
                        // there is reported and not treated as an expired session.
                        if(call.request().url.toString().contains("device/api/v1/sessions")) callback.onFailure(call, t)
                        else when (t.errorResponse?.httpCode ?: 0) {
                            NetworkResponseCode.HTTP_401 -> {
                                when (t.errorResponse?.errorType) {
                                    NetworkErrorType.TOKEN_EXPIRED -> {
                                        // With an expired token only the event is posted, and the
                                        // caller's callback is not called for this request.
                                        EventBus.getDefault().post(SessionExpiredEvent(0))
                                    }
                                    else -> callback.onFailure(call, t)
                                }
                            }
                            else -> {
                                callback.onFailure(call, t)
                            }
                        }
                    }
                    is GenericBackendException -> {
                        // A 401 that could not be parsed also signals session expiry; every other
                        // code goes to the caller.
                        when (t.code) {
                            NetworkResponseCode.HTTP_401 -> EventBus.getDefault().post(SessionExpiredEvent(0))
                            else -> {
                                when (t.code) {
                                    NetworkResponseCode.HTTP_401 -> EventBus.getDefault().post(SessionExpiredEvent(0))
                                }
                                callback.onFailure(call, t)
                            }
                        }
                    }
                    else -> {
                        // Any other throwable, such as an IO error or the null-body Exception, is
                        // replaced by a Throwable that carries only the general dialog text, and
                        // the original appears only in the log.
                        callback.onFailure(call, Throwable(Enums.AlertDialogCode.DIALOG_ERROR_GENERAL.text))
                    }
                }
            }
        })
    }

    /**
     * Parses the error body as a BackendResponse of ObjectModelNetworkError and uses its data in
     * preference to its error field. If there is no body, Gson returns null and reading error
     * throws. That case, or any parse failure, yields a GenericBackendException with only the
     * status code and message, and the 401 rule above still acts on that exception.
     */
    internal fun handleErrorResponse(response: Response<BackendResponse<T>>, url: String): Throwable {
        try {
            val gson = Gson()
            val objectType = object : TypeToken<BackendResponse<ObjectModelNetworkError>>() {}.type
            val errorResponse = gson
                    .fromJson<BackendResponse<ObjectModelNetworkError>>(response.errorBody()?.string(), objectType)

            return NetworkErrorException(errorResponse.error.toString() + "\nServer not success - " + response.message() + " for: " + url, errorResponse.data
                    ?: errorResponse.error)// Server not success even with errorBody
        } catch (e: Exception) {
            return GenericBackendException(response.code(),response.message())
        }
    }

    /**
     * Splits elapsed milliseconds into seconds and a remainder: 1250 gives "1s 250ms" and 999
     * gives "999ms". Seconds are taken modulo 60, so whole minutes are not shown.
     */
    fun formatTime(time: Long): String {
        val milliseconds = time % 1000
        val seconds = time / 1000 % 60
        return if (seconds > 0) "${seconds}s ${milliseconds}ms" else "${milliseconds}ms"
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean = delegate.isCanceled

    /**
     * Returns the delegate's clone, not a wrapper, so enqueuing the clone skips this class's
     * logging and error routing.
     */
    override fun clone() = delegate.clone()

    override fun execute(): Response<BackendResponse<T>> = delegate.execute()

    override fun request(): Request = delegate.request()

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun timeout(): Timeout = delegate.timeout()
}
