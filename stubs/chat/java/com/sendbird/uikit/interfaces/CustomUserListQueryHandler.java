// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.interfaces;

/** Where the user lists of the create-channel and invite-user screens come from. */
public interface CustomUserListQueryHandler {
    void loadInitial(OnListResultHandler<UserInfo> handler);

    void loadMore(OnListResultHandler<UserInfo> handler);

    boolean hasMore();
}
