// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sendbird.uikit.consts.CreatableChannelType;

/** Makes the screens the channel list opens; the app's factory puts its own screens in. */
public class UIKitFragmentFactory {
    public Fragment newCreateChannelFragment(CreatableChannelType channelType, Bundle args) {
        return new CreateChannelFragment.Builder(channelType).withArguments(args).build();
    }

    public Fragment newInviteUserFragment(String channelUrl, Bundle args) {
        return new InviteUserFragment.Builder(channelUrl).withArguments(args).build();
    }

    public Fragment newMemberListFragment(String channelUrl, Bundle args) {
        return new MemberListFragment.Builder(channelUrl).withArguments(args).build();
    }
}
