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
import com.sendbird.uikit.consts.CreatableChannelType;
import com.sendbird.uikit.model.ReadyStatus;
import com.sendbird.uikit.modules.CreateChannelModule;
import com.sendbird.uikit.modules.Screens;
import com.sendbird.uikit.vm.CreateChannelViewModel;

/** Lists the users to start a channel with; 'Create' makes the channel and goes back. */
public class CreateChannelFragment extends Fragment {
    private CreateChannelModule module;
    private CreateChannelViewModel viewModel;

    protected CreateChannelModule onCreateModule(@NonNull Bundle args) {
        return new CreateChannelModule(requireContext());
    }

    protected CreateChannelViewModel onCreateViewModel() {
        return new CreateChannelViewModel(null);
    }

    protected void onBeforeReady(@NonNull ReadyStatus status, @NonNull CreateChannelModule module,
                                 @NonNull CreateChannelViewModel viewModel) {
        module.setOnUsersSelectedListener(userIds -> {
            viewModel.createChannel(userIds);
            getParentFragmentManager().popBackStack();
        });
    }

    public CreateChannelViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = onCreateModule(getArguments() != null ? getArguments() : new Bundle());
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
        private CreateChannelFragment customFragment;

        /** The stand-in makes plain group channels, whatever the type. */
        public Builder(CreatableChannelType channelType) {
        }

        public Builder setCustomFragment(CreateChannelFragment fragment) {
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

        public CreateChannelFragment build() {
            CreateChannelFragment fragment = customFragment != null ? customFragment : new CreateChannelFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
