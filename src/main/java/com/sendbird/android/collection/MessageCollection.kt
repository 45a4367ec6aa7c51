/*
 * Keeps an in-memory, sorted window of one group channel's messages around a starting timestamp,
 * and keeps that window in step with the local cache, the server and live channel events,
 * reporting changes to an optional MessageCollectionHandler. initialize fills the window from the
 * cache and then from the API on a single worker thread. After that, loadNext and loadPrevious
 * extend it a page at a time and set hasNext and hasPrevious from whether a full page came back.
 * Live and local-send events go through upsertMessagesToCache, which decides for each message
 * whether to add, update or delete it, and the notify helpers then post the outcome to the
 * handler. On connect or reconnect, checkChanges pulls changelogs and runs huge-gap detection,
 * which fills gaps on dedicated workers and widens oldestSyncedTs and latestSyncedTs, the range
 * confirmed against the server.
 */
package com.sendbird.android.collection

import android.util.Log
import com.sendbird.android.SortOrder
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.BaseMessagesHandler
import com.sendbird.android.handler.MessageChangeLogsHandler
import com.sendbird.android.handler.MessageCollectionHandler
import com.sendbird.android.handler.MessageCollectionInitHandler
import com.sendbird.android.handler.RemoveFailedMessagesHandler
import com.sendbird.android.internal.caching.LocalCachePrefs
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.channel.InternalGroupChannelHandler
import com.sendbird.android.internal.handler.PollChangeLogsHandler
import com.sendbird.android.internal.handler.TokenDataSource
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.message.MessageManager
import com.sendbird.android.internal.message.MessageRepository
import com.sendbird.android.internal.message.SortedMessageList
import com.sendbird.android.internal.poll.PollChangeLogsPager
import com.sendbird.android.internal.stats.LocalCacheStat
import com.sendbird.android.internal.stats.StatCollector
import com.sendbird.android.internal.utils.AtomicLongEx
import com.sendbird.android.internal.utils.CancelableExecutorService
import com.sendbird.android.internal.utils.Either
import com.sendbird.android.internal.utils.filterMapToSentMessages
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.internal.utils.runOnUiThread
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.ReactionEvent
import com.sendbird.android.message.ReplyType
import com.sendbird.android.message.ThreadInfoUpdateEvent
import com.sendbird.android.message.UserMessage
import com.sendbird.android.params.GapCheckParams
import com.sendbird.android.params.MessageListParams
import com.sendbird.android.params.common.MessagePayloadFilter
import com.sendbird.android.poll.Poll
import com.sendbird.android.poll.PollUpdateEvent
import com.sendbird.android.poll.PollVoteEvent
import com.sendbird.android.user.MemberState
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Collection bound to one GroupChannel and one MessageListParams. startingPoint is a creation
 * timestamp: Long.MAX_VALUE starts at the newest end, so there is no next page. 0 starts at the
 * oldest end. Any other value opens the window around that time. initialize must be called exactly
 * once before any paging, and dispose ends every background worker.
 */
class MessageCollection internal constructor(
    context: SendbirdContext,
    channelManager: ChannelManager,
    private val messageManager: MessageManager,
    userId: String,
    val channel: GroupChannel,
    private val params: MessageListParams,
    val startingPoint: Long,
    private val statCollector: StatCollector,
) : BaseCollection(context = context, channelManager = channelManager, userId = userId) {
    /**
     * identityHashCode makes the subscription id unique per instance, so two collections on the
     * same channel do not replace each other's ChannelManager subscription.
     */
    private val messageCollectionChannelHandlerId = "MESSAGE_COLLECTION_CHANNEL_HANDLER_ID_" + System.identityHashCode(this)
    private val messageLifecycleHandlerId = "COLLECTION_MESSAGE_LIFECYCLE_HANDLER_ID_" + System.identityHashCode(this)
    /**
     * Keyed by channel URL only, so the persisted poll changelog token is shared by every
     * collection opened on the same channel.
     */
    private val pollTokenPreferencesKey = "LAST_SYNCED_POLL_TOKEN_${channel.url}"
    /**
     * Does all loading for this channel and params, from cache, from the API, or both. The paging
     * and gap-fill methods below only decide base timestamps and merge its results into
     * cachedMessages.
     */
    private val repository = MessageRepository(
        context = context,
        channel = channel,
        params = params,
        channelManager = channelManager,
        messageManager = messageManager,
    )
    private val pollChangeLogsPager = PollChangeLogsPager(channel, context, channelManager)
    /**
     * When true, messages that arrive by event while no next page remains also push latestSyncedTs
     * forward. It is set to true once gap filling or huge-gap detection finishes, and reset to
     * false when a reconnect starts.
     */
    private val concatEventMessageTs = AtomicBoolean()
    /**
     * Holds the visible window. Its sort order follows params.reverse, so oldestMessage and
     * latestMessage are used for timestamps rather than list position.
     */
    internal val cachedMessages = SortedMessageList(if (params.reverse) SortOrder.DESC else SortOrder.ASC)
    /**
     * After dispose, only null is accepted. Assigning a new handler is refused with a warning, so
     * a disposed collection never regains a listener.
     */
    var messageCollectionHandler: MessageCollectionHandler? = null
        set(value) {
            if (value != null && isDisposed()) {
                Logger.w("MessageCollectionHandler is not set because collection has been disposed")
                return
            }
            field = value
        }

    // Threads
    private val worker = CancelableExecutorService.newSingleThreadExecutor("mc-w")
    /**
     * Each gap direction and the huge-gap check have their own single-thread workers. They can run
     * beside the paging worker, so each direction stays serialized without blocking the others.
     */
    private val fillNextGapWorker = CancelableExecutorService.newSingleThreadExecutor("mc-ngap")
    private val fillPreviousGapWorker = CancelableExecutorService.newSingleThreadExecutor("mc-pgap")
    private val hugeGapDetectWorker = CancelableExecutorService.newSingleThreadExecutor("mc-hgap")

    /**
     * A collection that starts at Long.MAX_VALUE is already at the newest end, so it starts with
     * no next page. Every other starting point assumes newer messages may exist until a load
     * proves otherwise.
     */
    @Volatile
    private var _hasNext = startingPoint != Long.MAX_VALUE

    @Volatile
    private var _hasPrevious = true

    /**
     * Lower edge of the range confirmed against the server. For startingPoint 0 it stays at
     * Long.MAX_VALUE, meaning nothing is confirmed yet. Otherwise both edges start at the starting
     * point and only widen through setIfSmaller or setIfBigger, except during initialize, which
     * sets them outright.
     */
    private val oldestSyncedTs = AtomicLongEx(Long.MAX_VALUE).apply {
        set(if (startingPoint == 0L) Long.MAX_VALUE else startingPoint)
    }
    /**
     * Upper edge of the confirmed range. It mirrors oldestSyncedTs: 0 when starting at
     * Long.MAX_VALUE, otherwise the starting point.
     */
    private val latestSyncedTs = AtomicLongEx(0L).apply {
        set(if (startingPoint == Long.MAX_VALUE) 0L else startingPoint)
    }

    /**
     * The newest message known for the whole channel, which may lie outside the window.
     * confirmHasNext compares it with the newest cached message to decide whether hasNext can be
     * dropped.
     */
    @Volatile
    private var latestMessage: BaseMessage? = null

    /**
     * Message changelog token, kept in memory only. invalidateToken clears it, and the repository
     * then falls back to the default timestamp.
     */
    internal var lastSyncedToken: String? = null

    /**
     * Poll changelog token. Every assignment is written through to LocalCachePrefs, and null
     * removes the stored entry, so the token survives until invalidated.
     */
    internal var lastSyncedPollToken: String? = null
        set(value) {
            field = value
            if (value == null) {
                LocalCachePrefs.remove(pollTokenPreferencesKey)
            } else {
                LocalCachePrefs.putString(pollTokenPreferencesKey, value)
            }
        }

    /**
     * Orders by createdAt, ascending unless params.reverse. For example, times 10 and 20 give -1
     * normally and 1 when reversed. Equal timestamps always give 0, so sortedWith keeps their
     * incoming relative order.
     */
    private val comparator = Comparator<BaseMessage> { lhs, rhs ->
        when (val cmp = if (lhs.createdAt < rhs.createdAt) -1 else (if (lhs.createdAt == rhs.createdAt) 0 else 1)) {
            0 -> 0
            else -> if (!params.reverse) cmp else -cmp
        }
    }

    /**
     * Reports false, with a warning, until the cache phase of initialize is done, whatever the
     * backing flag says. Public callers therefore never see the optimistic default before
     * initialize.
     */
    val hasNext: Boolean
        get() = if (!collectionLifecycle.initializeCache()) {
            Logger.w("Collection is not initialized.")
            false
        } else {
            _hasNext
        }

    val hasPrevious: Boolean
        get() = if (!collectionLifecycle.initializeCache()) {
            Logger.w("Collection is not initialized.")
            false
        } else {
            _hasPrevious
        }

    /**
     * The subscription is made before the lifecycle becomes CREATED, so events are heard from
     * construction on. The persisted poll token is restored through the setter, which writes the
     * same value back, and the channel's newest message is fetched in the background for later
     * hasNext checks.
     */
    init {
        registerEventHandler()
        collectionLifecycle = CollectionLifecycle.CREATED
        channelManager.channelCacheManager.runMessageSync(channel, true)
        lastSyncedPollToken = LocalCachePrefs.getString(pollTokenPreferencesKey)
        worker.submit {
            updateChannelLatestMessage(null)
        }
    }

    /**
     * Accepts every lifecycle state from INITIALIZE_STARTED onward. A disposed collection yields
     * error 800600 and one not yet initialized yields 800100.
     */
    private fun throwIfNotInitializeStarted(): Unit = when (collectionLifecycle) {
        CollectionLifecycle.DISPOSED -> { throw SendbirdException("Collection has been disposed.", 800600) }
        CollectionLifecycle.CREATED -> { throw SendbirdException("Collection has not been initialized.", 800100) }
        else -> Unit
    }

    /**
     * Subscribes a channel handler that turns reaction, thread, poll and local send-state events
     * for this channel into cache updates and handler callbacks.
     */
    override fun registerEventHandler() {
        super.registerEventHandler()
        channelManager.subscribe(messageCollectionChannelHandlerId, object : InternalGroupChannelHandler {
            override fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent) {
                // A reaction event is applied only to the cached copy. The update is routed
                // through onMessagesUpdated only when applyReactionEvent reports a change, so
                // unchanged or uncached messages produce no callback.
                if (isCurrentChannel(channel.url) && channel is GroupChannel) {
                    if (!isLive()) return
                    val cached = cachedMessages.get(reactionEvent.messageId)
                    if (cached?.applyReactionEvent(reactionEvent) == true) {
                        onMessagesUpdated(CollectionEventSource.EVENT_REACTION_UPDATED, channel, listOf(cached))
                    }
                }
            }

            // Same pattern as reactions. Thread info is applied to the cached parent message, and
            // a callback follows only when it actually changed.
            override fun onThreadInfoUpdated(channel: BaseChannel, threadInfoUpdateEvent: ThreadInfoUpdateEvent) {
                if (isCurrentChannel(channel.url) && channel is GroupChannel) {
                    if (!isLive()) return
                    val target = cachedMessages.get(threadInfoUpdateEvent.targetMessageId)
                    if (target?.applyThreadInfoUpdateEvent(threadInfoUpdateEvent) == true) {
                        onMessagesUpdated(CollectionEventSource.EVENT_THREAD_INFO_UPDATED, channel, listOf(target))
                    }
                }
            }

            override fun onPollUpdated(channel: GroupChannel, event: PollUpdateEvent) {
                handlePollUpdateEvent(channel, event)
            }

            override fun onPollVoted(channel: GroupChannel, event: PollVoteEvent) {
                handlePollVoteEvent(channel, event)
            }

            // Handles state changes of locally sent messages. Channel, NOTHING-type and params
            // filters all run before any cache change, and the refresh hooks at the end run only
            // for events that passed them.
            override fun onLocalMessageUpserted(upsertResult: MessageUpsertResult) {
                Logger.d("onLocalMessageUpserted($upsertResult)")

                // Works on a clone of the upserted message. If cloning yields null, the event is
                // dropped.
                val message = BaseMessage.clone(upsertResult.upsertedMessage) ?: return
                val deletedMessage = upsertResult.deletedMessage
                if (!isCurrentChannel(message.channelUrl)) {
                    Logger.d("doesn't belong to current channel. current: ${channel.url}, upserted channel: ${message.channelUrl}")
                    return
                }
                if (upsertResult.type == MessageUpsertResult.UpsertType.NOTHING) {
                    Logger.dev("result type NOTHING")
                    return
                }
                if (!params.belongsTo(message)) {
                    Logger.d("message(${message.summarizedToString()}) doesn't belong to param")
                    return
                }
                when (upsertResult.type) {
                    MessageUpsertResult.UpsertType.PENDING_CREATED -> {
                        // A pending reply needs its parent's data before it is shown, so it takes
                        // the asynchronous lookup path. Top-level messages are announced at once.
                        if (message.parentMessageId > 0L) {
                            applyParentMessageAndNotify(message)
                        } else {
                            notifyMessagesAdded(CollectionEventSource.LOCAL_MESSAGE_PENDING_CREATED, listOf(message))
                        }
                    }
                    MessageUpsertResult.UpsertType.PENDING_TO_FAILED -> {
                        // The failure is announced only when the upsert also reports a replaced
                        // message.
                        if (deletedMessage != null) {
                            notifyMessagesUpdated(CollectionEventSource.LOCAL_MESSAGE_FAILED, listOf(message))
                        }
                    }
                    MessageUpsertResult.UpsertType.FAILED_TO_PENDING -> {
                        notifyMessagesUpdated(CollectionEventSource.LOCAL_MESSAGE_RESEND_STARTED, listOf(message))
                    }
                    MessageUpsertResult.UpsertType.PENDING_TO_SUCCEEDED,
                    MessageUpsertResult.UpsertType.FAILED_TO_SUCCEEDED,
                    -> {
                        // With no next page, the window ends at the newest message, so the sent
                        // message is inserted. It is announced only if it was not already cached.
                        // With more pages ahead, it lies beyond the window, so only the replaced
                        // pending copy is removed from view and the channel's newest message is
                        // recorded for a later hasNext check.
                        if (!_hasNext) {
                            val added = cachedMessages.insertAllIfNotExist(listOf(message))
                            if (added.isNotEmpty()) {
                                if (concatEventMessageTs.get()) {
                                    // added[0] is the single message just inserted, because the
                                    // list passed in holds only one.
                                    latestSyncedTs.setIfBigger(added[0].createdAt)
                                }
                                notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, added)
                            }
                        } else {
                            if (deletedMessage != null) {
                                worker.submit { updateChannelLatestMessage(message) }
                                notifyMessagesDeleted(CollectionEventSource.EVENT_MESSAGE_SENT, listOf(deletedMessage))
                            }
                        }
                    }
                    MessageUpsertResult.UpsertType.TRANSLATED -> {
                        // A translation is applied only when the message is already in the window.
                        // Nothing is inserted from this event.
                        if (cachedMessages.updateIfExist(message)) {
                            notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_UPDATED, listOf(message))
                        }
                    }
                    else -> Unit
                }

                // Which pending and failed views to refresh depends on the transition type. For
                // example, FAILED_TO_PENDING touches both lists, while FAILED_TO_SUCCEEDED touches
                // only the failed one.
                when (upsertResult.type) {
                    MessageUpsertResult.UpsertType.PENDING_CREATED,
                    MessageUpsertResult.UpsertType.PENDING_TO_SUCCEEDED,
                    -> {
                        refreshPendingLiveData()
                    }
                    MessageUpsertResult.UpsertType.FAILED_TO_PENDING,
                    MessageUpsertResult.UpsertType.PENDING_TO_FAILED,
                    -> {
                        refreshPendingLiveData()
                        refreshFailedLiveData()
                    }
                    MessageUpsertResult.UpsertType.FAILED_TO_SUCCEEDED -> {
                        refreshFailedLiveData()
                    }

                    else -> Unit
                }
            }

            override fun onLocalMessageCancelled(canceledMessage: BaseMessage) {
                // Cancellation is announced as an update, not a deletion, and refreshes the
                // pending view.
                if (!isCurrentChannel(canceledMessage.channelUrl)) return
                notifyMessagesUpdated(CollectionEventSource.LOCAL_MESSAGE_CANCELED, listOf(canceledMessage))
                refreshPendingLiveData()
            }

            override fun onMessageUpdateAckReceived(channel: BaseChannel, message: BaseMessage) {
                if (channel is GroupChannel) {
                    onMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_UPDATED, channel, listOf(message))
                }
            }

            // When the channel's message offset moves, every cached message older than the offset
            // is dropped. An empty result makes the notify call return without a callback.
            override fun onMessageOffsetTimestampChanged(channel: GroupChannel) {
                Logger.d("onMessageOffsetTimestampChanged. offset: ${channel.messageOffsetTimestamp}")
                if (!isCurrentChannel(channel.url)) return

                val deleted = cachedMessages.removeAllBefore(channel.messageOffsetTimestamp)
                notifyMessagesDeleted(CollectionEventSource.EVENT_CHANNEL_CHANGED, deleted)
            }

            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                // Don't do anything with onMessageReceived
            }
        })
    }

    /**
     * Runs on every connect and reconnect. For a joined member it refreshes the channel, restarts
     * message sync, pulls changelogs and starts huge-gap detection, and re-checks hasNext when a
     * next page is still open. For any other member state, the channel is reported as deleted.
     */
    private fun checkChanges() {
        Logger.dev(">> MessageCollection::checkChanges(), memberState: ${channel.myMemberState}")
        if (channel.myMemberState == MemberState.JOINED) {
            // Forces a fresh channel fetch. Only the two error codes checked below are treated as
            // the channel being gone, and other errors are only logged.
            channelManager.getChannel(ChannelType.GROUP, true, channel.url, false) { _, e ->
                if (e != null) {
                    Logger.dev(">> MessageCollection::checkChanges(). e: ${e.code}")
                    // the channel is no longer accessible
                    if (e.code == 400108 || e.code == 400201) {
                        notifyChannelDeleted(CollectionEventSource.CHANNEL_CHANGELOG, channel.url)
                    }
                }
            }
            // These steps run in this order without waiting for each other. requestChangeLogs and
            // the gap check hand their work to the repository and the gap worker.
            channelManager.channelCacheManager.runMessageSync(channel, true)
            requestChangeLogs()
            internalCheckHugeGapAndFillGap()
            if (_hasNext) {
                // There might be new message, to show those messages, we need to confirm hasNext property
                updateChannelLatestMessage(null)
                confirmHasNext()
            }
        } else {
            // The deletion callback is posted through runOnThreadOption on this collection rather
            // than called directly.
            runOnThreadOption(this) {
                notifyChannelDeleted(CollectionEventSource.CHANNEL_CHANGELOG, channel.url)
            }
        }
    }

    /**
     * Groups messages by calculateUpdateAction, which checks membership against the current
     * window. Messages classed NONE are dropped. For example, a new message inside the window is
     * ADD, an edited cached message is UPDATE, and a cached message that no longer matches params
     * is DELETE. Changes are applied in insert, update, remove order, and the lists are returned
     * for notification.
     */
    private fun upsertMessagesToCache(source: CollectionEventSource, messages: List<BaseMessage>): MessageCacheUpsertResults {
        Logger.dev("source: $source, messages: ${messages.size}")

        val messageMap = messages.groupBy { calculateUpdateAction(it) }
        val addedMessages = messageMap[UpdateAction.ADD] ?: listOf()
        val updatedMessages = messageMap[UpdateAction.UPDATE]?.toMutableList() ?: mutableListOf()
        val deletedMessages = messageMap[UpdateAction.DELETE] ?: listOf()

        // When replies are shown with parent info, every incoming message that has children also
        // refreshes the parent data stored in its cached replies. Those replies are reported as
        // updates.
        if (params.replyType != ReplyType.NONE && params.messagePayloadFilter.includeParentMessageInfo) {
            updatedMessages += messages
                .filter { it.hasChildMessages() }
                .flatMap { updateParentMessageInChildMessages(it) }
        }

        cachedMessages.insertAllIfNotExist(addedMessages)
        cachedMessages.updateAllIfExist(updatedMessages)
        cachedMessages.removeAllIfExist(deletedMessages)
        return MessageCacheUpsertResults(
            source,
            addedMessages,
            updatedMessages,
            deletedMessages,
        )
    }

    /**
     * Runs on the worker. The parent is looked up in the window first, then in the local database
     * if local caching is on. The reply is announced even when no parent is found, in which case
     * it carries no parent data.
     */
    private fun applyParentMessageAndNotify(message: BaseMessage) {
        Logger.dev("messageId: ${message.messageId}, parentMessageId: ${message.parentMessageId}")
        worker.submit {
            var target = cachedMessages.get(message.parentMessageId)
            Logger.dev("parent from mem: ${target?.message}")

            if (target == null && context.useLocalCache) {
                target = channelManager.channelCacheManager.loadMessage(message.parentMessageId)
                Logger.dev("parent from db: ${target?.message}")
            }

            if (target != null) {
                message.applyParentMessage(target)
            }
            runOnThreadOption(this) {
                notifyMessagesAdded(CollectionEventSource.LOCAL_MESSAGE_PENDING_CREATED, listOf(message))
            }
        }
    }

    override fun unregisterEventHandler() {
        super.unregisterEventHandler()
        Logger.dev("unregister")
        channelManager.unsubscribe(true, messageCollectionChannelHandlerId)
    }

    /**
     * Holds lifecycleLock while tearing down. Sync is stopped and then run once more with false,
     * every worker is shut down immediately, and the flags and handler are cleared, so hasNext,
     * hasPrevious and later callbacks all go quiet.
     */
    override fun dispose() = synchronized(lifecycleLock) {
        Logger.i(">> MessageCollection::dispose()")
        super.dispose()
        channelManager.channelCacheManager.stopMessageSync(channel)
        channelManager.channelCacheManager.runMessageSync(channel, false)
        worker.shutdownNow()
        fillNextGapWorker.shutdownNow()
        fillPreviousGapWorker.shutdownNow()
        hugeGapDetectWorker.shutdownNow()
        repository.dispose()
        pollChangeLogsPager.dispose()
        _hasNext = false
        _hasPrevious = false
        messageCollectionHandler = null
    }

    private fun isCurrentChannel(channelUrl: String) = channelUrl == channel.url

    override fun onConnected() {
        Logger.i("onConnected().")
        checkChanges()
    }

    /**
     * Gap filling after the reconnect sets the flag back, so live messages received in between do
     * not stretch the confirmed range over a possible gap.
     */
    override fun onReconnectStarted() {
        concatEventMessageTs.set(false)
    }

    override fun onReconnected() {
        Logger.d("onReconnected().")
        checkChanges()
    }

    override fun onDisconnected() {
        Logger.i("onDisconnected(). current user logged out.")
    }

    /**
     * Live messages are merged into the window only when no next page remains. Otherwise they
     * would land past a gap, so the method only records them as the channel's newest message on
     * the worker, and hasNext stays true.
     */
    override fun onMessageAdded(collectionEventSource: CollectionEventSource, channel: GroupChannel, message: BaseMessage) {
        Logger.i(">> MessageCollection::onMessageAdded() source=$collectionEventSource")
        if (isCurrentChannel(channel.url)) {
            if (!_hasNext) {
                val upsertResults = upsertMessagesToCache(collectionEventSource, listOf(message))
                // A single message goes in, so addedMessages[0] is that message whenever the list
                // is not empty.
                if (upsertResults.addedMessages.isNotEmpty() && concatEventMessageTs.get()) {
                    // Extend the timestamp of the latest message being delivered.
                    latestSyncedTs.setIfBigger(upsertResults.addedMessages[0].createdAt)
                }
                notifyCacheUpsertResults(upsertResults)
            } else {
                worker.submit { updateChannelLatestMessage(message) }
            }
        }
    }

    override fun onMessagesUpdated(collectionEventSource: CollectionEventSource, channel: GroupChannel, messages: List<BaseMessage>) {
        Logger.i(">> MessageCollection::onMessageUpdated() source=$collectionEventSource")
        if (isCurrentChannel(channel.url)) {
            val upsertResults = upsertMessagesToCache(collectionEventSource, messages)
            notifyCacheUpsertResults(upsertResults)
        }
    }

    override fun onMessageDeleted(collectionEventSource: CollectionEventSource, channel: GroupChannel, messageId: Long) {
        Logger.i(">> MessageCollection::onMessageDeleted() source=$collectionEventSource, msgId=$messageId")
        if (isCurrentChannel(channel.url)) {
            // Only a message that is actually in the window produces a deletion callback.
            cachedMessages.removeByMessageId(messageId)?.let {
                notifyMessagesDeleted(collectionEventSource, listOf(it))
            }
        }
    }

    override fun onChannelUpdated(collectionEventSource: CollectionEventSource, channel: GroupChannel) {
        Logger.i(">> MessageCollection::onChannelUpdated() source=$collectionEventSource")
        if (isCurrentChannel(channel.url)) {
            notifyChannelUpdated(collectionEventSource, channel)
        }
    }

    override fun onChannelsUpdated(collectionEventSource: CollectionEventSource, channels: List<GroupChannel>) {
        Logger.i(">> MessageCollection::onChannelsUpdated() source=$collectionEventSource")
        // Only the first channel in the list whose URL matches is reported.
        channels.firstOrNull { isCurrentChannel(it.url) }?.let {
            notifyChannelUpdated(collectionEventSource, it)
        }
    }

    override fun onChannelDeleted(collectionEventSource: CollectionEventSource, channel: GroupChannel) {
        onChannelDeleted(collectionEventSource, channel.url)
    }

    override fun onChannelDeleted(collectionEventSource: CollectionEventSource, channelUrl: String) {
        Logger.i(">> MessageCollection::onChannelDeleted() source=$collectionEventSource")
        if (isCurrentChannel(channelUrl)) {
            notifyChannelDeleted(collectionEventSource, channelUrl)
        }
    }

    internal fun notifyDataSetChanged() = notifyDataSetChanged(isForced = false)

    /**
     * Notifies data set changes unless the source is a local one.
     */
    private fun notifyDataSetChangedExceptLocalSource(source: CollectionEventSource) {
        if (source.isLocalSource()) return
        notifyDataSetChanged()
    }

    /**
     * These four sources come from local send-state changes. They are the only events allowed
     * through before the collection is live, and they never trigger notifyDataSetChanged.
     */
    private fun CollectionEventSource.isLocalSource() = this in setOf(
        CollectionEventSource.LOCAL_MESSAGE_PENDING_CREATED,
        CollectionEventSource.LOCAL_MESSAGE_FAILED,
        CollectionEventSource.LOCAL_MESSAGE_CANCELED,
        CollectionEventSource.LOCAL_MESSAGE_RESEND_STARTED,
    )

    /**
     * Empty lists are ignored. Before the collection is live, only local sources pass, and only
     * once initialize has started, so pending messages can appear during initialization. The
     * sending status of the first message becomes the status of the whole callback context.
     */
    internal fun notifyMessagesUpdated(source: CollectionEventSource, messages: List<BaseMessage>) {
        Logger.dev("source: $source, messages: ${messages.size}")
        if (messages.isEmpty()) return
        if (!isLive()) {
            // Post events during the getting pending messages phase.
            if (!collectionLifecycle.initializeStarted()) return
            if (!source.isLocalSource()) return
            Logger.dev("init started. local source: $source")
        }

        filterMessagePayload(messages)
        notifyDataSetChangedExceptLocalSource(source)

        runOnThreadOption(messageCollectionHandler) {
            it.onMessagesUpdated(MessageContext(source, messages[0].sendingStatus), channel, messages)
        }
    }

    /**
     * Same gating as notifyMessagesUpdated. Deleted messages are not passed through the payload
     * filter.
     */
    private fun notifyMessagesDeleted(source: CollectionEventSource, messages: List<BaseMessage>) {
        Logger.dev("source: $source, messages: ${messages.size}")
        if (messages.isEmpty()) return
        if (!isLive()) {
            // Post events during the getting pending messages phase.
            if (!collectionLifecycle.initializeStarted()) return
            if (!source.isLocalSource()) return
            Logger.dev("init started. local source: $source")
        }

        notifyDataSetChangedExceptLocalSource(source)

        runOnThreadOption(messageCollectionHandler) {
            it.onMessagesDeleted(MessageContext(source, messages[0].sendingStatus), channel, messages)
        }
    }

    /**
     * Same gating as notifyMessagesUpdated. Payload filtering mutates the messages in place before
     * the handler sees them.
     */
    internal fun notifyMessagesAdded(source: CollectionEventSource, messages: List<BaseMessage>) {
        Logger.dev("source: $source, messages: ${messages.size}")
        if (messages.isEmpty()) return
        if (!isLive()) {
            // Post events during the getting pending messages phase.
            if (!collectionLifecycle.initializeStarted()) return
            if (!source.isLocalSource()) return
            Logger.dev("init started. local source: $source")
        }

        filterMessagePayload(messages)
        notifyDataSetChangedExceptLocalSource(source)

        runOnThreadOption(messageCollectionHandler) {
            it.onMessagesAdded(MessageContext(source, messages[0].sendingStatus), channel, messages)
        }
    }

    internal fun notifyChannelUpdated(source: CollectionEventSource, channel: GroupChannel) {
        Logger.dev("source: $source")
        if (!isLive()) return
        runOnThreadOption(messageCollectionHandler) {
            it.onChannelUpdated(GroupChannelContext(source), channel)
        }
    }

    /**
     * Message sync for the channel is stopped before the liveness check, so it stops even if no
     * callback can be delivered.
     */
    internal fun notifyChannelDeleted(source: CollectionEventSource, channelUrl: String) {
        Logger.dev("source: $source")
        channelManager.channelCacheManager.stopMessageSync(channel)
        if (!isLive()) return
        runOnThreadOption(messageCollectionHandler) {
            it.onChannelDeleted(GroupChannelContext(source), channelUrl)
        }
    }

    internal fun notifyHugeGapDetected() {
        if (!isLive()) return
        runOnThreadOption(messageCollectionHandler) {
            it.onHugeGapDetected()
        }
    }

    /**
     * Synchronized, so only one caller can move the lifecycle from CREATED to INITIALIZE_STARTED.
     * A disposed collection or a repeat call gets the error through both callbacks. The real work
     * runs on the worker in two phases: cache first, then API.
     */
    @Synchronized
    fun initialize(initPolicy: MessageCollectionInitPolicy, handler: MessageCollectionInitHandler?) {
        Logger.dev(">> MessageCollection::init(), startingPoint=$startingPoint")

        if (isDisposed()) {
            runOnThreadOption(handler) {
                val e = SendbirdException("Collection has been disposed.", 800600)
                it.onCacheResult(null, e)
                it.onApiResult(null, e)
            }
            return
        }

        if (collectionLifecycle.initializeStarted()) {
            runOnThreadOption(handler) {
                val e = SendbirdException("initialize() can be called only once.")
                it.onCacheResult(null, e)
                it.onApiResult(null, e)
            }
            return
        }

        collectionLifecycle = CollectionLifecycle.INITIALIZE_STARTED

        statCollector.append(
            LocalCacheStat(
                context.useLocalCache,
                LocalCacheStat.CollectionInterfaceStat(useMessageCollection = true, initPolicy = initPolicy),
            ),
        )

        // The lifecycle is checked again on the worker. An init that reaches this point after
        // another has finished its cache phase reports the repeat-call error through both
        // callbacks.
        worker.submit {
            if (collectionLifecycle.initializeCache()) {
                runOnThreadOption(handler) {
                    val e = SendbirdException("initialize() can be called only once.")
                    it.onCacheResult(null, e)
                    it.onApiResult(null, e)
                }
                return@submit
            }
            // The flags and the window are reset to their starting values, so the cache and API
            // phases begin from an empty list.
            _hasPrevious = true
            _hasNext = (startingPoint != Long.MAX_VALUE)
            cachedMessages.clear()

            var localError: SendbirdException? = null
            try {
                if (isDisposed()) throw SendbirdException("Collection has been disposed.", 800600)
                // Loads a page on each side of the starting point from the local cache only.
                val localList = repository.loadPreviousAndNextFromCache(startingPoint)
                Logger.dev("initialize::cachedList size: ${localList.size}")

                cachedMessages.addAll(localList)
            } catch (e: Exception) {
                Logger.w(e)
                localError = SendbirdException(e)
            } finally {
                // Set in finally, so the cache phase always ends and onCacheResult is always
                // delivered, with the copied window or with the error, before the API phase
                // begins.
                collectionLifecycle = CollectionLifecycle.INITIALIZED_CACHE
                runOnThreadOption(this) {
                    val error = localError
                    if (error != null) {
                        handler?.onCacheResult(null, error)
                    } else {
                        handler?.onCacheResult(cachedMessages.copyToList(), null)
                    }
                }
            }

            var apiList = LoadResult()
            var serverError: SendbirdException? = null

            try {
                if (isDisposed()) throw SendbirdException("Collection has been disposed.", 800600)
                // Fetches pages around the starting point from the API without reading the cache.
                val upsertResult = repository.loadPreviousAndNextWithoutCache(startingPoint)
                Logger.dev("initialize::apiList size: ${upsertResult.messages.size}, policy: $initPolicy")

                // With CACHE_AND_REPLACE_BY_API, the cached window is dropped, so only API
                // messages remain. Other policies merge the two and keep cached messages the API
                // did not return.
                if (initPolicy == MessageCollectionInitPolicy.CACHE_AND_REPLACE_BY_API) {
                    cachedMessages.clear()
                }
                val messages = cachedMessages.insertAllIfNotExist(upsertResult.messages)
                // insertAllIfNotExist returns only the newly inserted messages. Messages that just
                // turned from pending or failed to sent are then removed, because they are
                // reported as updates through sentMessages instead.
                val processedMessages = excludeLocalUpdatedMessages(messages, upsertResult.upsertResults)
                val sentMessages = upsertResult.upsertResults.filterMapToSentMessages()
                apiList = LoadResult(processedMessages, sentMessages)

                Logger.dev("params size: [${params.previousResultSize},${params.nextResultSize}]")
                Logger.dev("count before/after: [${cachedMessages.getCountBefore(startingPoint, true)} / ${cachedMessages.getCountAfter(startingPoint, true)}]")

                // Counts include the starting timestamp. For example, with previousResultSize 20
                // and 20 messages at or before the starting point, hasPrevious stays true, while
                // 19 makes it false.
                _hasPrevious = cachedMessages.getCountBefore(startingPoint, true) >= params.previousResultSize
                cachedMessages.getCountAfter(startingPoint, true).let { msgCount ->
                    _hasNext = msgCount >= params.nextResultSize
                    // A count exactly equal to the page size is ambiguous, since it may be the
                    // last full page. The channel's newest message is therefore fetched and
                    // compared before hasNext is trusted.
                    if (msgCount == params.nextResultSize) {
                        updateChannelLatestMessages(processedMessages)
                        confirmHasNext()
                    }
                }
                Logger.dev("++ hasPrevious=$_hasPrevious, hasNext=$_hasNext")

                if (!_hasNext) {
                    // Nothing more on the server side, so append what the local cache holds after the latest message.
                    cachedMessages.latestMessage?.createdAt.let { baseTime ->
                        repository.loadNextFromCacheUntilEnd(baseTime ?: 0L).let { cacheMessages ->
                            val added = cachedMessages.insertAllIfNotExist(cacheMessages)
                            if (added.isNotEmpty()) {
                                apiList.messages += added
                            }
                            Logger.dev("-- list size = ${added.size}")
                        }
                    }
                }

                // After a successful API load, the confirmed range is reset to exactly the
                // window's oldest and newest createdAt.
                if (cachedMessages.size() != 0) {
                    cachedMessages.oldestMessage?.let { oldestSyncedTs.set(it.createdAt) }
                    cachedMessages.latestMessage?.let { latestSyncedTs.set(it.createdAt) }
                }
            } catch (e: Exception) {
                Logger.dev("Failed from api: ${e.message}")

                // On API failure, the range is widened only when the channel's message chunk
                // covers every cached message. Otherwise, for starting points Long.MAX_VALUE and
                // 0, both edges collapse onto the newest or oldest cached message, and any other
                // starting point leaves them as they were.
                if (cachedMessages.size() > 0) {
                    val messages = cachedMessages.copyToList()
                    val messageChunk = channel.messageChunk
                    if (messageChunk?.contains(messages) == true) {
                        Logger.dev("expanding syncedTs")
                        cachedMessages.oldestMessage?.let { oldestSyncedTs.set(it.createdAt) }
                        cachedMessages.latestMessage?.let { latestSyncedTs.set(it.createdAt) }
                    } else {
                        when (startingPoint) {
                            Long.MAX_VALUE -> {
                                Logger.dev("setting syncedTs to latest message[${cachedMessages.latestMessage?.createdAt}]. (sp=Long.MAX_VALUE)")
                                cachedMessages.latestMessage?.let {
                                    latestSyncedTs.set(it.createdAt)
                                    oldestSyncedTs.set(it.createdAt)
                                }
                            }
                            0L -> {
                                Logger.dev("setting syncedTs to oldest message[${cachedMessages.oldestMessage?.createdAt}]. (sp=0)")
                                cachedMessages.oldestMessage?.let {
                                    latestSyncedTs.set(it.createdAt)
                                    oldestSyncedTs.set(it.createdAt)
                                }
                            }
                        }
                    }
                }
                serverError = SendbirdException(e)
            } finally {
                // INITIALIZED makes the collection live before changelogs are requested, since
                // requestChangeLogs does nothing otherwise. The handler gets onApiResult first,
                // then an update for messages that became sent.
                collectionLifecycle = CollectionLifecycle.INITIALIZED
                requestChangeLogs()

                runOnThreadOption(this) {
                    val loaded = apiList
                    val error = serverError
                    if (error != null) {
                        handler?.onApiResult(null, error)
                    } else {
                        handler?.onApiResult(loaded.messages, null)
                        notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, loaded.upsertToSentMessages)
                    }
                }
            }
        }
    }

    /**
     * Read from the channel cache on each call, not from the window. Messages are filtered by
     * params and sorted with comparator. Before initialize, the result is empty.
     */
    fun getPendingMessages(): List<BaseMessage> {
        if (!collectionLifecycle.initializeStarted()) {
            Logger.w("Collection is not initialized.")
            return emptyList()
        }

        return channelManager.channelCacheManager.loadPendingMessages(channel)
            .filter { params.belongsTo(it) }
            .sortedWith(comparator)
    }

    fun getFailedMessages(): List<BaseMessage> {
        if (!collectionLifecycle.initializeStarted()) {
            Logger.w("Collection is not initialized.")
            return emptyList()
        }

        return channelManager.channelCacheManager.loadFailedMessages(channel)
            .filter { params.belongsTo(it) }
            .sortedWith(comparator)
    }

    /**
     * The hasNext and liveness check runs on the caller's thread for a fast answer. Before
     * initialization the handler gets 800100, after dispose 800600, and when live with no next
     * page an empty list. The check is repeated on the worker, because state may change while the
     * task is queued.
     */
    fun loadNext(handler: BaseMessagesHandler?) {
        Logger.dev(">> MessageCollection::loadNext(). hasNext: $_hasNext, isLive: ${isLive()}")
        if (!hasNext || !isLive()) {
            runOnThreadOption(handler) {
                when (collectionLifecycle) {
                    CollectionLifecycle.CREATED,
                    CollectionLifecycle.INITIALIZE_STARTED,
                    CollectionLifecycle.INITIALIZED_CACHE -> {
                        it.onResult(null, SendbirdException("Collection has not been initialized.", 800100))
                    }
                    CollectionLifecycle.DISPOSED -> {
                        it.onResult(null, SendbirdException("Collection has been disposed.", 800600))
                    }
                    else -> {
                        it.onResult(emptyList(), null)
                    }
                }
            }
            return
        }
        worker.submit {
            var localException: SendbirdException? = null
            var result: LoadResult? = null

            try {
                throwIfNotLive()
                if (!hasNext) {
                    result = LoadResult()
                    return@submit
                }
                val prevLatestMessage = cachedMessages.latestMessage
                // True when the window's newest message is still inside the confirmed range. An
                // empty window counts as inside. For example, with latestSyncedTs 1000 and a
                // newest cached message at 900, a fresh API page may extend the range.
                val isSyncedOnCacheMode = (prevLatestMessage?.createdAt ?: Long.MIN_VALUE) <= latestSyncedTs.get()
                // Paging continues from the newest cached message, or from the starting point when
                // the window is empty.
                val nextTs = prevLatestMessage?.createdAt ?: startingPoint
                Logger.dev(">> MessageCollection::loadNext(). latestMessage: ${prevLatestMessage?.messageId}, hasNoGap: $isSyncedOnCacheMode, ts: $nextTs")
                repository.loadNext(nextTs).let { upsertResult ->
                    val messages = cachedMessages.insertAllIfNotExist(upsertResult.messages)

                    val processedMessages = excludeLocalUpdatedMessages(messages, upsertResult.upsertResults)
                    result = LoadResult(processedMessages, upsertResult.upsertResults.filterMapToSentMessages())
                    val fromCache = upsertResult.fromCache
                    // The page count comes from params.countExceptSameTsMessages over the returned
                    // page and the base timestamp, and is compared with nextResultSize. For
                    // example, with a page size of 30, a count of 30 or more keeps hasNext true
                    // and 29 clears it.
                    val messageCount = params.countExceptSameTsMessages(upsertResult.messages, nextTs)

                    val prevHasNext = _hasNext
                    Logger.dev(">> MessageCollection::loadNext(). params size: ${params.nextResultSize}, count : $messageCount")
                    _hasNext = messageCount >= params.nextResultSize
                    Logger.dev(">> MessageCollection::loadNext(). fromCache: $fromCache, messages: ${upsertResult.messages.size}, messageCount: $messageCount, prevHasNext: $prevHasNext, hasNext: $_hasNext")
                    // An exactly full page is ambiguous, so the channel's newest message decides
                    // whether hasNext can be cleared.
                    if (messageCount == params.nextResultSize) {
                        // keep updating for latest message
                        Logger.d("messageCount=$messageCount, nextResultSize=${params.nextResultSize}")
                        updateChannelLatestMessages(processedMessages)
                        confirmHasNext()
                    }

                    if (cachedMessages.size() == 0) {
                        return@let
                    }

                    // Nothing more on the server side, so append what the local cache holds after the latest message.
                    if (prevHasNext && !_hasNext) {
                        cachedMessages.latestMessage!!.createdAt.let { baseTime ->
                            repository.loadNextFromCacheUntilEnd(baseTime).let { cacheMessages ->
                                cachedMessages.insertAllIfNotExist(cacheMessages).let { added ->
                                    if (added.isNotEmpty()) result!!.messages += added
                                    Logger.dev("-- list size = ${added.size}")
                                }
                            }
                        }
                    }

                    Logger.dev("fromCache=$fromCache, hasNoGap=$isSyncedOnCacheMode")
                    // Only a server page that continues directly from the confirmed range extends
                    // latestSyncedTs. Cached pages or pages past a gap leave it alone.
                    if (!fromCache && isSyncedOnCacheMode) {
                        latestSyncedTs.setIfBigger(cachedMessages.latestMessage!!.createdAt)
                    }
                }
            } catch (e: Exception) {
                localException = SendbirdException(e)
            } finally {
                runOnThreadOption(this) {
                    val loaded = result
                    val error = localException
                    if (error != null) {
                        handler?.onResult(null, error)
                    } else {
                        handler?.onResult(loaded?.messages ?: emptyList(), null)
                        loaded?.upsertToSentMessages?.let { sent ->
                            notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors loadNext toward older messages, with the same pre-checks and error codes.
     * hasPrevious is decided before the page is merged, and the confirmed lower edge moves only
     * for server pages that start inside the range.
     */
    fun loadPrevious(handler: BaseMessagesHandler?) {
        Logger.dev(">> MessageCollection::loadPrevious(). hasPrevious: $_hasPrevious, isLive: ${isLive()}")
        if (!hasPrevious || !isLive()) {
            runOnThreadOption(handler) {
                when (collectionLifecycle) {
                    CollectionLifecycle.CREATED,
                    CollectionLifecycle.INITIALIZE_STARTED,
                    CollectionLifecycle.INITIALIZED_CACHE -> {
                        it.onResult(null, SendbirdException("Collection has not been initialized.", 800100))
                    }
                    CollectionLifecycle.DISPOSED -> {
                        it.onResult(null, SendbirdException("Collection has been disposed.", 800600))
                    }
                    else -> {
                        it.onResult(emptyList(), null)
                    }
                }
            }
            return
        }
        worker.submit {
            var localException: SendbirdException? = null
            var result: LoadResult? = null
            try {
                throwIfNotLive()
                if (!hasPrevious) {
                    result = LoadResult()
                    return@submit
                }
                val prevOldestMessage = cachedMessages.oldestMessage
                // An empty window counts as synced, using Long.MAX_VALUE. For example, with
                // oldestSyncedTs 200 and an oldest cached message at 250, the result is true.
                val isSyncedOnCacheMode = (prevOldestMessage?.createdAt ?: Long.MAX_VALUE) >= oldestSyncedTs.get()
                val prevTs = prevOldestMessage?.createdAt ?: startingPoint
                Logger.dev(">> MessageCollection::loadPrevious(). oldestMessage: ${prevOldestMessage?.messageId}, hasNoGap: $isSyncedOnCacheMode, ts: $prevTs")
                repository.loadPrevious(prevTs).let { upsertResult ->
                    val fromCache = upsertResult.fromCache
                    // For example, with previousResultSize 20, a count of 19 sets hasPrevious
                    // false, so later calls return an empty list at once.
                    val messageCount = params.countExceptSameTsMessages(upsertResult.messages, prevTs)
                    Logger.dev(">> MessageCollection::loadPrevious(). params size: ${params.previousResultSize}, count : $messageCount")
                    _hasPrevious = messageCount >= params.previousResultSize
                    Logger.dev(">> MessageCollection::loadPrevious(). fromCache: $fromCache, messages: ${upsertResult.messages.size}, messageCount: $messageCount, hasPrevious: $_hasPrevious")

                    cachedMessages.insertAllIfNotExist(upsertResult.messages).let { messages ->
                        val processedMessages = excludeLocalUpdatedMessages(messages, upsertResult.upsertResults)
                        result = LoadResult(processedMessages, upsertResult.upsertResults.filterMapToSentMessages())
                    }

                    if (cachedMessages.size() == 0) {
                        return@let
                    }

                    Logger.dev("fromCache=$fromCache, hasNoGap=$isSyncedOnCacheMode")
                    if (!fromCache && isSyncedOnCacheMode) {
                        oldestSyncedTs.setIfSmaller(cachedMessages.oldestMessage!!.createdAt)
                    }
                }
            } catch (e: Exception) {
                localException = SendbirdException(e)
            } finally {
                runOnThreadOption(this) {
                    val loaded = result
                    val error = localException
                    if (error != null) {
                        handler?.onResult(null, error)
                    } else {
                        handler?.onResult(loaded?.messages ?: emptyList(), null)
                        loaded?.upsertToSentMessages?.let { sent ->
                            notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent)
                        }
                    }
                }
            }
        }
    }

    /** Return: true - updated, false - no update */
    private fun updateChannelLatestMessage(message: BaseMessage?): Boolean {
        if (!_hasNext) return false

        Logger.d("updateChannelLatestMessage(). message: ${message?.summarizedToString()}")
        try {
            val latestMessage = (message ?: messageManager.getMessagesBlocking(channel, Either.Right(Long.MAX_VALUE), params.clone().apply {
                previousResultSize = 1
                nextResultSize = 0
                inclusive = false
                messagePayloadFilter = MessagePayloadFilter()
            }).firstOrNull())

            if (latestMessage != null && latestMessage.createdAt > (this.latestMessage?.createdAt ?: 0L)) {
                this.latestMessage = latestMessage
                Logger.d("new latestMessage=${this.latestMessage}")
                return true
            }
        } catch (e: Exception) {
        }
        Logger.d("latestMessage not changed; latestMessage=${this.latestMessage}")
        return false
    }

    /**
     * Tries the last element of the list. If that advanced latestMessage, the server is also asked
     * for the channel's newest message, since the list may not reach the end.
     */
    private fun updateChannelLatestMessages(messages: List<BaseMessage>) {
        messages.lastOrNull()?.let {
            if (updateChannelLatestMessage(it)) {
                updateChannelLatestMessage(null)
            }
        }
    }

    /**
     * Clears hasNext once the window's newest cached message is at or after the channel's newest
     * known message. For example, a cached latest at 5000 against a known latest of 5000 gives
     * false. Without a known latest message, nothing changes.
     */
    private fun confirmHasNext() {
        if (!_hasNext) return

        val currentLastMessage = latestMessage ?: return
        Logger.d("confirmHasNext(). currentLastMessage=${currentLastMessage.summarizedToString()}, cachedMessages.latestMessage=${cachedMessages.latestMessage?.summarizedToString()}")
        if (cachedMessages.latestMessage?.let { it.createdAt >= currentLastMessage.createdAt } == true) {
            // The cached list already contains the channel's latest message
            _hasNext = false
        }
        Logger.d("confirmHasNext() done. hasNext=$_hasNext")
    }

    /**
     * Does nothing unless live. It starts two independent requests, message changelogs and poll
     * changelogs, each with its own token source, and their results flow back through the
     * cache-upsert and notify paths.
     */
    fun requestChangeLogs() {
        Logger.dev(">> MessageCollection::requestChangeLogs()")
        if (!isLive()) return

        // Request changelogs
        repository.requestChangeLogs(
            dataSource = object : TokenDataSource {
                override fun getToken() = lastSyncedToken

                // Without a token, the changelog starts at the oldest cached message's time, or at
                // context.changelogBaseTs when the window is empty.
                override fun getDefaultTimestamp(): Long? {
                    cachedMessages.oldestMessage?.let {
                        Logger.dev("oldestMessage=${it.messageId}, ts=${it.createdAt}")
                        return it.createdAt
                    }
                    Logger.dev("changelogBaseTs=${context.changelogBaseTs}")
                    return context.changelogBaseTs
                }

                override fun invalidateToken() {
                    lastSyncedToken = null
                }
            },

            handler = object : MessageChangeLogsHandler {
                override fun onError(e: SendbirdException) {
                    super.onError(e)
                }

                // The token is stored before merging. Updated messages are classified as usual,
                // and deleted ids are removed from the window and reported together with them in
                // one callback pass.
                override fun onResult(updated: List<BaseMessage>, deleted: List<Long>, token: String?) {
                    lastSyncedToken = token
                    val upsertResults = upsertMessagesToCache(CollectionEventSource.MESSAGE_CHANGELOG, updated)
                    upsertResults.addDeletedMessages(cachedMessages.removeAllByMessageId(deleted))
                    notifyCacheUpsertResults(upsertResults)
                }
            },
        )

        // Request poll changelogs
        pollChangeLogsPager.request(
            dataSource = object : TokenDataSource {
                override fun getToken(): String? = lastSyncedPollToken

                // The default is the smallest updatedAt of any poll in the window. It is null when
                // no cached user message carries a poll.
                override fun getDefaultTimestamp(): Long? {
                    val minPollUpdatedAt = cachedMessages
                        .filter { it is UserMessage && it.poll != null }
                        .mapNotNull { (it as? UserMessage)?.poll?.updatedAt }
                        .minOrNull()

                    return minPollUpdatedAt?.also {
                        Logger.dev("minPollUpdatedAt=$minPollUpdatedAt")
                    }
                }

                override fun invalidateToken() {
                    lastSyncedPollToken = null
                }
            },
            pollHandler = object : PollChangeLogsHandler {
                override fun onResult(
                    updatedPolls: List<Poll>,
                    ignore: List<Long>,
                    token: String?,
                ) {
                    // Each updated poll is applied to its cached user message. Only messages whose
                    // poll actually changed are reported, and an empty list produces no callback.
                    lastSyncedPollToken = token
                    notifyMessagesUpdated(
                        CollectionEventSource.POLL_CHANGELOG,
                        updatedPolls.mapNotNull {
                            val message = cachedMessages.get(it.messageId) as? UserMessage
                            message?.takeIf { _ -> message.applyPoll(it) }
                        },
                    )
                }

                override fun onError(e: SendbirdException) {
                    super.onError(e)
                }
            },
        )
    }

    /**
     * Fills forward on its own worker, starting at oldestTs. shouldLoadMore is true while latestTs
     * lies outside the timestamp range of the page just read: for example, latestTs 500 against a
     * page spanning 100 to 300 keeps looping. Once it is covered, or the page is empty, one API
     * page from the newest timestamp of the page closes the run and may clear hasNext.
     */
    internal fun fillNextGap(hasMore: Boolean, oldestTs: Long, latestTs: Long) {
        Logger.dev(">> MessageCollection::fillNextGap(). hasMore: $hasMore, oldestTs=$oldestTs, latestTs=$latestTs")

        if (!fillNextGapWorker.isEnabled) {
            return
        }
        fillNextGapWorker.submit {
            fun shouldLoadMore(list: List<BaseMessage>): Boolean {
                Logger.dev("MessageCollection::shouldLoadMore(). list size=${list.size}, endTs=$latestTs")
                if (list.isEmpty()) return false
                tsRangeIfSorted(list).let { range ->
                    return !(latestTs <= range.last && range.first <= latestTs)
                }
            }
            try {
                // Each pass starts from the newest timestamp of the previous pass.
                var nextBaseTs = oldestTs
                do {
                    val messages = mutableListOf<BaseMessage>()
                    val upsertResults = mutableListOf<MessageUpsertResult>()
                    // When hasMore is false, the gap read is skipped, the empty list ends the
                    // loop, and only the closing API page runs from latestTs.
                    if (hasMore) {
                        val result = repository.fillNextGap(nextBaseTs)
                        Logger.dev(">> MessageCollection::fillNextGap(). fillNextGap fromCache: ${result.fromCache}, size: ${result.messages.size}")
                        messages += excludeLocalUpdatedMessages(result.messages, result.upsertResults)
                        upsertResults += result.upsertResults
                    }

                    val moreNeeded = shouldLoadMore(messages)
                    if (!moreNeeded) {
                        val baseTs = if (messages.isEmpty()) latestTs else getLatestTsIfSorted(messages)
                        val upsertResult = repository.loadNextWithoutCache(baseTs, params.nextResultSize)
                        Logger.dev(">> MessageCollection::fillNextGap(). loadNextWithoutCache fromCache: ${upsertResult.fromCache}, size: ${upsertResult.messages.size}")
                        val apiMessages = upsertResult.messages
                        upsertResults += upsertResult.upsertResults
                        if (apiMessages.isNotEmpty()) {
                            messages += apiMessages
                            // The gap and API messages are merged and re-sorted with the window's
                            // comparator, so the newest-timestamp helpers see a correctly ordered
                            // list.
                            Collections.sort(messages, cachedMessages.comparator)
                        }

                        val messageCount = params.countExceptSameTsMessages(apiMessages, baseTs)
                        // This can only clear hasNext, never set it. A full page at the end of a
                        // gap does not reopen a next page that was already closed.
                        if (_hasNext) _hasNext = messageCount >= params.nextResultSize
                    }
                    nextBaseTs = getLatestTsIfSorted(messages)
                    // Every pass pushes the confirmed upper edge to the newest timestamp filled so
                    // far.
                    latestSyncedTs.setIfBigger(nextBaseTs)

                    val upsertMessages = cachedMessages.insertAllIfNotExist(messages)
                    // The channel's newest message is re-checked only on the final pass, and only
                    // while hasNext is still true.
                    if (!moreNeeded && _hasNext) {
                        updateChannelLatestMessages(upsertMessages)
                        confirmHasNext()
                    }
                    excludeLocalUpdatedMessages(upsertMessages, upsertResults).let { filled ->
                        if (filled.isNotEmpty()) runOnThreadOption(this) { notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, filled) }
                    }
                    upsertResults.filterMapToSentMessages().let { sent ->
                        if (sent.isNotEmpty()) runOnThreadOption(this) { notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent) }
                    }
                } while (moreNeeded)
                // Live events may extend the confirmed range only after the forward fill
                // completes. An exception is logged and leaves the flag as it was.
                concatEventMessageTs.set(true)
            } catch (e: Exception) {
                Logger.dev(e)
            }
        }
    }

    /**
     * Mirrors fillNextGap toward older messages. It reads backward from latestTs until the page
     * reaches oldestTs, then closes with one API page that sets hasPrevious directly, which can
     * also set it back to true.
     */
    @Suppress("SameParameterValue")
    private fun fillPreviousGap(hasMore: Boolean, oldestTs: Long, latestTs: Long) {
        Logger.dev(">> MessageCollection::fillPreviousGap(). hasMore: $hasMore, oldestTs=$oldestTs, latestTs=$latestTs")

        if (!fillPreviousGapWorker.isEnabled) {
            return
        }
        fillPreviousGapWorker.submit {
            fun shouldLoadMore(list: List<BaseMessage>): Boolean {
                Logger.dev("MessageCollection::shouldLoadMore(). list size=${list.size}, endTs=$oldestTs")
                if (list.isEmpty()) return false
                tsRangeIfSorted(list).let { range ->
                    return !(oldestTs <= range.last && range.first <= oldestTs)
                }
            }
            try {
                var nextBaseTs = latestTs
                do {
                    val messages = mutableListOf<BaseMessage>()
                    val upsertResults = mutableListOf<MessageUpsertResult>()

                    if (hasMore) {
                        val result = repository.fillPreviousGap(nextBaseTs)
                        Logger.dev(">> MessageCollection::fillPreviousGap(). fillPreviousGap fromCache: ${result.fromCache}, size: ${result.messages.size}")
                        messages += result.messages
                        upsertResults += result.upsertResults
                    }

                    val moreNeeded = shouldLoadMore(messages)
                    if (!moreNeeded) {
                        val baseTs = if (messages.isEmpty()) oldestTs else getOldestTsIfSorted(messages)
                        val upsertResult = repository.loadPreviousWithoutCache(baseTs, params.previousResultSize)
                        Logger.dev(">> MessageCollection::fillPreviousGap(). loadPreviousWithoutCache fromCache: ${upsertResult.fromCache}, size: ${upsertResult.messages.size}")
                        val apiMessages = upsertResult.messages
                        upsertResults += upsertResult.upsertResults
                        if (apiMessages.isNotEmpty()) {
                            messages += apiMessages
                            Collections.sort(messages, cachedMessages.comparator)
                        }

                        val messageCount = params.countExceptSameTsMessages(apiMessages, baseTs)
                        _hasPrevious = messageCount >= params.previousResultSize
                        Logger.dev("hasPrevious: $_hasPrevious, prevSize: $messageCount, param size: ${params.previousResultSize}")
                    }

                    // An empty pass leaves nextBaseTs and the confirmed lower edge unchanged.
                    if (messages.isNotEmpty()) {
                        nextBaseTs = getOldestTsIfSorted(messages)
                        oldestSyncedTs.setIfSmaller(nextBaseTs)
                    }

                    val upsertMessages = cachedMessages.insertAllIfNotExist(messages)
                    excludeLocalUpdatedMessages(upsertMessages, upsertResults).let { filled ->
                        if (filled.isNotEmpty()) runOnThreadOption(this) { notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, filled) }
                    }
                    upsertResults.filterMapToSentMessages().let { sent ->
                        if (sent.isNotEmpty()) runOnThreadOption(this) { notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent) }
                    }
                } while (moreNeeded)
            } catch (e: Exception) {
                Logger.dev(e)
            }
        }
    }

    /**
     * Used when the window is empty. It loads pages around baseTs from the API, retrying while no
     * page has been received, for up to three attempts. An empty page ends the work with no
     * change. After a merge, a forward fill is queued from the newest cached message.
     */
    private fun fillPreviousAndNextBlocking(baseTs: Long) {
        Logger.dev("fillPreviousAndNextBlocking(). baseTs: $baseTs")

        var retryCount = 0
        var list: List<BaseMessage>? = null
        do {
            try {
                val upsertResult = repository.loadPreviousAndNextWithoutCache(baseTs)
                Logger.dev("fillPreviousAndNextBlocking(). messagesSize: ${upsertResult.messages.size}")
                list = upsertResult.messages
                if (list.isEmpty()) {
                    return
                }
                val oldestTs = getOldestTsIfSorted(list)
                val latestTs = getLatestTsIfSorted(list)
                Logger.dev("fillPreviousAndNextBlocking(). oldestTS: $oldestTs, latestTs: $latestTs")
                // The confirmed range widens to cover the received page before it is merged.
                oldestSyncedTs.setIfSmaller(oldestTs)
                latestSyncedTs.setIfBigger(latestTs)

                val insertList = cachedMessages.insertAllIfNotExist(list)
                // Only hasPrevious is recomputed here. hasNext is left for the forward fill queued
                // below.
                _hasPrevious = cachedMessages.getCountBefore(baseTs, true) >= params.previousResultSize
                Logger.dev("++ hasPrevious=$_hasPrevious, hasNext=$_hasNext")

                excludeLocalUpdatedMessages(insertList, upsertResult.upsertResults).let { filled ->
                    if (filled.isNotEmpty()) {
                        runOnThreadOption(this) { notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, filled) }
                    }
                }
                upsertResult.upsertResults.filterMapToSentMessages().let { sent ->
                    if (sent.isNotEmpty()) {
                        runOnThreadOption(this) { notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent) }
                    }
                }

                // Pre-fill for next pagination
                cachedMessages.latestMessage?.let {
                    fillNextGap(true, it.createdAt, Long.MAX_VALUE)
                }

                return
            } catch (e: Exception) {
                // Only failures before list is assigned lead to another attempt. An exception
                // after the page arrived also ends the loop, because list is then set.
                Logger.dev(e)
                retryCount++
            } finally {
                Logger.dev("++ results size=${list?.size ?: -1}, retry count=$retryCount")
            }
        } while (list == null && retryCount < 3)
    }

    /**
     * Runs on the huge-gap worker and only while live. An empty window is filled around
     * startingPoint. A window fully inside the confirmed range needs no check. Otherwise the
     * server is asked whether the distance between the cached and confirmed edges is too large: a
     * huge gap is reported to the handler, and a small one is filled.
     */
    internal fun internalCheckHugeGapAndFillGap() {
        Logger.dev("internalCheckHugeGapAndFillGap(). cachedMessages size=${cachedMessages.size()}")

        if (!hugeGapDetectWorker.isEnabled || !isLive()) {
            return
        }
        hugeGapDetectWorker.submit {
            try {
                throwIfNotLive()
            } catch (e: SendbirdException) {
                return@submit
            }

            if (cachedMessages.size() <= 0) {
                fillPreviousAndNextBlocking(startingPoint)
                // Live events may extend the confirmed range once the blocking fill returns, even
                // if all of its attempts failed.
                concatEventMessageTs.set(true)
                return@submit
            }

            val oldestSyncedAt = oldestSyncedTs.get()
            val latestSyncedAt = latestSyncedTs.get()
            val oldestCachedAt = cachedMessages.oldestMessage!!.createdAt
            // With no next page, the upper cached edge is treated as open, so the gap check uses
            // Long.MAX_VALUE.
            val latestCachedAt = if (_hasNext) cachedMessages.latestMessage!!.createdAt else Long.MAX_VALUE

            // Example: confirmed 100 to 900, cached 150 to 800, hasNext true. The window is
            // covered, so no server check is made.
            if (_hasNext && oldestSyncedAt <= oldestCachedAt && latestSyncedAt >= latestCachedAt) {
                Logger.dev("internalCheckHugeGapAndFillGap(). messages synced. concat event messages")
                concatEventMessageTs.set(true)
                return@submit
            }

            try {
                // Within this block, params names the gap-check request, not the list params of
                // the collection.
                val params = GapCheckParams(
                    channel.url,
                    channel.channelType,
                    oldestCachedAt,
                    oldestSyncedAt,
                    cachedMessages.getCountBefore(oldestSyncedAt, true),
                    latestSyncedAt,
                    latestCachedAt,
                    cachedMessages.getCountAfter(latestSyncedAt, true),
                )
                val gapCheckResult = repository.checkHugeGap(params)

                Logger.dev("internalCheckHugeGapAndFillGap(). hugeGap: ${gapCheckResult.first}, hasMore: [${gapCheckResult.second?.prevHasMore}, ${gapCheckResult.second?.nextHasMore}]")
                Logger.dev("size: [${gapCheckResult.second?.prevMessages?.size}, ${gapCheckResult.second?.nextMessages?.size}]")

                // On a huge gap, the handler alone decides what to do, and no messages are merged
                // or filled.
                if (gapCheckResult.first) {
                    runOnThreadOption(this) { notifyHugeGapDetected() }
                    return@submit
                } else if (gapCheckResult.second != null) {
                    val checkResult = gapCheckResult.second!!

                    if (checkResult.prevMessages.isNotEmpty()) {
                        val oldestTs = getOldestTsIfSorted(checkResult.prevMessages)
                        oldestSyncedTs.setIfSmaller(oldestTs)

                        // manually change hasPrevious
                        Logger.dev("requested: ${params.prevCount}, received: ${checkResult.prevMessages.size}")
                        // Receiving at least as many older messages as requested means more may
                        // exist, so hasPrevious is set back to true.
                        if (checkResult.prevMessages.size >= params.prevCount) {
                            Logger.dev("changing hasPrevious")
                            _hasPrevious = true
                        }
                    }

                    if (checkResult.nextMessages.isNotEmpty()) {
                        val latestTs = getLatestTsIfSorted(checkResult.nextMessages)
                        latestSyncedTs.setIfBigger(latestTs)
                    }

                    // Newer and older results are merged in one insert. Ordering is left to the
                    // sorted list.
                    mutableListOf<BaseMessage>().let { list ->
                        list.addAll(checkResult.nextMessages)
                        list.addAll(checkResult.prevMessages)
                        val insertList = cachedMessages.insertAllIfNotExist(list)
                        excludeLocalUpdatedMessages(insertList, checkResult.upsertResults).let { filled ->
                            if (filled.isNotEmpty()) runOnThreadOption(this) { notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, filled) }
                        }
                        checkResult.upsertResults.filterMapToSentMessages().let { sent ->
                            if (sent.isNotEmpty()) runOnThreadOption(this) { notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, sent) }
                        }
                    }

                    // Pre-fill for next pagination
                    fillNextGap(checkResult.nextHasMore, latestSyncedTs.get(), latestCachedAt)
                    // The fills use the hasMore flags from the server, and the confirmed edges
                    // just widened above, so they continue where the check stopped.
                    fillPreviousGap(checkResult.prevHasMore, oldestCachedAt, oldestSyncedTs.get())
                }
            } catch (e: SendbirdException) {
                Logger.dev("hugegap exception: ${Log.getStackTraceString(e)}")
                Logger.dev("Manually filling gap.")
                // If the check itself fails, both directions are filled as if more messages exist
                // on each side.
                fillNextGap(true, latestSyncedTs.get(), latestCachedAt)
                fillPreviousGap(true, oldestCachedAt, oldestSyncedTs.get())
            }
        }
    }

    /**
     * Returns the cached replies of the given parent whose applyParentMessage reported a change.
     * Replies it left unchanged are not reported.
     */
    private fun updateParentMessageInChildMessages(parentMessage: BaseMessage): List<BaseMessage> {
        Logger.dev("MessageCollection::updateParentMessageInChildMessages(). parentMessage: ${parentMessage.messageId}")
        return cachedMessages.filter { it.parentMessageId == parentMessage.messageId }.filter {
            it.applyParentMessage(parentMessage)
        }
    }

    /**
     * With an empty window, a message matching params is added and any other is ignored. Otherwise
     * a matching message inside the viewable range is updated if cached and added if not, while a
     * non-matching or out-of-range one is deleted if cached and ignored if not. For example, an
     * edit that makes a cached message fail the params filter yields DELETE.
     */
    private fun calculateUpdateAction(message: BaseMessage): UpdateAction {
        val belongsTo = params.belongsTo(message)
        return if (cachedMessages.isEmpty()) {
            if (belongsTo) UpdateAction.ADD else UpdateAction.NONE
        } else {
            val contains = cachedMessages.contains(message)
            Logger.dev("++ contains = $contains, belongsTo = $belongsTo")
            if (belongsTo && shouldAddMessageToView(message)) {
                if (contains) UpdateAction.UPDATE else UpdateAction.ADD
            } else {
                if (contains) UpdateAction.DELETE else UpdateAction.NONE
            }
        }
    }

    /**
     * A message is viewable when it falls between the window's oldest and newest times, or lies
     * beyond an edge that has no further page. For example, with a window of 100 to 500, a message
     * at 600 is shown only when hasNext is false. An empty window falls back to the confirmed
     * range.
     */
    private fun shouldAddMessageToView(message: BaseMessage): Boolean {
        val current = message.createdAt
        val oldest = cachedMessages.oldestMessage?.createdAt ?: oldestSyncedTs.get()
        val latest = cachedMessages.latestMessage?.createdAt ?: latestSyncedTs.get()
        val shouldAdd = ((current in oldest..latest)
                || (current <= oldest && !_hasPrevious)
                || (current >= latest && !_hasNext))
        Logger.dev("shouldAddMessageToView(). message: ${message.summarizedToString()}, oldestMessage: ${cachedMessages.oldestMessage?.summarizedToString()}, oldest/latestTs: [$oldest/$latest], shouldAdd: $shouldAdd")
        return shouldAdd
    }

    /**
     * Mutates each message in place to match params.messagePayloadFilter. Callers filter just
     * before handing messages to the handler.
     */
    private fun filterMessagePayload(messages: List<BaseMessage>) {
        messages.forEach { it.filterMessagePayload(params.messagePayloadFilter) }
    }

    /**
     * Nothing is posted without a handler. Before the collection is live, only local sources pass,
     * and only after initialize has started. Added, updated and deleted groups are posted as
     * separate callbacks in that order, each with the first message's sending status, followed by
     * one dataset-change signal if anything changed.
     */
    private fun notifyCacheUpsertResults(results: MessageCacheUpsertResults) {
        Logger.i(">> MessageCollection::notifyCacheUpsertResults(). live: ${isLive()}")

        if (messageCollectionHandler == null) return
        if (!isLive()) {
            // Post events during the getting pending messages phase.
            if (!collectionLifecycle.initializeStarted()) return
            if (!results.collectionEventSource.isLocalSource()) return
            Logger.dev("init started. local source: ${results.collectionEventSource}")
        }
        Logger.dev(
            ">> MessageCollection::notifyCacheUpsertResults(). context: ${results.collectionEventSource}, " +
                    "added: ${results.addedMessages.size}, updated: ${results.updatedMessages.size}, deleted: ${results.deletedMessages.size}",
        )

        results.addedMessages.takeIf { it.isNotEmpty() }?.let { addedMessages ->
            filterMessagePayload(addedMessages)
            val context = MessageContext(results.collectionEventSource, addedMessages[0].sendingStatus)
            runOnThreadOption(messageCollectionHandler) {
                it.onMessagesAdded(context, channel, addedMessages)
            }
        }
        results.updatedMessages.takeIf { it.isNotEmpty() }?.let { updatedMessages ->
            filterMessagePayload(updatedMessages)
            val context = MessageContext(results.collectionEventSource, updatedMessages[0].sendingStatus)
            runOnThreadOption(messageCollectionHandler) {
                it.onMessagesUpdated(context, channel, updatedMessages)
            }
        }
        results.deletedMessages.takeIf { it.isNotEmpty() }?.let { deletedMessages ->
            val context = MessageContext(results.collectionEventSource, deletedMessages[0].sendingStatus)
            runOnThreadOption(messageCollectionHandler) {
                it.onMessagesDeleted(context, channel, deletedMessages)
            }
        }
        if (results.hasChanges()) {
            runOnThreadOption(this) {
                notifyDataSetChangedExceptLocalSource(results.collectionEventSource)
            }
        }
    }

    /**
     * Removes messages that just went from pending or failed to succeeded. Callers report these as
     * updates through filterMapToSentMessages, so they are not announced again as added.
     */
    private fun excludeLocalUpdatedMessages(messages: List<BaseMessage>, results: List<MessageUpsertResult>): List<BaseMessage> {
        val critical = setOf(MessageUpsertResult.UpsertType.PENDING_TO_SUCCEEDED, MessageUpsertResult.UpsertType.FAILED_TO_SUCCEEDED)
        return messages.toMutableList().apply {
            results.filter { it.type in critical }.forEach { (_, upsertedMessage) ->
                remove(upsertedMessage)
            }
        }
    }

    /**
     * Lifecycle is checked before queuing and again on the worker. An early failure is delivered
     * through runOnUiThread, while worker results and errors use runOnThreadOption. The deletion
     * itself is done by the channel cache.
     */
    fun removeFailedMessages(failedMessages: List<BaseMessage>, handler: RemoveFailedMessagesHandler?) {
        Logger.dev(">> MessageCollection::removeFailedMessages(). size: ${failedMessages.size}. lifecycle: $collectionLifecycle")

        try {
            throwIfNotInitializeStarted()
        } catch (e: SendbirdException) {
            runOnUiThread(handler) { it.onResult(null, e) }
            return
        }

        worker.submit {
            try {
                throwIfNotInitializeStarted()
                val results = channelManager.channelCacheManager.deleteFailedMessages(channel, failedMessages)
                Logger.dev(">> MessageCollection::removeFailedMessages(). deleted: ${results.size}")
                runOnThreadOption(handler) { it.onResult(results, null) }
            } catch (e: Exception) {
                runOnThreadOption(handler) { it.onResult(null, SendbirdException(e)) }
            }
        }
    }

    //region Poll update events
    private fun handlePollUpdateEvent(channel: GroupChannel, event: PollUpdateEvent) {
        // Poll events are applied on the worker, so they are ordered with paging. A callback
        // follows only when the poll on the cached message reports a change.
        if (!isCurrentChannel(channel.url) || !isLive()) return

        worker.submit {
            (cachedMessages.get(event.messageId) as? UserMessage)?.let { message ->
                if (message.poll?.applyPollUpdateEvent(event) == true) {
                    onMessagesUpdated(CollectionEventSource.EVENT_POLL_UPDATED, channel, listOf(message))
                }
            }
        }
    }

    private fun handlePollVoteEvent(channel: GroupChannel, event: PollVoteEvent) {
        if (!isCurrentChannel(channel.url) || !isLive()) return

        worker.submit {
            (cachedMessages.get(event.messageId) as? UserMessage)?.let { message ->
                if (message.poll?.applyPollVoteEvent(event) == true) {
                    onMessagesUpdated(CollectionEventSource.EVENT_POLL_VOTED, channel, listOf(message))
                }
            }
        }
    }
    //endregion

    internal fun notifyDataSetChanged(isForced: Boolean) = Unit

    private fun refreshPendingLiveData() = Unit

    private fun refreshFailedLiveData() = Unit

    /**
     * messages is a mutable copy, so paging can append messages loaded from the cache tail.
     * upsertToSentMessages carries messages to report as sent updates.
     */
    internal class LoadResult(_messages: List<BaseMessage> = emptyList(), val upsertToSentMessages: List<BaseMessage> = emptyList()) {
        val messages: MutableList<BaseMessage> = _messages.toMutableList()
    }
}
