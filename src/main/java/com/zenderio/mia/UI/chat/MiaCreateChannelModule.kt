/*
 * Extends the UIKit create-channel module with a search bar. The bar is put into the base layout's
 * root. The fragment reaches the public component to listen for query changes.
 */
package com.zenderio.mia.UI.chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sendbird.uikit.modules.CreateChannelModule

class MiaCreateChannelModule: CreateChannelModule {
    val searchBarComponent: SearchBarComponent = SearchBarComponent()

    constructor(context: Context) : super(context)

    override fun onCreateView(
        context: Context,
        inflater: LayoutInflater,
        bundle: Bundle?
    ): View {
        val rootView = super.onCreateView(context, inflater, bundle)
        val searchBarView = searchBarComponent.onCreateView(
                context
        )
        (rootView as ViewGroup).addView(searchBarView, 1)
        return rootView
    }
}
