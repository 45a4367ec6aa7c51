// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// executors. The calls are those of the tree's SendbirdChat.kt and
// CancelableScheduledExecutorService.kt: single threads named after their use.
package com.sendbird.android.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory

public object NamedExecutors {
    private fun named(name: String) = ThreadFactory { Thread(it, name).apply { isDaemon = true } }

    @JvmStatic
    public fun newSingleThreadExecutor(name: String): ExecutorService =
        Executors.newSingleThreadExecutor(named(name))

    @JvmStatic
    public fun newSingleThreadScheduledExecutor(name: String): ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(named(name))
}
