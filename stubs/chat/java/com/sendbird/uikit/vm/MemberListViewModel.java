// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sendbird.android.user.Member;

import java.util.ArrayList;
import java.util.List;

import chatservice.ChatService;

/** A channel's members, as the chat service has them. */
public class MemberListViewModel extends ViewModel {
    private final MutableLiveData<List<Member>> userList = new MutableLiveData<>();
    private final String channelUrl;

    public MemberListViewModel(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public LiveData<List<Member>> getUserList() {
        return userList;
    }

    public void loadInitial() {
        List<Member> members = new ArrayList<>();
        for (String userId : ChatService.channels.get(channelUrl).getMembers().keySet()) {
            ChatService.User user = ChatService.users.get(userId);
            members.add(new Member(user.getId(), user.getNickname(), user.getProfileUrl()));
        }
        userList.postValue(members);
    }
}
