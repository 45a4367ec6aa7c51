// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// messages (com.sendbird.android.message). The calls are those of the tree's SendbirdChat.kt and
// MessageCollection.kt; declaration only, as nothing in the app shows messages.
package com.sendbird.android.message

import com.sendbird.android.params.common.MessagePayloadFilter
import com.sendbird.android.poll.Poll

public enum class SendingStatus

public enum class ReplyType { NONE }

public abstract class BaseMessage {
    public abstract val messageId: Long
    public abstract val parentMessageId: Long
    public abstract val channelUrl: String
    public abstract val createdAt: Long
    public abstract val message: String
    public abstract val sendingStatus: SendingStatus

    internal abstract fun applyReactionEvent(event: ReactionEvent): Boolean
    internal abstract fun applyThreadInfoUpdateEvent(event: ThreadInfoUpdateEvent): Boolean
    internal abstract fun applyParentMessage(parentMessage: BaseMessage): Boolean
    internal abstract fun hasChildMessages(): Boolean
    internal abstract fun filterMessagePayload(filter: MessagePayloadFilter)
    internal abstract fun summarizedToString(): String

    public companion object {
        /**
         * Throws in this stub, while the chat SDK returns a copy of the message, or null for null.
         */
        @JvmStatic
        public fun clone(message: BaseMessage?): BaseMessage? = TODO()
    }
}

public abstract class UserMessage : BaseMessage() {
    public abstract val poll: Poll?
    internal abstract fun applyPoll(poll: Poll): Boolean
}

public abstract class ReactionEvent {
    public abstract val messageId: Long
}

public abstract class ThreadInfoUpdateEvent {
    public abstract val targetMessageId: Long
}

@Suppress("UNUSED_PARAMETER")
public class EmojiContainer internal constructor(json: String)
