/*
 * Shows one phonebook contact in detail and turns its phone numbers and email into dial and mail
 * actions. newInstance puts the contact both in a field and in the arguments. onCreate reads the
 * arguments only when the field is empty, as after the fragment is recreated. onViewCreated fills
 * the layout, hiding each text view whose value is not valid. It then adds one
 * PhonebookNumberHolder per phone number, and an email holder when the email is valid, to one
 * container. A tap on those holders goes to phoneAction, which opens the dialer, or to
 * emailAction, which opens a mail chooser.
 */
package com.zenderio.mia.UI.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenderio.mia.Models.ObjectModelContact
import com.zenderio.mia.Models.ObjectModelContactNumber
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.BorderImageView
import com.zenderio.mia.UI.Elements.GlobalPhonebookContactHolder
import com.zenderio.mia.UI.Elements.PhonebookEmailHolder
import com.zenderio.mia.UI.Elements.PhonebookNumberHolder
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_phonebook_detail.view.*

import java.util.regex.Pattern

class PhonebookDetailFragment : GlobalFragment() {


    companion object {
        /**
         * The field gives the contact at once, while the "contact" argument survives recreation;
         * onCreate must read the same key.
         */
        fun newInstance(data: ObjectModelContact): PhonebookDetailFragment = PhonebookDetailFragment().also {
            it.setContact(data)
            it.arguments = Bundle().apply { putSerializable("contact", data) }
        }
    }


    /**
     * Set through setContact; newInstance also keeps it in the arguments, which onCreate reads
     * when the fragment is recreated.
     */
    private var contact: ObjectModelContact? = null

    fun setContact(contact: ObjectModelContact?) {
        this.contact = contact
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A set field wins over the arguments. A missing key gives null, since the cast target is
        // nullable.
        if (contact == null) contact = arguments?.getSerializable("contact") as ObjectModelContact?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.layout_phonebook_detail, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set image or remove
        if (contact != null && contact?.image?.validate() == true) {
            // When validate() fails, nothing is loaded and the image view keeps what the layout
            // gives it.
            Picasso.get()
                .load(contact?.image?.imageUri)
                .into(requireView().findViewById<BorderImageView>(R.id.imageView))
        }

        // Set availability if available
        if (contact?.availability.valid()) {
            requireView().tvAvailability.visibility = View.VISIBLE
            requireView().tvAvailability.text = contact?.availability
        } else {
            requireView().tvAvailability.visibility = View.GONE
        }

        // Set title or remove
        if (contact?.title.valid()) {
            requireView().tvDiploma.visibility = View.VISIBLE
            requireView().tvDiploma.text = contact?.title ?: ""
        } else {
            requireView().tvDiploma.visibility = View.GONE
        }
        // Unify name
        val name = if (contact?.firstName.valid()) {
            "${contact?.firstName} ${contact?.lastName ?: ""}"
        } else {
            // For example, first name "Anna" and last name "Berg" give "Anna Berg". An invalid
            // first name leaves only the last name, or an empty string when that is null too.
            contact?.lastName ?: ""
        }
        requireView().tvContactName.text = name

        // Set department
        if (contact?.department.valid()) {
            requireView().tvContactDepartment.visibility = View.VISIBLE
            requireView().tvContactDepartment.text = contact?.department ?: ""
        } else {
            requireView().tvContactDepartment.visibility = View.GONE
        }

        // Set room and location
        val location = mutableListOf(contact?.location, contact?.room)
            .apply {
                removeAll { it.valid() == false } // Remove not valid items
            }
            .let {
                // Location comes before room, so "Building A" and "2.14" give "Building A, 2.14",
                // and one invalid part leaves the other alone. The joined string then goes through
                // the same valid() check below.
                TextUtils.join(", ", it)
            }

        if (location.valid()) {
            requireView().tvContactLocation.visibility = View.VISIBLE
            requireView().tvContactLocation.text = location
        } else {
            requireView().tvContactLocation.visibility = View.GONE
        }

        // Set id number
        if (contact?.personalNumber.valid()) {
            requireView().tvContactID.visibility = View.VISIBLE
            // The value is prefixed with the localized label and a colon.
            requireView().tvContactID.text = "${getString(R.string.phonebook_detail_personalNumber)}: ${contact?.personalNumber}"
        } else {
            requireView().tvContactID.visibility = View.GONE
        }

        // Clean phone rootHolder
        requireView().contactPhonesHolder.removeAllViews()
        // Add all phone numbers to rootHolder
        if (contact?.phoneNumbers.valid()) {
            val phoneNumbers = contact?.phoneNumbers
            if (phoneNumbers != null) {
                val iterate = phoneNumbers.iterator()
                while (iterate.hasNext()) {
                    val number = iterate.next()
                    // Holders are added in list order, each wired to phoneAction, so the numbers
                    // appear above the email holder added below.
                    val item = PhonebookNumberHolder(context)
                    item.mData = number
                    item.mListener = phoneAction
                    requireView().contactPhonesHolder.addView(item)
                }
            }
        }
        // Add email if valid
        if (contact?.email.valid()) {
            // add view
            val item = PhonebookEmailHolder(context)
            // The email is wrapped with a localized label, and emailAction later reads the address
            // back from mData.phone.
            item.mData = ObjectModelContactNumber(
                getString(R.string.phonebook_detail_email),
                contact?.email
            )
            item.mListener = emailAction

            requireView().contactPhonesHolder.addView(item)
        }
    }



    private val phoneAction = object : GlobalListItemListener<GlobalPhonebookContactHolder> {
        override fun onListItemClick(holder: GlobalPhonebookContactHolder?) {

            LogUtil.log("Phone", holder?.mData?.phone)

            try {
                // The pattern takes the first run of digits, spaces, parentheses, slashes and plus
                // signs. The replace then drops parenthesized parts and commas. "Tel. +43 (0) 1
                // 2345" matches " +43 (0) 1 2345", which becomes "+43  1 2345" after the trim.
                // With no match, nothing is dialed.
                val pattern = Pattern.compile("([0-9-( )/+]+)")
                val matcher = pattern.matcher(holder?.mData?.phone ?: "")
                if (matcher.find()) {
                    val phones: String = matcher.group()
                        ?.replace("(\\([^)]*\\)|(\\s*,\\s*))".toRegex(), "")
                        ?.trim().toString() // clean text

                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:$phones")
                    }
                    startActivity(intent)
                }
            } catch (e: Exception) {
                LogUtil.log("Phone", "Error parsing")
            }
        }

    }

    private val emailAction = object : GlobalListItemListener<GlobalPhonebookContactHolder> {
        override fun onListItemClick(holder: GlobalPhonebookContactHolder?) {

            LogUtil.log("Email", holder?.mData?.phone)

            val intent = Intent(Intent.ACTION_SENDTO)
            // The address comes from mData.phone, where the email holder keeps it, and the chooser
            // lets the user pick the mail app.
            intent.data = Uri.parse("mailto: ${holder?.mData?.phone}")
            startActivity(
                Intent.createChooser(intent, getString(R.string.alert_email_send_title))
            )
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
