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

/** The users to start a channel with, and the channel's creation in the chat service. */
public class CreateChannelViewModel extends ViewModel {
    private final MutableLiveData<List<UserInfo>> userList = new MutableLiveData<>();
    @Nullable
    private final CustomUserListQueryHandler queryHandler;

    /** Without a query handler the one set on SendbirdUIKit lists the users. */
    public CreateChannelViewModel(@Nullable CustomUserListQueryHandler queryHandler) {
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
        queryHandler.loadInitial((users, e) -> userList.postValue(users != null ? users : new ArrayList<>()));
    }

    /** The connected user creates the channel with the chosen users in it. */
    public void createChannel(List<String> userIds) {
        ChatService.createChannel(SendbirdChat.getCurrentUser().getUserId(), userIds);
    }
}
