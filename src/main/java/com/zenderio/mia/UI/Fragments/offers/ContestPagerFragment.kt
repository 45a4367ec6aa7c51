/*
 * Supplies the contest-specific hooks of CardPagerFragment: the pager adapter built from the
 * loaded items, the backend calls for the full contest list and for one contest by id, and the
 * tracking key. newInstance stores the item id and the web view listener directly on the new
 * instance.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentPagerAdapter

import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelContest
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Adapters.ContestPagerAdapter
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.Utils.Listeners

import retrofit2.Call

class ContestPagerFragment : CardPagerFragment<ObjectModelContest>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Both lines look up the same emptyState view, and each call is null-safe, so a layout
        // without it simply keeps its default text and icon.
        view.findViewById<EmptyStateHolder>(R.id.emptyState)?.setText(R.string.contest_empty_text)
        view.findViewById<EmptyStateHolder>(R.id.emptyState)?.setIcon(R.drawable.category_contest_icon)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun getAdapter(): FragmentPagerAdapter {

        // The listener passed here is whatever newInstance stored, and may be null.
        return ContestPagerAdapter(childFragmentManager, items, mWebViewOpenListener)
    }

    override fun getListCall(): Call<BackendResponse<List<ObjectModelContest>>> {

        return Network.API.getContests()
    }

    override fun getItemCall(id:String): Call<BackendResponse<ObjectModelContest>> {

        // The notification id from mDataPass goes along with the request, or null when mDataPass
        // is null.
        return Network.API.getContest(id, mDataPass?.notificationID)
    }

    override fun trackString(): String {
        return "contests"
    }

    companion object {

        /**
         * Both values are set as properties rather than put in the arguments bundle, so they exist
         * only on this instance.
         */
        fun newInstance(itemID:String?,listener:Listeners.OnWebViewOpenListener?): ContestPagerFragment {

            val fragment = ContestPagerFragment()

            fragment.mItemID = itemID
            fragment.mWebViewOpenListener = listener

            return fragment
        }
    }
}
