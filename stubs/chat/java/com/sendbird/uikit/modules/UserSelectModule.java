// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.modules;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sendbird.uikit.interfaces.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** A screen of users with check boxes and one button that takes the checked users' ids. */
public abstract class UserSelectModule {
    public interface OnUsersSelectedListener {
        void onUsersSelected(List<String> userIds);
    }

    private final String title;
    private final String button;
    private LinearLayout list;
    @Nullable
    private OnUsersSelectedListener onUsersSelectedListener;

    UserSelectModule(Context context, String title, String button) {
        this.title = title;
        this.button = button;
    }

    public View onCreateView(Context context, LayoutInflater inflater, @Nullable Bundle args) {
        list = new LinearLayout(context);
        return Screens.screen(context, args, title, button, true, v -> {
            if (onUsersSelectedListener != null) onUsersSelectedListener.onUsersSelected(getCheckedUserIds());
        }, list);
    }

    public void setOnUsersSelectedListener(@Nullable OnUsersSelectedListener listener) {
        onUsersSelectedListener = listener;
    }

    /** Shows the users; the ones checked before stay checked. */
    public void setUsers(List<UserInfo> users) {
        List<String> checked = getCheckedUserIds();
        list.removeAllViews();
        for (UserInfo user : users) {
            CheckBox row = new CheckBox(list.getContext());
            row.setText(user.getNickname());
            row.setTextColor(Color.BLACK);
            row.setTag(user.getUserId());
            row.setChecked(checked.contains(user.getUserId()));
            list.addView(row);
        }
    }

    private List<String> getCheckedUserIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = (CheckBox) list.getChildAt(i);
            if (row.isChecked()) ids.add((String) row.getTag());
        }
        return ids;
    }
}
