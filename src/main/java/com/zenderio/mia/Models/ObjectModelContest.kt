/*
 * Extends an offer with contest fields: the terms text, whether the user took part, an end date
 * string and an active flag.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ObjectModelContest(
    @Expose @SerializedName("terms_and_privacy") var terms: String? = null,
    @Expose @SerializedName("participated") var participated: Boolean? = null,
    @Expose @SerializedName("end_date") var endDate: String? = null,
    @Expose @SerializedName("active") var active: Boolean? = null
) : ObjectModelOffer() {

    /**
     * Parses endDate as a whole number and gives 0 when it is null or not numeric, so "abc" yields
     * 0.
     */
    fun validUntil(): Long {
        return endDate?.toLongOrNull() ?: 0
    }
}
