// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sendbird.android.SendbirdChat;
import com.sendbird.android.user.User;
import com.sendbird.uikit.SendbirdUIKit;
import com.sendbird.uikit.consts.CreatableChannelType;
import com.sendbird.uikit.modules.Screens;

import java.util.ArrayList;
import java.util.List;

import chatservice.ChatService;

/**
 * The connected user's channels, each with its members and unread count, and a 'Create' button. A
 * channel opens as its member list (the stand-in shows no messages), which marks it read. The screens come
 * from SendbirdUIKit's fragment factory.
 */
public class ChannelListActivity extends FragmentActivity {
    private static final String KEY_REDIRECT_CHANNEL_URL = "KEY_REDIRECT_CHANNEL_URL";

    private LinearLayout channelScreen;
    private LinearLayout rows;
    private final ChatService.Listener unreadCountListener = (userId, total) -> runOnUiThread(this::showChannels);

    public static Intent newIntent(Context context) {
        return new Intent(context, ChannelListActivity.class);
    }

    /** Opens the list, and on it the channel. */
    public static Intent newRedirectToChannelIntent(Context context, String channelUrl) {
        return newIntent(context).putExtra(KEY_REDIRECT_CHANNEL_URL, channelUrl);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rows = new LinearLayout(this);
        channelScreen = Screens.screen(this, null, "Channels", "Create", true, v -> showScreen(
                SendbirdUIKit.getFragmentFactory().newCreateChannelFragment(CreatableChannelType.Normal, new Bundle())), rows);
        setContentView(channelScreen);
        getSupportFragmentManager().addOnBackStackChangedListener(this::showChannels);
        ChatService.listeners.add(unreadCountListener);
        SendbirdUIKit.connect((user, e) -> {
            showChannels();
            String channelUrl = getIntent().getStringExtra(KEY_REDIRECT_CHANNEL_URL);
            if (user != null && channelUrl != null && savedInstanceState == null) openChannel(channelUrl);
        });
    }

    @Override
    protected void onDestroy() {
        ChatService.listeners.remove(unreadCountListener);
        super.onDestroy();
    }

    private void showChannels() {
        boolean onTop = getSupportFragmentManager().getBackStackEntryCount() == 0;
        channelScreen.setVisibility(onTop ? View.VISIBLE : View.GONE);
        User me = SendbirdChat.getCurrentUser();
        if (!onTop || me == null) return;
        rows.removeAllViews();
        for (ChatService.Channel channel : ChatService.channelsOf(me.getUserId())) {
            List<String> names = new ArrayList<>();
            for (String userId : channel.getMembers().keySet()) {
                if (!userId.equals(me.getUserId())) names.add(ChatService.users.get(userId).getNickname());
            }
            int unread = channel.getMembers().get(me.getUserId()).getUnreadCount();
            TextView row = Screens.row(this, (names.isEmpty() ? "(only you)" : TextUtils.join(", ", names))
                    + (unread > 0 ? "  (" + unread + " unread)" : ""));
            row.setOnClickListener(v -> openChannel(channel.getUrl()));
            rows.addView(row);
        }
    }

    private void openChannel(String channelUrl) {
        ChatService.markAsRead(channelUrl, SendbirdChat.getCurrentUser().getUserId());
        showScreen(SendbirdUIKit.getFragmentFactory().newMemberListFragment(channelUrl, new Bundle()));
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
