/*
 * Callback for a poll change-log request, with a no-op default for onError.
 */
package com.sendbird.android.internal.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.poll.Poll

public interface PollChangeLogsHandler {
    public fun onResult(polls: List<Poll>, deletedIds: List<Long>, token: String?)
    public fun onError(e: SendbirdException) {}
}
