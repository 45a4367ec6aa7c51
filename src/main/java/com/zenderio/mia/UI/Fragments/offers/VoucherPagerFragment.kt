/*
 * Shows vouchers in a card pager and turns the screen to full brightness while the fragment lives.
 * On view creation it sets the empty-state text and icon, then saves the window brightness and
 * raises it to 1.0. onDestroy writes the saved value back. The overrides give the base pager its
 * adapter, its list request and its single-item request.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelVoucher
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Adapters.VoucherPagerAdapter
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.mia.Utils.Listeners
import retrofit2.Call

class VoucherPagerFragment : CardPagerFragment<ObjectModelVoucher>() {

    /**
     * Brightness saved before the override, so onDestroy can restore it; 0.5 is used only when no
     * activity or window attributes are reachable.
     */
    private var mBrightness = 0.5f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emptyState = view.findViewById<EmptyStateHolder>(R.id.emptyState)
        emptyState?.setText(R.string.voucher_empty_text)
        emptyState?.setIcon(R.drawable.category_voucher_icon)

        // Brighten the screen
        val lp = activity?.window?.attributes
        // The platform default here is -1, meaning "follow the user setting", so restoring it
        // hands control back to the system.
        mBrightness = lp?.screenBrightness ?: 0.5f
        lp?.screenBrightness = 1.0f
        // Changes to the attributes object only apply once it is assigned back to the window.
        activity?.window?.attributes = lp
    }

    override fun getAdapter(): FragmentPagerAdapter = VoucherPagerAdapter(childFragmentManager, items, mWebViewOpenListener)

    override fun getListCall(): Call<BackendResponse<List<ObjectModelVoucher>>> = Network.API.getVouchers()

    /**
     * The item request passes mDataPass?.notificationID as it stands; when mDataPass is null, null
     * is sent.
     */
    override fun getItemCall(id: String): Call<BackendResponse<ObjectModelVoucher>> = Network.API.getVoucher(id, mDataPass?.notificationID)

    override fun onDestroy() {
        // Restore the previous brightness
        val lp = activity?.window?.attributes
        // Restored in onDestroy, not onDestroyView, so full brightness stays on until the fragment
        // itself is destroyed.
        lp?.screenBrightness = mBrightness
        activity?.window?.attributes = lp

        super.onDestroy()
    }

    override fun trackString(): String {
        return "vouchers"
    }

    companion object {
        /**
         * Sets inherited fields directly on the new instance rather than through an arguments
         * Bundle.
         */
        fun newInstance(id: String?, listener: Listeners.OnWebViewOpenListener?): VoucherPagerFragment {
            val fragment = VoucherPagerFragment()
            fragment.mItemID = id
            fragment.mWebViewOpenListener = listener
            return fragment
        }
    }
}
