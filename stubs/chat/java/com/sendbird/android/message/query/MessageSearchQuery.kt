// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// message search. The calls are those of the tree's SendbirdChat.kt; declaration only, as nothing in
// the app searches messages.
package com.sendbird.android.message.query

import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.params.MessageSearchQueryParams

@Suppress("UNUSED_PARAMETER")
public class MessageSearchQuery internal constructor(
    context: SendbirdContext,
    channelManager: ChannelManager,
    params: MessageSearchQueryParams,
)
