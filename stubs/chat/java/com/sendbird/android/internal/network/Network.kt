// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// network layer (com.sendbird.android.internal.network). The calls are those of the tree's
// SendbirdChatMainProvider.kt and SendbirdChat.kt; declaration only, as the chat service here runs in
// the app's process and is called directly.
package com.sendbird.android.internal.network

import com.sendbird.android.internal.main.SendbirdContext

internal class SessionManagerImpl(context: SendbirdContext)

internal interface RequestQueue {
    fun send(
        command: com.sendbird.android.internal.network.commands.api.emoji.GetAllEmojiRequest,
        handler: (com.sendbird.android.internal.utils.Response<String>) -> Unit,
    )
}
