/*
 * Fills the inherited offer layout with a contest held in mOffer once the view exists. It hides
 * the barcode and extra code, shows the text, expiration and image, and styles a terms link. If
 * the user has not yet taken part, a checkbox gates the participate button, and that button sends
 * one request through Network.API. A success hides the participation controls and shows the
 * contest dialog. getColor gives the contest category colour from the app settings.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelContest
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.MainCheckboxHolder
import com.zenderio.mia.UI.Elements.WebViewHolder
import com.zenderio.mia.UI.Fragments.WebViewData
import com.zenderio.mia.UI.Fragments.WebViewDataType
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContestFragment : OfferFragment() {

    /**
     * Must be set before onViewCreated; if it is still null then, the view is left unfilled.
     */
    var mOffer: ObjectModelContest? = null
    /**
     * Font for the terms link, loaded only when participation options are shown.
     */
    var type: Typeface? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mOffer?.let { setContestView(it) }
    }

    fun setContestView(offer: ObjectModelContest) {

        (view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.parent as? View)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.ivBarcode)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tvExtraCode)?.visibility = View.GONE

        // requireView assumes the view exists, which holds when this is called from onViewCreated.
        requireView().findViewById<MainButtonHolder>(R.id.btParticipate).visibility = View.VISIBLE
        view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.setButtonText(getString(R.string.contest_button_participate))
        // The button starts disabled and dimmed to 0.6 alpha until the terms checkbox is checked.
        view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.isEnabled = false
        view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.alpha = 0.6f

        view?.findViewById<TextView>(R.id.tvTitleTop)?.text = offer.title
        view?.findViewById<TextView>(R.id.tvTitleBottom)?.text = offer.subtitle
        // The body is wrapped in white font markup, and a null body yields an empty font element.
        view?.findViewById<WebViewHolder>(R.id.tvDescription)?.loadData("<font color='white'>" + (offer.body
                ?: "") + "</font>")
        view?.findViewById<TextView>(R.id.tvExpiration)?.text = formatValidity(
                getString(R.string.contest_expiration_dateFormat),
                offer
                        .validUntil()
        )

        // Picasso runs only when the image has a URI, so a product image without one keeps the
        // layout's default.
        if (offer.image != null && offer.image?.imageUri != null)
            Picasso.get().load(offer.image?.imageUri).into(view?.findViewById<ImageView>(R.id.ivProductImage))

        // A null participated flag counts as not participated, so the options are shown.
        if (offer.participated == true) { //if participated, hide any participation options
            (view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.parent as? View)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvExpiration)?.visibility = View.GONE
        } else {

            type = Typeface.createFromAsset(applicationContext.assets, GlobalParameters.FONT_PATH_H2)
            var ss = SpannableString(getString(R.string.contest_acceptTerms_title))

            // The link opens the offer's terms as inline content through mWebViewOpenListener;
            // nothing happens if that listener is null.
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    mWebViewOpenListener?.openTermsFragment(WebViewData(offer.terms, WebViewDataType.CONTENT))
                }

                // Keeps the link white, in the loaded font and without an underline, so it blends
                // into the sentence.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = GlobalParameters.COLOR_WHITE
                    ds.typeface = type
                    ds.isUnderlineText = false
                }
            }

            val clickableSpanLocation =
                    getString(R.string.contest_acceptTerms_terms)
            ss.setSpan(
                    clickableSpan,
                    getString(R.string.contest_acceptTerms_title).indexOf(clickableSpanLocation),
                    getString(R.string.contest_acceptTerms_title).indexOf(clickableSpanLocation) + clickableSpanLocation.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            view?.findViewById<TextView>(R.id.tvTerms)?.text = ss
            // LinkMovementMethod is required for the ClickableSpan to receive taps. The
            // transparent highlight on the next line stops the link from flashing when pressed.
            view?.findViewById<TextView>(R.id.tvTerms)?.movementMethod = LinkMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.tvTerms)?.highlightColor = Color.TRANSPARENT

            //toggle terms acceptance and enable the participate button only when accepted
            view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.setOnClickListener {
                // The checked state is flipped by hand, then the button follows it. Unchecked to
                // checked enables the button at alpha 1, and the reverse disables it at 0.6.
                view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.isChecked = !(view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.isChecked ?: false)
                view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.isEnabled = view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.isChecked
                        ?: false
                view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.alpha = if (view?.findViewById<MainCheckboxHolder>(R.id.cbTerms)?.isChecked == true) 1f else 0.6f
            }

            // An offer without an ID leaves the button doing nothing.
            view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.setOnClickListener { offer.ID?.let { participate(it) } }
        }
    }

    private fun participate(id: String) {

        Network.API.getParticipateContest(id).enqueue(object : Callback<BackendResponse<EmptyModel>> {
            // Only a successful participation reaches onResponse (Network.API hands error
            // statuses to onFailure): participation controls are hidden and the contest dialog
            // shown.
            override fun onResponse(
                    call: Call<BackendResponse<EmptyModel>>,
                    response: Response<BackendResponse<EmptyModel>>
            ) {
                (view?.findViewById<MainButtonHolder>(R.id.btParticipate)?.parent as? View)?.visibility = View.GONE

                view?.findViewById<TextView>(R.id.tvExpiration)?.visibility = View.GONE

                AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_CONTEST, null)
            }

            override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {
                // On failure only the general error dialog shows, and the participation controls
                // stay visible so the user can try again.
                AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }
        })
    }

    override fun getColor(): Int {
        // The first category whose moduleType is CONTEST supplies the colour. A missing settings
        // object, category list, match or categoryColor all fall back to the default.
        return AppClass.settingsData?.categories?.firstOrNull { it.moduleType == Enums.ModuleFeaturesType.CONTEST }?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
