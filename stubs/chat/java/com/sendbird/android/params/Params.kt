// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// parameter classes (com.sendbird.android.params). The calls are those of the app (ChatUtils,
// FullLoadUserListQuery) and the tree's SendbirdChat.kt and MessageCollection.kt; declaration only where
// nothing in the app uses them.
package com.sendbird.android.params

import android.content.Context
import com.sendbird.android.LogLevel
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.ReplyType
import com.sendbird.android.params.common.MessagePayloadFilter

/** What SendbirdChat.init needs: the chat's app id, the app's context and whether to cache locally. */
public data class InitParams @JvmOverloads constructor(
    val appId: String,
    val context: Context,
    val useCaching: Boolean,
    val logLevel: LogLevel = LogLevel.WARN,
    val appVersion: String? = null,
    val isForeground: Boolean = false,
) {
    val trimmedAppVersion: String?
        get() = appVersion?.trim()
}

public data class ApplicationUserListQueryParams(var limit: Int = 20)

/** The connected user's new nickname and profile image; null leaves a value as it is. */
public data class UserUpdateParams(var nickname: String? = null, var profileImageUrl: String? = null)

public class BannedUserListQueryParams {
    public fun copy(): BannedUserListQueryParams = TODO()
}

public class MutedUserListQueryParams {
    public fun copy(): MutedUserListQueryParams = TODO()
}

public class OperatorListQueryParams {
    public fun copy(): OperatorListQueryParams = TODO()
}

public class ParticipantListQueryParams {
    public fun copy(): ParticipantListQueryParams = TODO()
}

public class MessageSearchQueryParams {
    public fun copy(): MessageSearchQueryParams = TODO()
}

public class GroupChannelCollectionCreateParams {
    public fun copy(): GroupChannelCollectionCreateParams = TODO()
}

public class MessageCollectionCreateParams {
    public fun copy(): MessageCollectionCreateParams = TODO()
}

public class GroupChannelChangeLogsParams {
    public val customTypes: List<String>? get() = TODO()
    public val includeEmpty: Boolean get() = TODO()
    public val includeFrozen: Boolean get() = TODO()
    public fun copy(): GroupChannelChangeLogsParams = TODO()
}

public abstract class MessageListParams {
    public abstract val reverse: Boolean
    public abstract var previousResultSize: Int
    public abstract var nextResultSize: Int
    public abstract var inclusive: Boolean
    public abstract var messagePayloadFilter: MessagePayloadFilter
    public abstract val replyType: ReplyType
    public abstract fun clone(): MessageListParams
    internal abstract fun belongsTo(message: BaseMessage): Boolean
    internal abstract fun countExceptSameTsMessages(messages: List<BaseMessage>, ts: Long): Int
}

@Suppress("UNUSED_PARAMETER")
internal class GapCheckParams(
    channelUrl: String,
    channelType: ChannelType,
    oldestCachedTs: Long,
    oldestSyncedTs: Long,
    val prevCount: Int,
    latestSyncedTs: Long,
    latestCachedTs: Long,
    nextCount: Int,
)
