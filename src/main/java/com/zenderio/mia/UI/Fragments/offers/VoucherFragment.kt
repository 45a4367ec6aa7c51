/*
 * Shows one voucher in the offer layout and, in the DM configuration, lets the user redeem it.
 * setOffer must be called before the view is created, because onViewCreated fills the layout only
 * if an offer is already held. setVoucherView sets the barcode and button state from the offer.
 * The redeem button asks for confirmation, and participate then sends the request. On success,
 * isRedeemed is set and setVoucherView runs again, so the barcode hides and the button shows the
 * redeemed label.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.Models.ObjectModelVoucher
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Activity.FullGalleryActivity
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.WebViewHolder
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoucherFragment : OfferFragment() {

    /**
     * This is kept only on the instance and is not put in the arguments or the saved state.
     */
    private var mOffer:ObjectModelVoucher? = null

    fun setOffer(offer: ObjectModelVoucher?) {

        this.mOffer = offer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // With no offer set, the layout stays unfilled.
        mOffer?.let {

            setVoucherView(it)
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    private fun setVoucherView(offer: ObjectModelVoucher) {

        (view?.findViewById<TextView>(R.id.tvTerms)?.parent as? View)?.visibility = View.GONE//tvTerms
        // The terms block and the extra code are hidden for every voucher.
        view?.findViewById<TextView>(R.id.tvExtraCode)?.visibility = View.GONE//tvExtraCode

        // barcode is hidden once a DM voucher has been redeemed
        var showBarcode = offer.barcode?.validate() == true
        // Example: a DM voucher with a valid barcode that is already redeemed gets false here.
        // Outside DM, the same voucher still shows its barcode.
        if (ConfigurationManager.isDM() && offer.isRedeemed == true) showBarcode = false

        // Visibility is set again on each call, so the rebuild after redemption hides a barcode
        // that was shown earlier.
        view?.findViewById<ImageView>(R.id.ivBarcode)?.visibility = if (showBarcode) View.VISIBLE else View.GONE
        if (showBarcode) {

            Picasso.get()
                .load(offer.barcode?.imageUri)
                .into(view?.findViewById<ImageView>(R.id.ivBarcode))

            // A tap opens the barcode on its own as a one-item gallery, passed in the "gallery"
            // extra.
            view?.findViewById<ImageView>(R.id.ivBarcode)?.setOnClickListener {

                val coverImage = ObjectModelImageContainer().also {

                    it.imageUri = offer.barcode?.imageUri
                    it.thumbUri = offer.barcode?.thumbUri
                    it.type = Enums.GalleryItemType.IMAGE
                }

                startActivity(Intent(activity, FullGalleryActivity::class.java).apply {

                    putExtra("gallery", arrayListOf(coverImage))
                })
            }
        }

        if (ConfigurationManager.isDM()) {//redeem button

            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.visibility = View.VISIBLE
            // The button is enabled only when the barcode is shown, so a redeemed voucher, or one
            // without a valid barcode, cannot start another redemption. The 0.6 alpha marks only
            // the redeemed case.
            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.setEnabled(showBarcode)
            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.alpha = if (offer.isRedeemed == true) 0.6f else 1f
            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.setButtonText(

                if (offer.isRedeemed == true) getString(R.string.voucher_button_redeemed)
                else getString(R.string.voucher_button_redeem)
            )

            // The listener is set again on each rebuild and captures the offer object passed in.
            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.setOnClickListener {

                AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_USE_COUPON) {

                    // Any other answer closes the dialog without sending a request.
                    if (it == Enums.AlertDialogButton.BUTTON_POSITIVE) {

                        participate(offer)
                    }
                }
            }
        }
        else {

            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.visibility = View.GONE
        }

        view?.findViewById<TextView>(R.id.tvTitleTop)?.text = offer.title //Title
        view?.findViewById<TextView>(R.id.tvTitleBottom)?.text = offer.subtitle //Subtitle

        (view?.findViewById<WebViewHolder>(R.id.tvDescription))?.loadData("<font color='white'>" + (offer.body ?: "") + "</font>")//Body

        (view?.findViewById<TextView>(R.id.tvExpiration))?.text = formatValidity(getString(R.string.voucher_expiration_dateFormat), offer.validUntil())//Expiration

        // When the offer has no image URI, no load is started and ivProductImage keeps what it
        // had.
        offer.image?.imageUri?.let {

            Picasso.get()
                .load(offer.image?.imageUri)
                .into(view?.findViewById<ImageView>(R.id.ivProductImage))
        }
    }

    fun participate(offer:ObjectModelVoucher) {

        showDialogProgress()

        // If the ID is null, the method returns before any request is sent.
        Network.API.redeemVoucher(offer.ID ?: return).enqueue(object: Callback<BackendResponse<EmptyModel>> {

            override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {

                // The progress dialog is hidden in both callbacks, whatever the outcome.
                hideDialogProgress()

                // Only a successful redemption reaches here (Network.API hands error statuses to
                // onFailure); it marks the voucher redeemed and rebuilds the view, changing the
                // same object in place.
                setVoucherView(offer.apply { isRedeemed = true })
            }

            override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {

                hideDialogProgress()

                // A failure only shows the general error dialog and leaves the offer unchanged, so
                // the button still allows another attempt.
                AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }
        })
    }

    override fun getColor(): Int {

        // Uses the color of the first settings category whose module type is VOUCHER. Missing
        // settings, no matching category or a null color all fall back to COLOR_MIA_DEFAULT.
        return AppClass.settingsData?.categories?.firstOrNull { it.moduleType == Enums.ModuleFeaturesType.VOUCHER }?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
    }
}
