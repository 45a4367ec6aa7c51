/*
 * Holds a company's login-screen data as parsed from JSON: its privacy policy, its name and an
 * optional background image.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ObjectModelCompanyLogin (
	@Expose @SerializedName("privacy_policy") var privacyPolicy: ObjectModelPrivacyPolicy?,
	@Expose @SerializedName("name") var name: String?,
	@Expose @SerializedName("background_image") var backgroundImage: ObjectModelCompanyLoginImage? = null
): GlobalModel()
