// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sendbird.android.SendbirdChat;
import com.sendbird.uikit.SendbirdUIKit;
import com.sendbird.uikit.model.ReadyStatus;
import com.sendbird.uikit.modules.MemberListModule;
import com.sendbird.uikit.modules.Screens;
import com.sendbird.uikit.vm.MemberListViewModel;

/** Lists the channel's members; 'Invite' opens the invite-user screen for the channel. */
public class MemberListFragment extends Fragment {
    private MemberListModule module;
    private MemberListViewModel viewModel;

    protected MemberListModule onCreateModule(@NonNull Bundle args) {
        return new MemberListModule(requireContext());
    }

    protected MemberListViewModel onCreateViewModel() {
        return new MemberListViewModel(getChannelUrl());
    }

    protected void onBeforeReady(@NonNull ReadyStatus status, @NonNull MemberListModule module,
                                 @NonNull MemberListViewModel viewModel) {
        module.setOnInviteClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(getId(), SendbirdUIKit.getFragmentFactory().newInviteUserFragment(getChannelUrl(), new Bundle()))
                .addToBackStack(null)
                .commit());
    }

    public MemberListViewModel getViewModel() {
        return viewModel;
    }

    public String getChannelUrl() {
        return requireArguments().getString(Screens.KEY_CHANNEL_URL);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = onCreateModule(requireArguments());
        viewModel = onCreateViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return module.onCreateView(requireContext(), inflater, getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        onBeforeReady(SendbirdChat.getCurrentUser() != null ? ReadyStatus.READY : ReadyStatus.ERROR, module, viewModel);
        viewModel.getUserList().observe(getViewLifecycleOwner(), module::setMembers);
        viewModel.loadInitial();
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        @Nullable
        private MemberListFragment customFragment;

        public Builder(String channelUrl) {
            bundle.putString(Screens.KEY_CHANNEL_URL, channelUrl);
        }

        public Builder setCustomFragment(MemberListFragment fragment) {
            customFragment = fragment;
            return this;
        }

        public Builder withArguments(Bundle args) {
            bundle.putAll(args);
            return this;
        }

        public Builder setUseHeader(boolean useHeader) {
            bundle.putBoolean(Screens.KEY_USE_HEADER, useHeader);
            return this;
        }

        public Builder setUseHeaderRightButton(boolean useHeaderRightButton) {
            bundle.putBoolean(Screens.KEY_USE_HEADER_RIGHT_BUTTON, useHeaderRightButton);
            return this;
        }

        public MemberListFragment build() {
            MemberListFragment fragment = customFragment != null ? customFragment : new MemberListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
