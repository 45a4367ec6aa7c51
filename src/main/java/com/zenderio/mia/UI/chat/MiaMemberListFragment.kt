/*
 * Adds query search to the member list by supplying the custom module and view model and
 * forwarding each search-bar query into the view model's queryChannel.
 */
package com.zenderio.mia.UI.chat

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.sendbird.uikit.fragments.MemberListFragment
import com.sendbird.uikit.model.ReadyStatus
import com.sendbird.uikit.modules.MemberListModule
import com.sendbird.uikit.vm.MemberListViewModel

class MiaMemberListFragment : MemberListFragment() {

    override fun onCreateModule(args: Bundle): MemberListModule {
        return MiaMemberListModule(requireContext())
    }

    override fun onCreateViewModel(): MemberListViewModel {
        val viewModelFactory = MiaChatViewModelFactory(channelUrl)
        // The channelUrl key scopes the view model per channel within this fragment's store.
        return ViewModelProvider(viewModelStore, viewModelFactory)[channelUrl, MiaMemberListViewModel::class.java]
    }

    override fun onBeforeReady(status: ReadyStatus, module: MemberListModule, viewModel: MemberListViewModel) {
        // The casts below depend on onCreateModule and onCreateViewModel returning the Mia types.
        super.onBeforeReady(status, module, viewModel)

        (module as MiaMemberListModule).searchBarComponent.onQueryChange = {
            (this.viewModel as MiaMemberListViewModel).queryChannel.trySend(it ?: "")
        }
    }
}
