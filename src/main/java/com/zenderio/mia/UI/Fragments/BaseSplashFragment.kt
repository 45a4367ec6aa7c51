/*
 * Splash screen that starts loading as soon as the fragment is created, before any view exists. It
 * checks connectivity, renews the session token for the stored user, refreshes the stored user
 * data and runs the initial server calls. The result goes to the listener set through
 * onDataLoaded. That listener is read only when a callback actually runs, so one set after
 * onCreate still hears about a response that arrives later. The offline path and an error in the
 * initial calls show a dialog instead and never call the listener.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelToken
import com.zenderio.mia.Net.InitialServerCall
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.GlobalNetworkListener
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.isOnline
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseSplashFragment : GlobalFragment() {

    /**
     * Receives the outcome: onSuccess once the initial server calls finish, onFailure after the
     * session is cleared. Only onDataLoaded assigns it, and a null listener means the outcome is
     * dropped.
     */
    internal var mDataLoadedListener: GlobalNetworkListener<*, *>? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //load data
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.fragment_splash, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //show progress bar after a delay
        val progressBar = view.findViewById<ProgressBar>(R.id.loginDotProgress)
        // The runnable looks the bar up again through the fragment's current view, so if the view
        // is gone after the 1000 ms delay the call does nothing.
        progressBar?.postDelayed(
            {
                this@BaseSplashFragment.view?.findViewById<ProgressBar>(R.id.loginDotProgress)?.visibility = View.VISIBLE
            },
            1000L
        )
    }

    fun onDataLoaded(listener: GlobalNetworkListener<*, *>?) {
        mDataLoadedListener = listener
    }

    /**
     * Open for subclasses, and called from onCreate rather than onViewCreated.
     */
    protected open fun loadData() {
        LogUtil.log("CALL splash", "1")

        // Offline ends here: the no-internet dialog is shown and the listener is never told.
        if (!applicationContext.isOnline) {
            AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_NO_INTERNET, null)
            return
        }

        refreshUser()
    }

    fun refreshUser() {
        // With no stored token there is nothing to renew, so the session is cleared and failure is
        // reported through wait(500), the same way as the network failure path below.
        if (config.token.isNullOrBlank()) {
            config.logout()
            wait(500) { mDataLoadedListener?.onFailure() }
            return
        }
        Network.API.refreshToken(config.userId)
            .enqueue(object : Callback<BackendResponse<ObjectModelToken>> {
                override fun onResponse(
                    call: Call<BackendResponse<ObjectModelToken>>?,
                    response: Response<BackendResponse<ObjectModelToken>>?
                ) {
                    // Only a successful renewal reaches here: Network.API hands error statuses and
                    // a missing body to onFailure.
                    config.token = response?.body()?.data?.token
                    // The returned expires_at is multiplied by 1000 before storing, so 3600
                    // becomes 3600000; a missing value stores 0.
                    config.tokenExpiration = (response?.body()?.data?.expires_at ?: 0).times(1000)
                    // The user id is reassigned only when it differs, and the returned value may
                    // itself be null.
                    if (config.userId != response?.body()?.data?.user_id)
                        config.userId = response?.body()?.data?.user_id
                    // The listener hears success only after these calls succeed; on error only the
                    // general dialog appears and mDataLoadedListener is not called.
                    InitialServerCall.initialCalls(object : Listeners.InitialServerCallListener {
                        override fun onSuccess() {
                            mDataLoadedListener?.onSuccess()
                        }

                        override fun onError(message: String) {
                            LogUtil.log("LOGIN Error", message + "\n\n")
                            AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
                        }
                    })
                }

                // A failed renewal clears the session exactly like the missing-token case.
                override fun onFailure(call: Call<BackendResponse<ObjectModelToken>>?, t: Throwable?) {
                    config.logout()
                    wait(500) { mDataLoadedListener?.onFailure() }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
