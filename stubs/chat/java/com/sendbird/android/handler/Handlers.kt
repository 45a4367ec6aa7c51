// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// handlers (com.sendbird.android.handler). The calls are those of the app (ChatUtils) and the tree's
// SendbirdChat.kt and MessageCollection.kt.
package com.sendbird.android.handler

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.collection.GroupChannelContext
import com.sendbird.android.collection.MessageContext
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.EmojiContainer
import com.sendbird.android.push.PushTokenRegistrationStatus
import com.sendbird.android.user.User

public interface InitResultHandler {
    public fun onMigrationStarted()
    public fun onInitSucceed()
    public fun onInitFailed(e: SendbirdException)
}

public fun interface ConnectHandler {
    public fun onConnected(user: User?, e: SendbirdException?)
}

public fun interface DisconnectHandler {
    public fun onDisconnected()
}

public fun interface CompletionHandler {
    public fun onResult(e: SendbirdException?)
}

public fun interface PushTokenWithStatusHandler {
    public fun onRegistered(status: PushTokenRegistrationStatus, e: SendbirdException?)
}

/** Told about the current user's events; the app listens for the total unread count. */
public abstract class UserEventHandler {
    public abstract fun onFriendsDiscovered(users: List<User>)
    public abstract fun onTotalUnreadMessageCountChanged(count: Int, totalCountByCustomType: Map<String, Int>)
}

public abstract class BaseChannelHandler

public interface ConnectionHandler

public fun interface AllEmojiHandler {
    public fun onResult(emojiContainer: EmojiContainer?, e: SendbirdException?)
}

public fun interface GroupChannelChangeLogsHandler {
    public fun onResult(
        updatedChannels: List<GroupChannel>?,
        deletedChannelUrls: List<String>?,
        hasMore: Boolean,
        token: String?,
        e: SendbirdException?,
    )
}

public fun interface BaseMessagesHandler {
    public fun onResult(messages: List<BaseMessage>?, e: SendbirdException?)
}

public fun interface RemoveFailedMessagesHandler {
    public fun onResult(requestIds: List<String>?, e: SendbirdException?)
}

public interface MessageCollectionInitHandler {
    public fun onCacheResult(cachedList: List<BaseMessage>?, e: SendbirdException?)
    public fun onApiResult(apiResultList: List<BaseMessage>?, e: SendbirdException?)
}

public interface MessageCollectionHandler {
    public fun onMessagesAdded(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)
    public fun onMessagesUpdated(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)
    public fun onMessagesDeleted(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)
    public fun onChannelUpdated(context: GroupChannelContext, channel: GroupChannel)
    public fun onChannelDeleted(context: GroupChannelContext, channelUrl: String)
    public fun onHugeGapDetected()
}

public interface MessageChangeLogsHandler {
    public fun onResult(updated: List<BaseMessage>, deleted: List<Long>, token: String?)
    public fun onError(e: SendbirdException) {}
}
