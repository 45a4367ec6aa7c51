// Stand-in for the chat SDK, which is not served here, written from the app's calls: parts of the chat
// SDK's collections (com.sendbird.android.collection). The calls are those of the tree's SendbirdChat.kt
// and MessageCollection.kt; declaration only, as nothing in the app uses a collection.
package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.SendingStatus

public class GroupChannelCollection

public enum class MessageCollectionInitPolicy { CACHE_AND_REPLACE_BY_API }

public enum class CollectionEventSource {
    CHANNEL_CHANGELOG, EVENT_CHANNEL_CHANGED, EVENT_MESSAGE_SENT, EVENT_MESSAGE_UPDATED, EVENT_POLL_UPDATED,
    EVENT_POLL_VOTED, EVENT_REACTION_UPDATED, EVENT_THREAD_INFO_UPDATED, LOCAL_MESSAGE_CANCELED,
    LOCAL_MESSAGE_FAILED, LOCAL_MESSAGE_PENDING_CREATED, LOCAL_MESSAGE_RESEND_STARTED, MESSAGE_CHANGELOG,
    MESSAGE_FILL, POLL_CHANGELOG,
}

@Suppress("UNUSED_PARAMETER")
public class MessageContext internal constructor(source: CollectionEventSource, sendingStatus: SendingStatus)

@Suppress("UNUSED_PARAMETER")
public class GroupChannelContext internal constructor(source: CollectionEventSource)

internal enum class CollectionLifecycle {
    CREATED, INITIALIZE_STARTED, INITIALIZED_CACHE, INITIALIZED, DISPOSED;

    fun initializeStarted(): Boolean = TODO()
    fun initializeCache(): Boolean = TODO()
}

internal enum class UpdateAction { ADD, UPDATE, DELETE, NONE }

internal class MessageCacheUpsertResults(
    val collectionEventSource: CollectionEventSource,
    val addedMessages: List<BaseMessage>,
    val updatedMessages: List<BaseMessage>,
    val deletedMessages: List<BaseMessage>,
) {
    fun hasChanges(): Boolean = TODO()
    fun addDeletedMessages(messages: List<BaseMessage>): Unit = TODO()
}

/** What the tree's MessageCollection builds on: lifecycle, event handlers and the connection's events. */
public abstract class BaseCollection internal constructor(
    internal val context: SendbirdContext,
    internal val channelManager: ChannelManager,
    internal val userId: String,
) {
    internal val lifecycleLock: Any = Any()
    internal var collectionLifecycle: CollectionLifecycle = CollectionLifecycle.CREATED

    internal fun isLive(): Boolean = TODO()
    internal fun isDisposed(): Boolean = TODO()
    internal fun throwIfNotLive(): Unit = TODO()
    internal fun getOldestTsIfSorted(messages: List<BaseMessage>): Long = TODO()
    internal fun getLatestTsIfSorted(messages: List<BaseMessage>): Long = TODO()
    internal fun tsRangeIfSorted(messages: List<BaseMessage>): LongRange = TODO()

    internal open fun registerEventHandler(): Unit = TODO()
    internal open fun unregisterEventHandler(): Unit = TODO()
    /**
     * Calling dispose throws here; the SDK's dispose closes the collection and stops its events.
     */
    public open fun dispose(): Unit = TODO()

    internal abstract fun onConnected()
    internal abstract fun onReconnectStarted()
    internal abstract fun onReconnected()
    internal abstract fun onDisconnected()
    internal abstract fun onMessageAdded(collectionEventSource: CollectionEventSource, channel: GroupChannel, message: BaseMessage)
    internal abstract fun onMessagesUpdated(collectionEventSource: CollectionEventSource, channel: GroupChannel, messages: List<BaseMessage>)
    internal abstract fun onMessageDeleted(collectionEventSource: CollectionEventSource, channel: GroupChannel, messageId: Long)
    internal abstract fun onChannelUpdated(collectionEventSource: CollectionEventSource, channel: GroupChannel)
    internal abstract fun onChannelsUpdated(collectionEventSource: CollectionEventSource, channels: List<GroupChannel>)
    internal abstract fun onChannelDeleted(collectionEventSource: CollectionEventSource, channel: GroupChannel)
    internal abstract fun onChannelDeleted(collectionEventSource: CollectionEventSource, channelUrl: String)
}
