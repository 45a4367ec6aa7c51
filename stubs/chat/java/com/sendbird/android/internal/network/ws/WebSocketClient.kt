// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's web
// socket client. The calls are those of the tree's SendbirdChatMainProvider.kt; declaration only, as the
// chat service here runs in the app's process.
package com.sendbird.android.internal.network.ws

import com.sendbird.android.internal.main.SendbirdContext

internal interface WebSocketClient

internal class WebSocketClientImpl(context: SendbirdContext) : WebSocketClient
