// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// emoji request. The calls are those of the tree's SendbirdChat.kt; declaration only, as nothing in the
// app asks for emojis.
package com.sendbird.android.internal.network.commands.api.emoji

internal class GetAllEmojiRequest
