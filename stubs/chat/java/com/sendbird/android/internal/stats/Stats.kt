// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// usage statistics (com.sendbird.android.internal.stats). The calls are those of the tree's
// MessageCollection.kt; declaration only, as nothing in the app reaches it.
package com.sendbird.android.internal.stats

import com.sendbird.android.collection.MessageCollectionInitPolicy

@Suppress("UNUSED_PARAMETER")
internal class LocalCacheStat(useLocalCache: Boolean, collectionInterfaceStat: CollectionInterfaceStat) {
    class CollectionInterfaceStat(useMessageCollection: Boolean, initPolicy: MessageCollectionInitPolicy)
}

internal interface StatCollector {
    fun append(stat: LocalCacheStat)
}
