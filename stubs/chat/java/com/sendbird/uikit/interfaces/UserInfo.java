// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.interfaces;

/** A chat user as the UI kit shows them. */
public interface UserInfo {
    String getUserId();

    String getNickname();

    String getProfileUrl();
}
