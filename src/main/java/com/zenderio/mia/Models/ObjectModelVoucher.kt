/*
 * Holds a voucher read from JSON: an offer with an end date, barcode image and redemption flag.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelVoucher(
    @Expose
    @SerializedName("valid_to_date")
    private var endDate: String? = null,

    @Expose
    @SerializedName("barcodeImage")
    var barcode: ObjectModelImage? = null,

    @Expose
    @SerializedName("is_redeemed")
    var isRedeemed: Boolean? = null
) : ObjectModelOffer() {

    /**
     * Parses endDate as a Long; null or non-numeric text gives null instead of throwing.
     */
    fun validUntil(): Long? {
        return endDate?.toLongOrNull()
    }
}
