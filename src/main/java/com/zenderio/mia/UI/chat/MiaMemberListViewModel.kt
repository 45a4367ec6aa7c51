/*
 * Filters members by search text: queryChannel feeds debounced queries that are combined with the
 * inherited member list.
 */
package com.zenderio.mia.UI.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.sendbird.android.user.Member
import com.sendbird.uikit.vm.MemberListViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow

class MiaMemberListViewModel(channelUrl: String) : MemberListViewModel(channelUrl) {
    val queryChannel = Channel<String>()
    override fun getUserList(): LiveData<MutableList<Member>> {
        // Only the latest query after 300 ms of quiet passes, so "b" then "bo" sent quickly gives
        // "bo", matching "Bob" and "BOONE"; a null list gives an empty one, and matches are sorted
        // by lowercase nickname.
        val queries = queryChannel.receiveAsFlow().debounce(300).asLiveData()
        // Keep only members whose nickname matches the latest query, sorted by nickname
        return CombinedLiveData(queries, super.getUserList()) { query, list ->
            list?.filter { it.nickname.isNotBlank() && it.nickname.contains(query ?: "", ignoreCase = true) }
                ?.sortedBy { it.nickname.lowercase() }?.toMutableList() ?: arrayListOf()
        }
    }
}
