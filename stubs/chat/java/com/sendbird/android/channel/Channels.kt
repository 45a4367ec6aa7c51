// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// channels (com.sendbird.android.channel). The calls are those of the tree's MessageCollection.kt;
// declaration only, as nothing in the app handles channels itself (the UI kit stand-in asks the
// in-process chat service).
package com.sendbird.android.channel

import com.sendbird.android.user.MemberState

/**
 * Only GROUP here; the SDK also has OPEN and FEED.
 */
public enum class ChannelType { GROUP }

public abstract class BaseChannel {
    public abstract val url: String
}

public abstract class GroupChannel : BaseChannel() {
    public abstract val channelType: ChannelType
    public abstract val myMemberState: MemberState
    public abstract val messageOffsetTimestamp: Long
    internal abstract val messageChunk: MessageChunk?
}

internal interface MessageChunk {
    fun contains(messages: List<com.sendbird.android.message.BaseMessage>): Boolean
}
