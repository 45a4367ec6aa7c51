// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's main
// instance (com.sendbird.android.internal.main). The calls are those of the tree's SendbirdChat.kt and
// SendbirdChatMainProvider.kt. It talks to the in-process chat service (chatservice.ChatService) instead
// of a server; declaration only where nothing in the app uses it.
package com.sendbird.android.internal.main

import android.content.Context
import chatservice.ChatService
import com.sendbird.android.ConnectionState
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.BaseChannelHandler
import com.sendbird.android.handler.ConnectionHandler
import com.sendbird.android.internal.ApplicationStateHandler
import com.sendbird.android.internal.Broadcaster
import com.sendbird.android.internal.NetworkReceiver
import com.sendbird.android.internal.caching.ClearCache
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.eventdispatcher.EventDispatcher
import com.sendbird.android.internal.handler.DBInitHandler
import com.sendbird.android.internal.network.RequestQueue
import com.sendbird.android.internal.network.SessionManagerImpl
import com.sendbird.android.internal.network.commands.CommandFactoryImpl
import com.sendbird.android.internal.network.ws.WebSocketClient
import com.sendbird.android.user.User
import java.io.Closeable

@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal class SendbirdChatMain(
    appId: String,
    applicationStateHandler: ApplicationStateHandler,
    networkReceiver: NetworkReceiver,
    broadcaster: Broadcaster,
    sendbirdContext: SendbirdContext,
    eventDispatcher: EventDispatcher,
    sessionManager: SessionManagerImpl,
    websocketClient: WebSocketClient,
    commandFactory: CommandFactoryImpl,
) {
    val context: SendbirdContext = sendbirdContext
    val currentUserManager = CurrentUserManager(sendbirdContext)

    /** The chat data lives in the chat service, so there is no local database: nothing to open or close. */
    val db = Closeable { }

    fun openDatabase(context: Context, handler: DBInitHandler) {
        handler.onStarted()
        handler.onCompleted()
    }

    fun stopLocalCachingJobs(clearCache: ClearCache) {}

    /** The service knows the user from here on; a push token given before the connection is registered now. */
    fun connect(
        userId: String,
        accessToken: String?,
        apiHost: String?,
        wsHost: String?,
        handler: (User?, SendbirdException?) -> Unit,
    ) {
        val user = ChatService.connect(userId).let { User(it.id, it.nickname, it.profileUrl) }
        context.currentUser = user
        currentUserManager.registerPendingPushToken()
        handler(user, null)
    }

    fun disconnect(handler: () -> Unit) {
        context.currentUser = null
        handler()
    }

    fun destroy() = disconnect { }

    val connectionState: ConnectionState
        get() = TODO()

    val channelManager: ChannelManager
        get() = TODO()

    val requestQueue: RequestQueue
        get() = TODO()

    fun addChannelHandler(identifier: String, handler: BaseChannelHandler): Unit = TODO()

    fun removeChannelHandler(identifier: String): BaseChannelHandler? = TODO()

    fun addConnectionHandler(identifier: String, handler: ConnectionHandler): Unit = TODO()

    fun removeConnectionHandler(identifier: String): ConnectionHandler? = TODO()
}
