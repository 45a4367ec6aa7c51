// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's push
// token types (com.sendbird.android.push). The calls are those of the app (ChatUtils) and the tree's
// SendbirdChat.kt.
package com.sendbird.android.push

public enum class PushTokenType { GCM }

/** PENDING: no user is connected yet, so the token is registered on connecting. */
public enum class PushTokenRegistrationStatus { SUCCESS, PENDING }
