/*
 * Wraps Retrofit calls whose body is the payload itself, with no BackendResponse envelope. enqueue
 * logs status, URL and elapsed time, passes any non-null successful body to the caller, and routes
 * HTTP errors and transport failures through the inner onFailure. That step posts no session
 * events, and only a NetworkErrorException reaches the caller unchanged. The other Call methods go
 * straight to the delegate.
 */
package com.zenderio.mia.Net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelNetworkError
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListener
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.isOnline
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnwrappedNetworkBackendCall<T>(var delegate: Call<T>) : Call<T> {
    private var overrideHandler: GlobalListener<Callback<T>?>? = null
    /**
     * When non-null, enqueue answers at once with this value as a successful response and sends no
     * request.
     */
    private var mCache: T? = null

    override fun enqueue(callback: Callback<T>) {
        if (overrideHandler != null) {
            overrideHandler?.onEvent(callback)
            return
        }
        if (mCache != null) {
            callback.onResponse(this, Response.success(mCache))
            return
        }
        val startTime = System.currentTimeMillis()
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val url = response.code().toString() + " " + response.raw().request.method + " " + response.raw().request.url
                LogUtil.log("BACKEND CALL", "URL: $url")
                val responseTime = (System.currentTimeMillis() - startTime)
                LogUtil.log("RESPONSE_TIME", "${formatTime(responseTime)} for $url")
                if (!response.isSuccessful) {
                    onFailure(call, handleErrorResponse(response, url))
                }else if(response.body() == null){
                    onFailure(call, Exception("response body is null for: $url"))
                } else {
                    callback.onResponse(call, response)
                }
            }


            override fun onFailure(call: Call<T>, t: Throwable) {
                val url = call.request().method + " " + call.request().url
                if (isOnline(applicationContext)) LogUtil.log("BackendCall", url, t)
                else LogUtil.log("BackendCall", "*OFFLINE*: $url")
                when (t) {
                    is NetworkErrorException -> {
                        // Parsed HTTP errors reach the caller with the server's error model
                        // whatever the status code, 401 included.
                        callback.onFailure(call, t)
                    }
                    else -> {
                        // Everything else, including transport errors, a null body and an error
                        // body that could not be parsed, reaches the caller only as the general
                        // dialog text.
                        callback.onFailure(call, Throwable(Enums.AlertDialogCode.DIALOG_ERROR_GENERAL.text))
                    }
                }
            }
        })
    }

    /**
     * Parses the error body directly as ObjectModelNetworkError. On any exception it returns a
     * plain Exception, which the inner onFailure then replaces with the general text.
     */
    internal fun handleErrorResponse(response: Response<T>, url: String): Throwable {
        return try {
            val gson = Gson()
            val objectType = object : TypeToken<ObjectModelNetworkError>() {}.type
            val errorResponse = gson.fromJson<ObjectModelNetworkError>(response.errorBody()?.string(), objectType)
            NetworkErrorException(errorResponse.toString() + "\nServer not success - " + response.message() + " for: " + url, errorResponse)// Server not success even with errorBody
        } catch (e: Exception) {
            Exception("Error parsing errorResponse - " + response.message() + " for: " + url)
        }

    }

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
     * Returns the delegate's clone, not a wrapper, so enqueuing it skips this class's logging and
     * error routing.
     */
    override fun clone(): Call<T> = delegate.clone()

    override fun execute(): Response<T> = delegate.execute()

    override fun request(): Request = delegate.request()

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun timeout(): Timeout = delegate.timeout()
}
