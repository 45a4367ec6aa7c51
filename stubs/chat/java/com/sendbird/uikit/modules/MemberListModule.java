// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sendbird.android.user.Member;

import java.util.List;

/** The member-list screen: a channel's members, and an 'Invite' button in the header when asked for. */
public class MemberListModule {
    private LinearLayout list;
    @Nullable
    private View.OnClickListener onInviteClickListener;

    public MemberListModule(Context context) {
    }

    public View onCreateView(Context context, LayoutInflater inflater, @Nullable Bundle args) {
        list = new LinearLayout(context);
        boolean useInvite = args != null && args.getBoolean(Screens.KEY_USE_HEADER_RIGHT_BUTTON, false);
        return Screens.screen(context, args, "Members", "Invite", useInvite, v -> {
            if (onInviteClickListener != null) onInviteClickListener.onClick(v);
        }, list);
    }

    public void setOnInviteClickListener(@Nullable View.OnClickListener listener) {
        onInviteClickListener = listener;
    }

    public void setMembers(List<Member> members) {
        list.removeAllViews();
        for (Member member : members) {
            list.addView(Screens.row(list.getContext(), member.getNickname()));
        }
    }
}
