/*
 * Builds a SendbirdChatMain and wires one SendbirdContext, Broadcaster and EventDispatcher into
 * every collaborator that needs them. The context is created first because the session manager,
 * the websocket client and the command factory all take it. The websocket client comes from an
 * injectable WebSocketClientProvider, so a different client can be supplied through the
 * constructor. Every call builds a new, independent object graph.
 */
package com.sendbird.android.internal.di

import android.content.Context
import com.sendbird.android.internal.ApplicationStateHandler
import com.sendbird.android.internal.Broadcaster
import com.sendbird.android.internal.NetworkReceiver
import com.sendbird.android.internal.eventdispatcher.EventDispatcher
import com.sendbird.android.internal.main.SendbirdChatMain
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.SessionManagerImpl
import com.sendbird.android.internal.network.commands.CommandFactoryImpl
import com.sendbird.android.internal.network.ws.WebSocketClientImpl

/**
 * The default provider builds a WebSocketClientImpl from the context it receives.
 */
internal class SendbirdChatMainProvider(
    private val webSocketClientProvider: WebSocketClientProvider = WebSocketClientProvider { context ->
        WebSocketClientImpl(context)
    }
) {
    @SuppressWarnings("LongParameterList")
    internal fun provideSendbirdChatMain(
        appId: String,
        applicationContext: Context,
        applicationStateHandler: ApplicationStateHandler,
        networkReceiver: NetworkReceiver,
        useLocalCache: Boolean
    ): SendbirdChatMain {
        val broadcaster = Broadcaster(real = true)
        // isAppActivated takes whatever applicationStateHandler.isActive returns at the moment of
        // construction.
        val sendbirdContext = SendbirdContext(
            appId = appId,
            useLocalCache = useLocalCache,
            applicationContext = applicationContext,
            broadcaster = broadcaster,
            isAppActivated = applicationStateHandler.isActive
        )
        val eventDispatcher = EventDispatcher()
        val sessionManager = SessionManagerImpl(sendbirdContext)
        val websocketClient = webSocketClientProvider.provide(sendbirdContext)
        // The command factory shares this eventDispatcher with the SendbirdChatMain returned
        // below.
        val commandFactory = CommandFactoryImpl(sendbirdContext, eventDispatcher)

        return SendbirdChatMain(
            appId = appId,
            applicationStateHandler = applicationStateHandler,
            networkReceiver = networkReceiver,
            broadcaster = broadcaster,
            sendbirdContext = sendbirdContext,
            eventDispatcher = eventDispatcher,
            sessionManager = sessionManager,
            websocketClient = websocketClient,
            commandFactory = commandFactory
        )
    }
}
