// Stand-in for the chat SDK, which is not served here, written from the app's calls: internal parts of
// the chat SDK (com.sendbird.android.internal). The calls are those of the tree's SendbirdChat.kt and
// SendbirdChatMainProvider.kt.
package com.sendbird.android.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle

/** Follows whether an activity of the app is in the foreground. */
internal class ApplicationStateHandler : Application.ActivityLifecycleCallbacks {
    var isActive: Boolean = false
        private set

    fun setAutoBackgroundDetection(isAutoBackground: Boolean) {
        TODO()
    }

    fun onActivityResumedInternal() {
        isActive = true
    }

    override fun onActivityResumed(activity: Activity) = onActivityResumedInternal()

    override fun onActivityPaused(activity: Activity) {
        isActive = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** The chat service here runs in the app's own process, so there is no connection to watch. */
internal class NetworkReceiver(private val connectivityManager: ConnectivityManager) {
    fun registerNetworkCallback(context: Context) {}
}

internal class Broadcaster(real: Boolean)
