/*
 * Deferred callback that reports a fixed list of messages as updated, with source
 * EVENT_MESSAGE_SENT, on the collection given at construction; it ignores its argument.
 */
package com.sendbird.android.collection

import com.sendbird.android.message.BaseMessage

internal class SentMessagesUpdatedNotifier(
    private val collection: MessageCollection,
    private val upsertedToSentMessages: List<BaseMessage>,
) : (MessageCollection) -> Unit {
    override fun invoke(it: MessageCollection) {
        collection.notifyMessagesUpdated(
            CollectionEventSource.EVENT_MESSAGE_SENT,
            upsertedToSentMessages
        )
    }
}
