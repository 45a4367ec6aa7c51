// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// message payload filter. The calls are those of the tree's MessageCollection.kt; declaration only, as
// nothing in the app shows messages.
package com.sendbird.android.params.common

public class MessagePayloadFilter {
    public val includeParentMessageInfo: Boolean get() = TODO()
}
