/*
 * Reports a stored message-load result when invoked, reading the shared error and result
 * references only at call time. On success it refreshes the collection first, hands the messages
 * to the optional handler, and emits a sent-message update only if that list is non-empty. On
 * failure the handler alone receives null plus the exception.
 */
package com.sendbird.android.collection

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.BaseMessagesHandler
import java.util.concurrent.atomic.AtomicReference

internal class LoadPreviousNotifier(
    private val errorRef: AtomicReference<SendbirdException?>,
    private val collection: MessageCollection,
    private val handler: BaseMessagesHandler?,
    private val loadResult: AtomicReference<MessageCollection.LoadResult>,
) : (MessageCollection) -> Unit {
    override fun invoke(it: MessageCollection) {
        errorRef.get().let { e ->
            if (e == null) {
                collection.notifyDataSetChanged()
                handler?.onResult(loadResult.get().messages, null)
                val upsertToSentMessages = loadResult.get().upsertToSentMessages
                if (upsertToSentMessages.isNotEmpty()) {
                    collection.notifyMessagesUpdated(
                        CollectionEventSource.EVENT_MESSAGE_SENT,
                        upsertToSentMessages
                    )
                }
            } else {
                handler?.onResult(null, e)
            }
        }
    }
}
