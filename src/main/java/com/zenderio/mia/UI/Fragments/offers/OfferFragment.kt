/*
 * Base for offer pages that share the fragment_offer layout. Subclasses supply a color, and it is
 * painted onto the voucherHolder background each time the fragment resumes. The class also keeps
 * the web view listener and offers a helper that turns a timestamp in seconds into text with a
 * given date pattern.
 */
package com.zenderio.mia.UI.Fragments.offers

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.zenderio.mia.R
import com.zenderio.mia.UI.Fragments.GlobalFragment
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil

import java.util.Calendar
import java.util.Locale

abstract class OfferFragment : GlobalFragment() {

    /**
     * The private setter means outside code can change this only through setWebViewOpenListener.
     */
    var mWebViewOpenListener:Listeners.OnWebViewOpenListener? = null
        private set

    abstract fun getColor(): Int

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            return setView(R.layout.fragment_offer, inflater, container)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume rather than once at view creation, so a changed value from
        // getColor is picked up when the page is shown again.
        setColor()
    }

    private fun setColor() {

        val color = getColor()
        // The background is null when the view or the holder is missing. That case, like any other
        // drawable type, matches no branch and leaves the background untouched.
        val background = view?.findViewById<RelativeLayout>(R.id.voucherHolder)?.background

        LogUtil.log("OFFER_COLOR","$color - $background")

        // A ShapeDrawable is tinted through its paint and a GradientDrawable through setColor.
        // Both change the existing drawable object.
        when (background)
        {
            is ShapeDrawable -> background.paint.setColor(color)
            is GradientDrawable -> background.setColor(color)
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    protected fun formatValidity(format: String, validUntil: Long?): String {

        // Null, zero and negative values all produce an empty string.
        val validTimestamp = validUntil?.takeIf { it > 0 }

        return validTimestamp?.let {

            val calendar = Calendar.getInstance(Locale.GERMAN)
            // validUntil is in seconds, so multiplying by 1000 gives milliseconds; for example,
            // 1700 becomes 1,700,000. The Calendar uses the default time zone, and the locale does
            // not change it.
            calendar.timeInMillis = it * 1000
            DateFormat.format(format, calendar).toString()
        } ?: ""
    }

    fun setWebViewOpenListener(mWebViewOpenListener: Listeners.OnWebViewOpenListener?) {

        this.mWebViewOpenListener = mWebViewOpenListener
    }
}
