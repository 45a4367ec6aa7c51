/*
 * Builds the app's invite-user and member-list view models with the channel URL. Any other class
 * goes to the base UIKit factory.
 */
package com.zenderio.mia.UI.chat

import androidx.lifecycle.ViewModel
import com.sendbird.uikit.vm.ViewModelFactory

class MiaChatViewModelFactory(private val channelUrl: String) : ViewModelFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = when {
            // isAssignableFrom also matches a request for any supertype of the Mia class, so such
            // requests get the Mia model too.
            modelClass.isAssignableFrom(MiaInviteUserViewModel::class.java) -> {
                MiaInviteUserViewModel(channelUrl)
            }
            modelClass.isAssignableFrom(MiaMemberListViewModel::class.java) -> {
                MiaMemberListViewModel(channelUrl)
            }
            else -> super.create(modelClass)
        }
        return viewModel as T
    }
}
