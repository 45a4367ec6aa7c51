// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's poll
// change log pager. The calls are those of the tree's MessageCollection.kt; declaration only, as nothing in
// the app shows polls.
package com.sendbird.android.internal.poll

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.handler.PollChangeLogsHandler
import com.sendbird.android.internal.handler.TokenDataSource
import com.sendbird.android.internal.main.SendbirdContext

@Suppress("UNUSED_PARAMETER")
internal class PollChangeLogsPager(channel: GroupChannel, context: SendbirdContext, channelManager: ChannelManager) {
    fun request(dataSource: TokenDataSource, pollHandler: PollChangeLogsHandler): Unit = TODO()
    fun dispose(): Unit = TODO()
}
