// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// command factory. The calls are those of the tree's SendbirdChatMainProvider.kt; declaration only, as
// the chat service here is called directly.
package com.sendbird.android.internal.network.commands

import com.sendbird.android.internal.eventdispatcher.EventDispatcher
import com.sendbird.android.internal.main.SendbirdContext

internal class CommandFactoryImpl(context: SendbirdContext, eventDispatcher: EventDispatcher)
