/*
 * Delivers the outcome of a collection's API load when invoked, reading the shared error and
 * result references at that moment rather than at construction. With no error it refreshes the
 * collection, passes the loaded messages to the optional handler, and then reports any upserted
 * sent messages as updates. With an error it only hands null and the exception to the handler.
 */
package com.sendbird.android.collection

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.MessageCollectionInitHandler
import java.util.concurrent.atomic.AtomicReference

internal class InitResultNotifier(
    private val apiError: AtomicReference<SendbirdException?>,
    private val collection: MessageCollection,
    private val handler: MessageCollectionInitHandler?,
    private val apiLoadResult: AtomicReference<MessageCollection.LoadResult>,
) : (MessageCollection) -> Unit {
    override fun invoke(it: MessageCollection) {
        apiError.get().let { e ->
            if (e == null) {
                collection.notifyDataSetChanged()
                handler?.onApiResult(apiLoadResult.get().messages, null)
                val upsertToSentMessages = apiLoadResult.get().upsertToSentMessages
                if (upsertToSentMessages.isNotEmpty()) {
                    collection.notifyMessagesUpdated(
                        CollectionEventSource.EVENT_MESSAGE_SENT,
                        upsertToSentMessages
                    )
                }
            } else {
                handler?.onApiResult(null, e)
            }
        }
    }
}
