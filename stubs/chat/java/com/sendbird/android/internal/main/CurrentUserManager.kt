// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// handling of the connected user. The calls are those of the tree's SendbirdChat.kt; it asks the
// in-process chat service (chatservice.ChatService).
package com.sendbird.android.internal.main

import chatservice.ChatService
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.UserEventHandler
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.params.UserUpdateParams
import com.sendbird.android.push.PushTokenRegistrationStatus
import com.sendbird.android.push.PushTokenType

/** The connected user's profile, push tokens, unread count and event handlers. */
internal class CurrentUserManager(private val context: SendbirdContext) {
    private val userEventHandlers = LinkedHashMap<String, UserEventHandler>()
    private var pendingPushToken: Pair<String, Boolean>? = null

    init {
        ChatService.listeners += ChatService.Listener { userId, total ->
            if (userId == context.currentUser?.userId) {
                userEventHandlers.values.toList().forEach { handler ->
                    handler.runOnThreadOption { it.onTotalUnreadMessageCountChanged(total, emptyMap()) }
                }
            }
        }
    }

    fun subscribe(identifier: String, handler: UserEventHandler) {
        userEventHandlers[identifier] = handler
    }

    fun unsubscribe(identifier: String): UserEventHandler? = userEventHandlers.remove(identifier)

    fun updateCurrentUserInfo(params: UserUpdateParams, handler: (SendbirdException?) -> Unit) {
        val user = context.currentUser ?: return handler(notConnected())
        ChatService.updateUser(user.userId, params.nickname, params.profileImageUrl)
        params.nickname?.let { user.nickname = it }
        params.profileImageUrl?.let { user.profileUrl = it }
        handler(null)
    }

    /** Without a connected user the token waits, and is registered on connecting. */
    fun registerPushToken(
        type: PushTokenType,
        token: String,
        unique: Boolean,
        alwaysPush: Boolean,
        ignoreCache: Boolean,
        handler: (PushTokenRegistrationStatus, SendbirdException?) -> Unit,
    ) {
        val user = context.currentUser
        if (user == null) {
            pendingPushToken = token to unique
            handler(PushTokenRegistrationStatus.PENDING, null)
            return
        }
        ChatService.registerPushToken(user.userId, token, unique)
        handler(PushTokenRegistrationStatus.SUCCESS, null)
    }

    fun registerPendingPushToken() {
        val (token, unique) = pendingPushToken ?: return
        pendingPushToken = null
        context.currentUser?.let { ChatService.registerPushToken(it.userId, token, unique) }
    }

    fun unregisterAllPushTokens(handler: (SendbirdException?) -> Unit) {
        val user = context.currentUser ?: return handler(notConnected())
        ChatService.unregisterAllPushTokens(user.userId)
        handler(null)
    }

    fun getSubscribedTotalUnreadMessageCount(): Int =
        context.currentUser?.let { ChatService.unreadCount(it.userId) } ?: 0

    private fun notConnected() = SendbirdException("No user is connected.")
}
