/*
 * Deferred callback that tells the collection given at construction that a huge gap was detected.
 */
package com.sendbird.android.collection

internal class HugeGapDetectedNotifier(private val collection: MessageCollection) :
    (MessageCollection) -> Unit {
    override fun invoke(it: MessageCollection) {
        collection.notifyHugeGapDetected()
    }
}
