/*
 * Filters the invite-user list by search text: debounced queries from queryChannel become LiveData
 * and are combined with the inherited list, dropping null or blank nicknames and sorting
 * case-insensitively.
 */
package com.zenderio.mia.UI.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.sendbird.uikit.interfaces.UserInfo
import com.sendbird.uikit.vm.InviteUserViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow

class MiaInviteUserViewModel(channelUrl: String) : InviteUserViewModel(channelUrl, null) {
    /**
     * Unbuffered, so a trySend from the fragment is accepted only while a receiver is waiting in
     * the flow built below.
     */
    val queryChannel = Channel<String>()
    override fun getUserList(): LiveData<MutableList<UserInfo>> {
        val queries = queryChannel.receiveAsFlow().debounce(300).asLiveData()
        // Keep only users whose nickname matches the latest query, sorted by nickname
        return CombinedLiveData(queries, super.getUserList()) { query, list ->
            list?.filter { it.nickname?.takeIf { name -> name.isNotBlank() }?.contains(query ?: "", ignoreCase = true) ?: false }
                ?.sortedBy { it.nickname?.lowercase() }?.toMutableList() ?: arrayListOf()
        }
    }
}
