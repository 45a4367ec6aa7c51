// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// channel manager (com.sendbird.android.internal.channel). The calls are those of the tree's
// SendbirdChat.kt and MessageCollection.kt; declaration only, as nothing in the app reaches it.
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.collection.GroupChannelCollection
import com.sendbird.android.collection.MessageCollection
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.internal.utils.Either
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.ReactionEvent
import com.sendbird.android.message.ThreadInfoUpdateEvent
import com.sendbird.android.params.GroupChannelCollectionCreateParams
import com.sendbird.android.params.MessageCollectionCreateParams
import com.sendbird.android.poll.PollUpdateEvent
import com.sendbird.android.poll.PollVoteEvent

internal interface ChannelManager {
    val channelCacheManager: ChannelCacheManager

    fun subscribe(identifier: String, handler: InternalGroupChannelHandler)
    fun unsubscribe(isInternal: Boolean, identifier: String)
    fun getChannel(
        type: ChannelType,
        isInternal: Boolean,
        channelUrl: String,
        fromCache: Boolean,
        handler: (BaseChannel?, SendbirdException?) -> Unit,
    )
    fun getMyGroupChannelChangeLogs(
        tokenOrTimestamp: Either<String?, Long>,
        customTypes: List<String>?,
        includeEmpty: Boolean,
        includeFrozen: Boolean,
        handler: (List<GroupChannel>?, List<String>?, Boolean, String?, SendbirdException?) -> Unit,
    )
    fun createMessageCollection(params: MessageCollectionCreateParams): MessageCollection
    fun createGroupChannelCollection(params: GroupChannelCollectionCreateParams): GroupChannelCollection
}

internal interface ChannelCacheManager {
    fun runMessageSync(channel: GroupChannel, collectionMode: Boolean)
    fun stopMessageSync(channel: GroupChannel)
    fun loadMessage(messageId: Long): BaseMessage?
    fun loadPendingMessages(channel: GroupChannel): List<BaseMessage>
    fun loadFailedMessages(channel: GroupChannel): List<BaseMessage>
    fun deleteFailedMessages(channel: GroupChannel, messages: List<BaseMessage>): List<String>
}

internal interface InternalGroupChannelHandler {
    fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent)
    fun onThreadInfoUpdated(channel: BaseChannel, threadInfoUpdateEvent: ThreadInfoUpdateEvent)
    fun onPollUpdated(channel: GroupChannel, event: PollUpdateEvent)
    fun onPollVoted(channel: GroupChannel, event: PollVoteEvent)
    fun onLocalMessageUpserted(upsertResult: MessageUpsertResult)
    fun onLocalMessageCancelled(canceledMessage: BaseMessage)
    fun onMessageUpdateAckReceived(channel: BaseChannel, message: BaseMessage)
    fun onMessageOffsetTimestampChanged(channel: GroupChannel)
    fun onMessageReceived(channel: BaseChannel, message: BaseMessage)
}
