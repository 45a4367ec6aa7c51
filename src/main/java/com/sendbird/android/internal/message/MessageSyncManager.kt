/*
 * Schedules per-channel message syncs for the local cache. Channels go into a priority queue, and
 * one consumer thread takes each entry and acquires API-call permits from a semaphore sized by
 * start. It then hands the entry to a worker pool, whose finally block releases the permits and
 * removes the URL from syncWorkerMap. start(Int) with a positive count must run before anything is
 * consumed. stop clears the queue and the running map. runFirst interrupts the consumer so that
 * the newly prioritized entry is taken next.
 */
package com.sendbird.android.internal.message

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.log.PredefinedTag.MESSAGE_SYNC
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.utils.isEnabled
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.utils.NamedExecutors
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.collections.minOrNull
import kotlin.collections.removeAll
import kotlin.math.min

internal class MessageSyncManager(private val context: SendbirdContext, private val channelManager: ChannelManager) {
    private var consumer: ExecutorService = NamedExecutors.newSingleThreadExecutor("m-sym-cs")
    /**
     * Holds the thread running the consume loop, so runFirst can interrupt a blocked acquire.
     */
    private var consumerThread = AtomicReference<Thread?>()
    private var workerExecutor: ExecutorService = NamedExecutors.newCachedThreadPool("m-sym-work")
    /**
     * No permits until start(Int) replaces it with one sized to the maximum.
     */
    private var semaApiCall = Semaphore(0)
    /**
     * Zero means stopped; start(Int) compares against it to skip redundant restarts.
     */
    private val currentMaxApiCall = AtomicInteger(0)
    /**
     * Set true by startConsumer and false by stop; restartIfNotRunning checks it.
     */
    private val active = AtomicBoolean()

    /**
     * Reverse order puts the greatest MessageSync, by its own ordering, at the head; 11 is only
     * the initial capacity.
     */
    private val syncQueue: BlockingQueue<MessageSync> =
        PriorityBlockingQueue(11, Collections.reverseOrder())
    /**
     * Channel URL to running sync; startWorker writes it and the worker's finally block removes
     * it.
     */
    private val syncWorkerMap: MutableMap<String, MessageSync> = ConcurrentHashMap()
    private val messageSyncLifecycleCallback: MutableMap<String, MessageSyncLifecycleCallback> = mutableMapOf()

    /**
     * If a sync for the URL is already running, it is only prioritized. Otherwise tryAcquire
     * followed by an immediate release only probes for free permits. For example, with a maximum
     * of 2 and one permit busy, a channel needing 2 fails the probe. The lowest-ordered running
     * sync is then disposed and requeued, so its permit returns.
     */
    @Synchronized
    fun runFirst(channel: GroupChannel) {
        if (!context.useLocalCache || !channel.isMessageCacheSupported || channel.isSuper) return
        Logger.devt(MESSAGE_SYNC, "runFirst : ${channel.url}")
        val existingChannelSync = syncWorkerMap[channel.url]
        if (existingChannelSync == null) {
            val messageSync = MessageSync(context, channel, channelManager).also {
                it.prioritize()
            }
            val requiredApiCall = getRequiredApiCall(channel)
            Logger.devt(
                MESSAGE_SYNC,
                "requiredApiCall: $requiredApiCall, available: ${semaApiCall.availablePermits()}"
            )
            val acquired = semaApiCall.tryAcquire(requiredApiCall)
            Logger.devt(MESSAGE_SYNC, "acquired: $acquired")
            Logger.devt(MESSAGE_SYNC, "offer: $messageSync")
            syncQueue.offer(messageSync)
            // An interrupt during acquire makes the consumer requeue its current item and take
            // again, reaching this entry first.
            consumerThread.get()?.interrupt()
            if (acquired) {
                semaApiCall.release(requiredApiCall)
            } else {
                Logger.devt(MESSAGE_SYNC, "not enough api call. removing other")
                syncWorkerMap.values.minOrNull()?.let {
                    Logger.devt(MESSAGE_SYNC, "force dispose : $it and add again")
                    it.dispose()
                    syncQueue.offer(MessageSync.from(it))
                }
            }
            restartIfNotRunning()
        } else {
            existingChannelSync.prioritize()
            Logger.devt(MESSAGE_SYNC, "already running : $existingChannelSync")
        }
    }

    @Synchronized
    fun enqueueChannels(channels: Collection<GroupChannel>, timestamp: Int = 100) {
        if (!context.useLocalCache) return
        if (channels.isEmpty()) return
        Logger.devt(MESSAGE_SYNC, "add ${channels.size} channels")
        channels.filterNot { it.isSuper || !it.isMessageCacheSupported }.forEach {
            syncQueue.offer(MessageSync(context, it, channelManager, 1 to -1, timestamp))
        }
        restartIfNotRunning()
    }

    /**
     * Queued entries are removed directly; for a running sync, dispose is called and the worker's
     * finally block removes the map entry. return@forEach moves on to the next URL.
     */
    fun dispose(channelUrls: Collection<String>) {
        if (channelUrls.isEmpty()) return
        Logger.devt(MESSAGE_SYNC, "dispose ${channelUrls.size} channels")
        channelUrls.forEach {
            Logger.devt(MESSAGE_SYNC, "dispose $it")
            syncQueue.removeAll { queued -> queued.channel.url == it }
            val existingChannelSync = syncWorkerMap[it] ?: return@forEach
            existingChannelSync.dispose()
        }
    }

    fun start() {
        if (!context.useLocalCache || disabled) {
            stop()
            return

        }

        // The configured count is capped at MAX_WORKER_COUNT; a configured 6 becomes 4.
        val backSyncApiCallCount = min(context.connectionConfig.backSyncApiCallCount, MAX_WORKER_COUNT)
        start(backSyncApiCallCount)
    }

    @Synchronized
    fun start(maxApiCall: Int) {
        if (!context.useLocalCache) {
            stop()
            return
        }
        Logger.devt(MESSAGE_SYNC, "start synchronizer. maxApiCall: $maxApiCall")
        if (currentMaxApiCall.getAndSet(maxApiCall) == maxApiCall) {
            Logger.devt(MESSAGE_SYNC, "same number of workers")
            return
        }
        syncWorkerMap.values.forEach { syncQueue.offer(MessageSync.from(it)) }
        consumer.shutdownNow()
        workerExecutor.shutdownNow()
        syncWorkerMap.clear()

        val maxApiCallCount = currentMaxApiCall.get()
        if (maxApiCallCount <= 0) {
            stop()
            return
        }
        semaApiCall = Semaphore(maxApiCallCount)
        consumer = NamedExecutors.newSingleThreadExecutor("m-sym-cs")
        workerExecutor = NamedExecutors.newCachedThreadPool("m-sym-work")
        startConsumer(consumer)
    }

    @Synchronized
    private fun restartIfNotRunning() {
        Logger.devt(MESSAGE_SYNC, "active: ${active.get()}, enabled: ${consumer.isEnabled}")
        if (active.get() && !consumer.isEnabled) {
            start(currentMaxApiCall.get())
        }
    }

    /**
     * Unlike start(Int), this drops queued and running syncs instead of requeueing them. Resetting
     * the count to 0 lets a later start with any positive count get past the same-count check.
     */
    fun stop() {
        Logger.devt(MESSAGE_SYNC, "disposing message syncmanager")
        active.compareAndSet(true, false)
        currentMaxApiCall.set(0)
        consumer.shutdownNow()
        workerExecutor.shutdownNow()
        syncWorkerMap.clear()
        syncQueue.clear()
    }

    private fun startConsumer(service: ExecutorService) {
        if (!context.useLocalCache) {
            return
        }

        Logger.devt(MESSAGE_SYNC, "createConsumer. max permit : ${semaApiCall.availablePermits()}")
        active.set(true)
        // The consumer runs as one long task on the single-thread executor.
        service.submit {
            consumerThread.set(Thread.currentThread())
            while (service.isEnabled) {
                var syncInfo: MessageSync? = null
                try {
                    syncInfo = syncQueue.take()
                    Logger.devt(
                        MESSAGE_SYNC,
                        "consumer take $syncInfo, queueSize: ${syncQueue.size}"
                    )
                    val existingChannelSync = syncWorkerMap[syncInfo.channel.url]
                    // A duplicate entry is dropped while its channel's sync is still live.
                    if (existingChannelSync != null && existingChannelSync.isLive) {
                        Logger.devt(MESSAGE_SYNC, "already running : $syncInfo")
                        continue
                    }
                    // The need is capped at the current maximum, so a channel needing 2 with a
                    // maximum of 1 asks for 1.
                    var requiredApiCount = getRequiredApiCall(syncInfo.channel).coerceAtMost(currentMaxApiCall.get())
                    Logger.devt(MESSAGE_SYNC, "requiredApiCall: $requiredApiCount")
                    // A single permit is awaited by blocking. For two, tryAcquire either takes
                    // both or fails, and on failure the consumer falls back to blocking for one.
                    when {
                        requiredApiCount == 1 -> semaApiCall.acquire(requiredApiCount)
                        semaApiCall.tryAcquire(requiredApiCount).not() -> {
                            requiredApiCount = 1
                            semaApiCall.acquire(requiredApiCount)
                        }
                    }
                    Logger.devt(MESSAGE_SYNC, "api call count acquired : $requiredApiCount")
                    startWorker(syncInfo, requiredApiCount)
                } catch (e: Exception) {
                    if (syncInfo != null) {
                        syncQueue.offer(MessageSync.from(syncInfo))
                    }
                    Logger.devt(MESSAGE_SYNC, "consumer interrupted. messageSync: $syncInfo")
                }
            }

            Logger.devt(MESSAGE_SYNC, "consumer enabled: ${service.isEnabled}")
            // Cleared only if no newer consumer has already registered its own thread.
            consumerThread.compareAndSet(Thread.currentThread(), null)
            restartIfNotRunning()
        }
    }

    private fun startWorker(sync: MessageSync, apiCallCount: Int) {
        Logger.devt(MESSAGE_SYNC, "apiCallCount: $apiCallCount")
        // Registered before submitting, so runFirst and the consumer see the channel as running at
        // once.
        syncWorkerMap[sync.channel.url] = sync
        // The permits go back to the semaphore they were taken from, even if start replaces it.
        val semaphore = semaApiCall
        workerExecutor.submit {
            Logger.devt(MESSAGE_SYNC, "starting worker $sync")
            messageSyncLifecycleCallback.forEach { (_, callback) ->
                callback.runOnThreadOption {
                    started(sync.channel)
                }
            }
            var exception: Exception? = null
            try {
                Logger.devt(MESSAGE_SYNC, "start for $sync")
                sync.run(apiCallCount)
                Logger.devt(MESSAGE_SYNC, "run done for $sync")
            } catch (e: Exception) {
                exception = e
                Logger.devt(MESSAGE_SYNC, "interrupted $sync")
            } finally {
                // dispose, map removal and permit release run even when run throws.
                sync.dispose()
                syncWorkerMap.remove(sync.channel.url)
                semaphore.release(apiCallCount)
            }
            // finished receives the caught exception, or null on success.
            messageSyncLifecycleCallback.forEach { (_, callback) ->
                callback.runOnThreadOption {
                    finished(sync.channel, exception)
                }
            }
        }
    }

    private fun getRequiredApiCall(channel: GroupChannel): Int {
        Logger.devt(MESSAGE_SYNC, "getting required apicall for ${channel.url}")
        val chunk = channel.messageChunk
        // Two calls only when the previous sync is unfinished and the chunk doesn't reach the last message.
        return if (chunk == null || chunk.prevSyncDone ||
            chunk.latestTs == channel.lastMessage?.createdAt
        ) {
            1
        } else {
            2
        }
    }

    companion object {
        /**
         * Upper bound applied by start() to the configured back-sync API call count.
         */
        private const val MAX_WORKER_COUNT = 4
        private var disabled = false
    }

    /**
     * started is called before a sync runs; finished is called after its cleanup, with any
     * exception it threw.
     */
    interface MessageSyncLifecycleCallback {
        fun started(channel: GroupChannel)
        fun finished(channel: GroupChannel, e: Exception?)
    }
}
