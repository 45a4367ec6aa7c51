/*
 * Feeds a pager one ContestFragment per contest in mOffers, each given its contest and the shared
 * web-view listener; a null list gives zero pages.
 */
package com.zenderio.mia.UI.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenderio.mia.Models.ObjectModelContest
import com.zenderio.mia.UI.Fragments.offers.ContestFragment
import com.zenderio.mia.Utils.Listeners.OnWebViewOpenListener

class ContestPagerAdapter(mgr: FragmentManager, private var mOffers: List<ObjectModelContest>?, private var mWebViewOpenListener: OnWebViewOpenListener?) : FragmentPagerAdapter(mgr) {



    override fun getCount(): Int {
        return mOffers?.size ?: 0
    }

    /**
     * Each call builds a fresh fragment with nothing cached here, and a position past the list's
     * end throws.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = ContestFragment()
        fragment.mOffer = mOffers?.get(position)
        fragment.setWebViewOpenListener(mWebViewOpenListener)
        return fragment
    }
}
