/*
 * Adds query search to the invite-user screen by supplying the custom module and view model and
 * wiring the search bar to the view model's queryChannel.
 */
package com.zenderio.mia.UI.chat

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.sendbird.uikit.fragments.InviteUserFragment
import com.sendbird.uikit.model.ReadyStatus
import com.sendbird.uikit.modules.InviteUserModule
import com.sendbird.uikit.vm.InviteUserViewModel

class MiaInviteUserFragment : InviteUserFragment() {

    override fun onCreateModule(args: Bundle): InviteUserModule {
        return MiaInviteUserModule(requireContext())
    }

    override fun onCreateViewModel(): InviteUserViewModel {
        val viewModelFactory = MiaChatViewModelFactory(channelUrl)
        // Keying by channelUrl gives one view model per channel in this store.
        return ViewModelProvider(viewModelStore, viewModelFactory)[channelUrl, MiaInviteUserViewModel::class.java]
    }

    /**
     * Both casts below rely on the two factory methods above returning the Mia types; trySend does
     * not suspend and its result is dropped.
     */
    override fun onBeforeReady(status: ReadyStatus, module: InviteUserModule, viewModel: InviteUserViewModel) {
        super.onBeforeReady(status, module, viewModel)

        (module as MiaInviteUserModule).searchBarComponent.onQueryChange = {
            (this.viewModel as MiaInviteUserViewModel).queryChannel.trySend(it ?: "")
        }
    }

}
