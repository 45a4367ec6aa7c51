/*
 * Deferred callback that reports a fixed list of messages as added, with source MESSAGE_FILL, to
 * the collection given at construction; it ignores the collection passed in.
 */
package com.sendbird.android.collection

import com.sendbird.android.message.BaseMessage

internal class FillGapMessagesNotifier(
    private val collection: MessageCollection,
    private val localExcludedMessages: List<BaseMessage>,
) : (MessageCollection) -> Unit {
    override fun invoke(it: MessageCollection) {
        collection.notifyMessagesAdded(
            CollectionEventSource.MESSAGE_FILL,
            localExcludedMessages
        )
    }
}
