/*
 * Refreshes the channel behind a message collection, then tells the collection whether that
 * channel was updated or deleted. It runs as a no-argument function. When caching is allowed it
 * takes a clean cached GroupChannel; otherwise it fetches the channel through the manager's
 * request queue and upserts the result into the cache while holding the manager's channel lock. If
 * the fetch fails and caching is allowed, it falls back to any cached GroupChannel, even a dirty
 * one. Errors end the run early, and only two error codes lead to a deletion notice.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.ChannelType
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.network.commands.api.channel.group.GetGroupChannelRequest
import com.sendbird.android.internal.network.commands.api.channel.open.GetOpenChannelRequest
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.user.MemberState
import kotlin.concurrent.withLock

internal class CheckChangesChannelTask(
    private val manager: ChannelManager,
    private val channelType: ChannelType,
    private val isInternal: Boolean,
    private val channelUrl: String,
    private val allowCache: Boolean,
    private val collection: MessageCollection,
) : () -> Unit {
    /**
     * Any SendbirdException raised while resolving the channel is caught below, so the
     * member-state check runs only after a channel was obtained.
     */
    override fun invoke() {
        val channel = try {
            run {
                if (channelUrl.isEmpty()) {
                    throw SendbirdInvalidArgumentsException("channelUrl shouldn't be empty.").also {
                        Logger.w(it.message)
                    }
                }

                val channel = manager.channelCacheManager.getChannelFromCache(channelUrl)
                // A dirty cached channel is skipped here, but it can still be returned below if
                // the remote fetch fails.
                if (allowCache && channel is GroupChannel && !channel.isDirty) {
                    Logger.dev("fetching channel from cache: ${channel.url}")
                    channel
                } else {
                    // The request kind follows channelType, not the type of whatever channel sits
                    // in the cache.
                    val request = when (channelType) {
                        ChannelType.OPEN -> GetOpenChannelRequest(channelUrl, isInternal)
                        ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, isInternal)
                    }
                    Logger.dev("fetching channel from api: $channelUrl")
                    when (val response = manager.requestQueue.send(request).get()) {
                        is Response.Success -> {
                            Logger.dev("return from remote")
                            manager.channelLock.withLock {
                                // Any failure while creating, upserting or casting the channel is
                                // rewrapped as SendbirdException, so the outer catch handles it
                                // instead of it escaping the task.
                                try {
                                    manager.channelCacheManager.upsertChannel(
                                        manager.createOrUpdateChannel(channelType, response.value, false),
                                        true
                                    ) as GroupChannel
                                } catch (e: Exception) {
                                    throw SendbirdException(e)
                                }
                            }
                        }
                        is Response.Failure -> {
                            if (allowCache && channel is GroupChannel) {
                                // remote failed.
                                // okay to return dirty cache.
                                Logger.dev("remote failed. return dirty cache ${channel.url}")
                                channel
                            } else {
                                throw response.e
                            }
                        }
                    }
                }
            }
        } catch (e: SendbirdException) {
            Logger.dev(">> MessageCollection::checkChanges(). e: ${e.code}")
            // Only codes 400108 and 400201 mark the collection's channel as deleted; every other
            // error code ends the task with no notification.
            when (e.code) {
                400108, 400201 -> collection.notifyChannelDeleted(
                    CollectionEventSource.CHANNEL_CHANGELOG, collection.channel.url
                )

                else -> Unit
            }
            return
        }

        // This check reads the collection's own channel object, and a member state of NONE is
        // reported as a deletion rather than an update.
        if (collection.channel.myMemberState == MemberState.NONE) {
            collection.notifyChannelDeleted(CollectionEventSource.CHANNEL_CHANGELOG, collection.channel.url)
        } else {
            collection.notifyChannelUpdated(CollectionEventSource.CHANNEL_CHANGELOG, collection.channel)
        }
    }
}
