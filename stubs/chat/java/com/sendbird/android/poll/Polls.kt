// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// polls (com.sendbird.android.poll). The calls are those of the tree's MessageCollection.kt; declaration
// only, as nothing in the app shows polls.
package com.sendbird.android.poll

public abstract class Poll {
    public abstract val messageId: Long
    public abstract val updatedAt: Long
    internal abstract fun applyPollUpdateEvent(event: PollUpdateEvent): Boolean
    internal abstract fun applyPollVoteEvent(event: PollVoteEvent): Boolean
}

public abstract class PollUpdateEvent {
    public abstract val messageId: Long
}

public abstract class PollVoteEvent {
    public abstract val messageId: Long
}
