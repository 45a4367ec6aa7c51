/*
 * Replaces three Sendbird UIKit screens with app subclasses: channel creation, user invitation and
 * member list. Each method passes the SDK's arguments Bundle through a builder, plugs in the
 * custom fragment and turns the header on.
 */
package com.zenderio.mia.UI.chat

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sendbird.uikit.consts.CreatableChannelType
import com.sendbird.uikit.fragments.CreateChannelFragment
import com.sendbird.uikit.fragments.InviteUserFragment
import com.sendbird.uikit.fragments.MemberListFragment
import com.sendbird.uikit.fragments.UIKitFragmentFactory

class CustomFragmentFactory: UIKitFragmentFactory() {
    override fun newCreateChannelFragment(
        channelType: CreatableChannelType, args: Bundle
    ): Fragment {
        // setCustomFragment makes the builder configure and return the Mia subclass instead of the
        // stock fragment.
        return CreateChannelFragment.Builder(channelType).setCustomFragment(
            MiaCreateChannelFragment()
        ).withArguments(args).setUseHeader(true).build()
    }

    override fun newInviteUserFragment(channelUrl: String, args: Bundle): Fragment {
        return InviteUserFragment.Builder(channelUrl).setCustomFragment(
            MiaInviteUserFragment()
        ).withArguments(args).setUseHeader(true).build()
    }

    /**
     * Only the member list also turns on the header's right button.
     */
    override fun newMemberListFragment(channelUrl: String, args: Bundle): Fragment {
        return MemberListFragment.Builder(channelUrl).setCustomFragment(
            MiaMemberListFragment()
        ).withArguments(args).setUseHeader(true).setUseHeaderRightButton(true).build()
    }
}
