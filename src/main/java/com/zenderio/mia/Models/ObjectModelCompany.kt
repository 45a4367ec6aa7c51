/*
 * Carries company branding from the API. companyColor converts the raw color string through
 * tryParseColor on each read and may be null.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelCompany(

        //API variables

        @Expose @SerializedName("name") var name: String? = null,
        @Expose @SerializedName("logo") var logo: ObjectModelImage? = null,
        @Expose @SerializedName("app_icon_image") var appIcon: ObjectModelImage? = null,
        @Expose @SerializedName("app_default_color") var mCompanyColor: String? = null
): GlobalModel() {

    // JSON Getters & Setters

    val companyColor: Int?
        get() = tryParseColor(mCompanyColor)
}
