/*
 * Runs the two startup requests, settings and profile, in parallel through Retrofit and reports
 * once to an InitialServerCallListener. The shared counter numberOfCalls starts at 2, and each
 * successful callback decrements it before initialCallsDone checks for zero. The first failure
 * sets the counter to -1, so later results can neither reach zero nor report again. The running
 * flag blocks a second start until success or error clears it, or until setRunning resets it.
 */
package com.zenderio.mia.Net

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Utils.Listeners.InitialServerCallListener
import com.zenderio.mia.Utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object InitialServerCall {

    internal var numberOfCalls: Int = 0

    private var running = false

    fun setRunning(running: Boolean) {
        this.running = running
    }

    //Make all needed server calls that has to be done before start replying to user requests
    fun initialCalls(initialServerCallListener: InitialServerCallListener) {

        // A call made while a round is in flight returns without touching its listener, so only
        // the first caller's listener hears the result.
        if (running) return

        running = true

        // Must equal the number of requests enqueued below; adding a request means raising this
        // count.
        numberOfCalls=2

        Network.API.getSettings().enqueue(object : Callback<BackendResponse<ObjectModelSettings>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelSettings>>, response: Response<BackendResponse<ObjectModelSettings>>) {

                try {
                    response.body()?.data?.categories?.forEach {
                        LogUtil.log("CATEGORIES", it.toString())
                    }
                } catch (ex: Exception) {
                    LogUtil.log("Initial calls", ex)
                }

                AppClass.settingsData = response.body()?.data

                // The decrement sits inside the updateCounts callback and behind a safe call, so
                // it runs only when the response carried settings data and updateCounts invokes
                // the lambda.
                AppClass.settingsData?.updateCounts{
                    numberOfCalls--
                    initialCallsDone(initialServerCallListener)
                }
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelSettings>>, t: Throwable) {
                initialCallsError(t.message, initialServerCallListener)
            }
        })

        Network.API.getProfile().enqueue(object : Callback<BackendResponse<ObjectModelUserProfile>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelUserProfile>>?, response: Response<BackendResponse<ObjectModelUserProfile>>?) {
                AppClass.userProfile = response?.body()?.data

                numberOfCalls--
                initialCallsDone(initialServerCallListener)
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelUserProfile>>?, e: Throwable?) {
                initialCallsError(e?.message, initialServerCallListener)
            }
        })
    }

    //Called when a single call is done
    //Calls onSuccess when all are complete
    internal fun initialCallsDone(listener: InitialServerCallListener) {
        LogUtil.log("INITIAL CALLS DONE", "" + numberOfCalls)

        if (numberOfCalls == 0) {
            running = false
            listener.onSuccess()
        }
    }

    //Called when a single call has error
    //Calls onError if its first occurrence
    internal fun initialCallsError(errorMessage: String?, listener: InitialServerCallListener) {
        LogUtil.log("INITIAL CALLS ERROR", "" + numberOfCalls)

        // Example: settings fails first, which sets -1 and calls onError; the profile then
        // succeeds, the counter drops to -2, and onSuccess never fires. A second failure sees -1
        // and is ignored.
        if (numberOfCalls >= 0) {

            //Make numberOfCalls negative so next calls won't be accepted
            numberOfCalls=-1

            running = false
            listener.onError(errorMessage)
        }
    }
}
