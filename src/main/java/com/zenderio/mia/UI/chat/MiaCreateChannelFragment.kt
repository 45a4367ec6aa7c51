/*
 * Customises UIKit channel creation by putting in its own module and view model. Once both are
 * ready, it wires the module's search bar to the view model's query channel. This lets typed text
 * reach the view model.
 */
package com.zenderio.mia.UI.chat

import android.os.Bundle
import com.sendbird.uikit.fragments.CreateChannelFragment
import com.sendbird.uikit.model.ReadyStatus
import com.sendbird.uikit.modules.CreateChannelModule
import com.sendbird.uikit.vm.CreateChannelViewModel
import com.sendbird.uikit.vm.ViewModelFactory
import androidx.lifecycle.ViewModelProvider

class MiaCreateChannelFragment : CreateChannelFragment() {
    override fun onCreateModule(args: Bundle): CreateChannelModule {
        return MiaCreateChannelModule(requireContext())
    }

    override fun onCreateViewModel(): CreateChannelViewModel {
        val viewModelFactory = ViewModelFactory()
        // Scoped to this fragment's viewModelStore, so the model lives as long as this fragment.
        return ViewModelProvider(viewModelStore, viewModelFactory)[MiaCreateChannelViewModel::class.java]
    }

    override fun onBeforeReady(
        status: ReadyStatus,
        module: CreateChannelModule,
        viewModel: CreateChannelViewModel
    ) {
        super.onBeforeReady(status, module, viewModel)
        // Relies on onCreateModule always returning MiaCreateChannelModule.
        val miaCreateChannelModule = module as MiaCreateChannelModule
        // A null query is sent as "". trySend does not suspend, so if the channel cannot take the
        // value it is dropped.
        miaCreateChannelModule.searchBarComponent.onQueryChange = { query ->
            (getViewModel() as MiaCreateChannelViewModel).queryChannel.trySend(query ?: "")
        }
    }
}
