// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's web
// socket client provider. The calls are those of the tree's SendbirdChatMainProvider.kt.
package com.sendbird.android.internal.di

import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.ws.WebSocketClient

internal fun interface WebSocketClientProvider {
    fun provide(context: SendbirdContext): WebSocketClient
}
