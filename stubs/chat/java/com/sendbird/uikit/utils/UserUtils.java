// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.utils;

import com.sendbird.android.user.User;
import com.sendbird.uikit.interfaces.UserInfo;

public class UserUtils {
    public static UserInfo toUserInfo(User user) {
        return new UserInfo() {
            @Override
            public String getUserId() {
                return user.getUserId();
            }

            @Override
            public String getNickname() {
                return user.getNickname();
            }

            @Override
            public String getProfileUrl() {
                return user.getProfileUrl();
            }
        };
    }
}
