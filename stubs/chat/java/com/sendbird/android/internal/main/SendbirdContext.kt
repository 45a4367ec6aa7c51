// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// context (com.sendbird.android.internal.main). The calls are those of the tree's SendbirdChat.kt,
// SendbirdChatMainProvider.kt and MessageCollection.kt.
package com.sendbird.android.internal.main

import android.content.Context
import com.sendbird.android.AppInfo
import com.sendbird.android.internal.Broadcaster
import com.sendbird.android.user.User

/** What one initialised chat knows: its app, settings and the connected user. */
internal class SendbirdContext(
    val appId: String,
    var useLocalCache: Boolean,
    val applicationContext: Context,
    val broadcaster: Broadcaster,
    isAppActivated: Boolean,
) {
    var active: Boolean = isAppActivated
    var appVersion: String? = null
    var currentUser: User? = null
    val extensionUserAgents: MutableMap<ExtensionFrom, String> = mutableMapOf()

    /** SendbirdChat sets the caching flag under this name and reads it as useLocalCache. */
    var useLocalCaching: Boolean
        get() = useLocalCache
        set(value) {
            useLocalCache = value
        }

    val appInfo: AppInfo
        get() = TODO()

    val changelogBaseTs: Long
        get() = TODO()
}

internal enum class ExtensionFrom {
    None;

    companion object {
        fun from(key: String): ExtensionFrom = TODO()
    }
}
