/*
 * Feeds a pager one VoucherFragment per voucher in mOffers, each given its voucher and the shared
 * web-view listener; a null list gives zero pages.
 */
package com.zenderio.mia.UI.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenderio.mia.Models.ObjectModelVoucher
import com.zenderio.mia.UI.Fragments.offers.VoucherFragment
import com.zenderio.mia.Utils.Listeners.OnWebViewOpenListener

class VoucherPagerAdapter(mgr: FragmentManager, private var mOffers: List<ObjectModelVoucher>?, private var mWebViewOpenListener: OnWebViewOpenListener?) : FragmentPagerAdapter(mgr) {



    override fun getCount(): Int {
        return mOffers?.size ?: 0
    }

    /**
     * Each call builds a fresh fragment with nothing cached here, and a position past the list's
     * end throws.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = VoucherFragment()
        fragment.setOffer(mOffers?.get(position))
        fragment.setWebViewOpenListener(mWebViewOpenListener)
        return fragment
    }
}
