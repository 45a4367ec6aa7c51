// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// users (com.sendbird.android.user). The calls are those of the app (ChatUtils, FullLoadUserListQuery,
// MiaMemberListViewModel) and the tree's MessageCollection.kt.
package com.sendbird.android.user

public open class User(public val userId: String, nickname: String, profileUrl: String) {
    public var nickname: String = nickname
        internal set
    public var profileUrl: String = profileUrl
        internal set
}

/** A user as a member of a group channel. */
public class Member(userId: String, nickname: String, profileUrl: String) : User(userId, nickname, profileUrl)

public enum class MemberState { JOINED }
