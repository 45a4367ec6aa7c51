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
import com.sendbird.uikit.model.ReadyStatus;
import com.sendbird.uikit.modules.InviteUserModule;
import com.sendbird.uikit.modules.Screens;
import com.sendbird.uikit.vm.InviteUserViewModel;

/** Lists the users who are not members of the channel; 'Invite' invites the checked ones and goes back. */
public class InviteUserFragment extends Fragment {
    private InviteUserModule module;
    private InviteUserViewModel viewModel;

    protected InviteUserModule onCreateModule(@NonNull Bundle args) {
        return new InviteUserModule(requireContext());
    }

    protected InviteUserViewModel onCreateViewModel() {
        return new InviteUserViewModel(getChannelUrl(), null);
    }

    protected void onBeforeReady(@NonNull ReadyStatus status, @NonNull InviteUserModule module,
                                 @NonNull InviteUserViewModel viewModel) {
        module.setOnUsersSelectedListener(userIds -> {
            viewModel.invite(userIds);
            getParentFragmentManager().popBackStack();
        });
    }

    public InviteUserViewModel getViewModel() {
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
        viewModel.getUserList().observe(getViewLifecycleOwner(), module::setUsers);
        viewModel.loadInitial();
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        @Nullable
        private InviteUserFragment customFragment;

        public Builder(String channelUrl) {
            bundle.putString(Screens.KEY_CHANNEL_URL, channelUrl);
        }

        public Builder setCustomFragment(InviteUserFragment fragment) {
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

        public InviteUserFragment build() {
            InviteUserFragment fragment = customFragment != null ? customFragment : new InviteUserFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
