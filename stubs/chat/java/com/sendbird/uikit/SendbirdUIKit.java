// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit;

import android.content.Context;

import com.sendbird.android.SendbirdChat;
import com.sendbird.android.handler.ConnectHandler;
import com.sendbird.android.handler.DisconnectHandler;
import com.sendbird.android.params.InitParams;
import com.sendbird.android.params.UserUpdateParams;
import com.sendbird.uikit.adapter.SendbirdUIKitAdapter;
import com.sendbird.uikit.fragments.UIKitFragmentFactory;
import com.sendbird.uikit.interfaces.CustomUserListQueryHandler;
import com.sendbird.uikit.interfaces.UserInfo;

/**
 * The UI kit's settings, and its way into the chat SDK: init with the adapter's app id, connect as the
 * adapter's user.
 */
public class SendbirdUIKit {
    public enum ThemeMode { Light }

    private static SendbirdUIKitAdapter adapter;
    private static UIKitFragmentFactory fragmentFactory = new UIKitFragmentFactory();
    private static CustomUserListQueryHandler customUserListQueryHandler;

    /** The stand-in's screens have one (light) look. */
    public static void setDefaultThemeMode(ThemeMode themeMode) {
    }

    /** Mentions are typed in a channel's message input, which the stand-in has not. */
    public static void setUseUserMention(boolean useUserMention) {
    }

    public static void setUIKitFragmentFactory(UIKitFragmentFactory factory) {
        fragmentFactory = factory;
    }

    public static UIKitFragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public static void setCustomUserListQueryHandler(CustomUserListQueryHandler handler) {
        customUserListQueryHandler = handler;
    }

    public static CustomUserListQueryHandler getCustomUserListQueryHandler() {
        return customUserListQueryHandler;
    }

    public static SendbirdUIKitAdapter getAdapter() {
        return adapter;
    }

    /** The result goes to the adapter's init handler. */
    public static void init(SendbirdUIKitAdapter adapter, Context context) {
        SendbirdUIKit.adapter = adapter;
        SendbirdChat.init(new InitParams(adapter.getAppId(), context, true), adapter.getInitResultHandler());
    }

    /** Connects as the adapter's user and gives the chat that user's nickname and profile image. */
    public static void connect(ConnectHandler handler) {
        UserInfo userInfo = adapter.getUserInfo();
        SendbirdChat.connect(userInfo.getUserId(), adapter.getAccessToken(), (user, e) -> {
            if (user == null) {
                handler.onConnected(null, e);
                return;
            }
            UserUpdateParams params = new UserUpdateParams(userInfo.getNickname(), userInfo.getProfileUrl());
            SendbirdChat.updateCurrentUserInfo(params, updateError -> handler.onConnected(user, updateError));
        });
    }

    public static void disconnect(DisconnectHandler handler) {
        SendbirdChat.disconnect(handler);
    }
}
