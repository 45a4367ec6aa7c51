// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// event dispatcher. The calls are those of the tree's SendbirdChatMainProvider.kt; declaration only, as
// the chat service here is called directly.
package com.sendbird.android.internal.eventdispatcher

internal class EventDispatcher
