// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's user
// list queries (com.sendbird.android.user.query). The calls are those of the app (FullLoadUserListQuery)
// and the tree's SendbirdChat.kt. The application user list pages through the users the in-process chat
// service (chatservice.ChatService) knows; the other queries are declaration only, as nothing in the app
// uses them.
package com.sendbird.android.user.query

import chatservice.ChatService
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.params.ApplicationUserListQueryParams
import com.sendbird.android.params.BannedUserListQueryParams
import com.sendbird.android.params.MutedUserListQueryParams
import com.sendbird.android.params.OperatorListQueryParams
import com.sendbird.android.params.ParticipantListQueryParams
import com.sendbird.android.user.User

public fun interface UsersHandler {
    public fun onResult(users: List<User>?, e: SendbirdException?)
}

/** Every user of the chat, params.limit at a time, in the order they first connected. */
@Suppress("UNUSED_PARAMETER")
public class ApplicationUserListQuery internal constructor(
    context: SendbirdContext,
    private val params: ApplicationUserListQueryParams,
) {
    private var offset = 0

    public var hasNext: Boolean = true
        private set

    public fun next(handler: UsersHandler) {
        if (ChatService.userListDown) return handler.runOnThreadOption { it.onResult(null, SendbirdException("The user list can't be read.")) }
        val users = ChatService.users.values.toList()
        val page = users.drop(offset).take(params.limit)
        offset += page.size
        hasNext = offset < users.size
        val result = page.map { User(it.id, it.nickname, it.profileUrl) }
        handler.runOnThreadOption { it.onResult(result, null) }
    }
}

@Suppress("UNUSED_PARAMETER")
public class BannedUserListQuery internal constructor(context: SendbirdContext, params: BannedUserListQueryParams)

@Suppress("UNUSED_PARAMETER")
public class MutedUserListQuery internal constructor(context: SendbirdContext, params: MutedUserListQueryParams)

@Suppress("UNUSED_PARAMETER")
public class OperatorListQuery internal constructor(context: SendbirdContext, params: OperatorListQueryParams)

@Suppress("UNUSED_PARAMETER")
public class ParticipantListQuery internal constructor(context: SendbirdContext, params: ParticipantListQueryParams)
