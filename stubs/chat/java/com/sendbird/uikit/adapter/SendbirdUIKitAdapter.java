// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.adapter;

import com.sendbird.android.handler.InitResultHandler;
import com.sendbird.uikit.interfaces.UserInfo;

/** What the app tells the UI kit: the chat's app id, the user and where the init result goes. */
public interface SendbirdUIKitAdapter {
    String getAppId();

    String getAccessToken();

    UserInfo getUserInfo();

    InitResultHandler getInitResultHandler();
}
