/*
 * Extends the invite-user layout by placing a SearchBarComponent view inside the root built by the
 * base class; the fragment reads searchBarComponent to hook up query changes.
 */
package com.zenderio.mia.UI.chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sendbird.uikit.modules.InviteUserModule

class MiaInviteUserModule(context: Context) : InviteUserModule(context) {

    val searchBarComponent = SearchBarComponent()

    override fun onCreateView(context: Context, inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // The cast needs a ViewGroup root, and addView at index 1 throws if that root has no
        // children yet.
        val superView = super.onCreateView(context, inflater, savedInstanceState)
        // Insert the search bar as the second child of the module's root
        searchBarComponent.onCreateView(context).let {
            (superView as ViewGroup).addView(it, 1)
        }
        return superView
    }
}
