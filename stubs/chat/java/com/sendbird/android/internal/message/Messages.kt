// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// message handling (com.sendbird.android.internal.message). The calls are those of the tree's
// MessageCollection.kt; declaration only, as nothing in the app shows messages.
package com.sendbird.android.internal.message

import com.sendbird.android.SortOrder
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.handler.MessageChangeLogsHandler
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.handler.TokenDataSource
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.utils.Either
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.params.GapCheckParams
import com.sendbird.android.params.MessageListParams

internal interface MessageManager {
    fun getMessagesBlocking(
        channel: GroupChannel,
        idOrTimestamp: Either<Long, Long>,
        params: MessageListParams,
    ): List<BaseMessage>
}

/** Messages loaded for a collection, and what storing them changed. */
internal class UpsertResultData(
    val messages: List<BaseMessage>,
    val upsertResults: List<MessageUpsertResult>,
    val fromCache: Boolean,
)

internal class GapCheckResult(
    val prevMessages: List<BaseMessage>,
    val prevHasMore: Boolean,
    val nextMessages: List<BaseMessage>,
    val nextHasMore: Boolean,
    val upsertResults: List<MessageUpsertResult>,
)

@Suppress("UNUSED_PARAMETER")
internal class MessageRepository(
    context: SendbirdContext,
    channel: GroupChannel,
    params: MessageListParams,
    channelManager: ChannelManager,
    messageManager: MessageManager,
) {
    fun loadPreviousAndNextFromCache(startingPoint: Long): List<BaseMessage> = TODO()
    fun loadPreviousAndNextWithoutCache(startingPoint: Long): UpsertResultData = TODO()
    fun loadNextFromCacheUntilEnd(baseTs: Long): List<BaseMessage> = TODO()
    fun loadNext(ts: Long): UpsertResultData = TODO()
    fun loadPrevious(ts: Long): UpsertResultData = TODO()
    fun fillNextGap(ts: Long): UpsertResultData = TODO()
    fun fillPreviousGap(ts: Long): UpsertResultData = TODO()
    fun loadNextWithoutCache(ts: Long, size: Int): UpsertResultData = TODO()
    fun loadPreviousWithoutCache(ts: Long, size: Int): UpsertResultData = TODO()
    fun checkHugeGap(params: GapCheckParams): Pair<Boolean, GapCheckResult?> = TODO()
    fun requestChangeLogs(dataSource: TokenDataSource, handler: MessageChangeLogsHandler): Unit = TODO()
    fun dispose(): Unit = TODO()
}

@Suppress("UNUSED_PARAMETER")
internal class SortedMessageList(order: SortOrder) {
    val comparator: Comparator<BaseMessage> get() = TODO()
    val latestMessage: BaseMessage? get() = TODO()
    val oldestMessage: BaseMessage? get() = TODO()

    fun size(): Int = TODO()
    fun isEmpty(): Boolean = TODO()
    fun clear(): Unit = TODO()
    fun get(messageId: Long): BaseMessage? = TODO()
    fun contains(message: BaseMessage): Boolean = TODO()
    fun copyToList(): List<BaseMessage> = TODO()
    fun filter(predicate: (BaseMessage) -> Boolean): List<BaseMessage> = TODO()
    fun addAll(messages: List<BaseMessage>): Unit = TODO()
    fun insertAllIfNotExist(messages: List<BaseMessage>): List<BaseMessage> = TODO()
    fun updateIfExist(message: BaseMessage): Boolean = TODO()
    fun updateAllIfExist(messages: List<BaseMessage>): Unit = TODO()
    fun removeAllIfExist(messages: List<BaseMessage>): Unit = TODO()
    fun removeByMessageId(messageId: Long): BaseMessage? = TODO()
    fun removeAllByMessageId(messageIds: List<Long>): List<BaseMessage> = TODO()
    fun removeAllBefore(ts: Long): List<BaseMessage> = TODO()
    fun getCountBefore(ts: Long, inclusive: Boolean): Int = TODO()
    fun getCountAfter(ts: Long, inclusive: Boolean): Int = TODO()
}
