// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.vm;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sendbird.android.SendbirdChat;
import com.sendbird.uikit.SendbirdUIKit;
import com.sendbird.uikit.interfaces.CustomUserListQueryHandler;
import com.sendbird.uikit.interfaces.UserInfo;

import java.util.ArrayList;
import java.util.List;

import chatservice.ChatService;

/** The users who are not yet members of the channel, and their invitation in the chat service. */
public class InviteUserViewModel extends ViewModel {
    private final MutableLiveData<List<UserInfo>> userList = new MutableLiveData<>();
    private final String channelUrl;
    @Nullable
    private final CustomUserListQueryHandler queryHandler;

    /** Without a query handler the one set on SendbirdUIKit lists the users. */
    public InviteUserViewModel(String channelUrl, @Nullable CustomUserListQueryHandler queryHandler) {
        this.channelUrl = channelUrl;
        this.queryHandler = queryHandler != null ? queryHandler : SendbirdUIKit.getCustomUserListQueryHandler();
    }

    public LiveData<List<UserInfo>> getUserList() {
        return userList;
    }

    public void loadInitial() {
        if (queryHandler == null) {
            userList.postValue(new ArrayList<>());
            return;
        }
        queryHandler.loadInitial((users, e) -> {
            List<UserInfo> notMembers = new ArrayList<>();
            if (users != null) {
                ChatService.Channel channel = ChatService.channels.get(channelUrl);
                for (UserInfo user : users) {
                    if (channel == null || !channel.getMembers().containsKey(user.getUserId())) notMembers.add(user);
                }
            }
            userList.postValue(notMembers);
        });
    }

    /** The connected user invites the chosen users. */
    public void invite(List<String> userIds) {
        ChatService.invite(channelUrl, SendbirdChat.getCurrentUser().getUserId(), userIds);
    }
}
