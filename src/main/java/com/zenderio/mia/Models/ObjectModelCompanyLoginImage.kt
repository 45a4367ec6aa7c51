/*
 * Wraps the login background image, which the JSON nests under a "data" key.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ObjectModelCompanyLoginImage (
	@Expose @SerializedName("data") var data: ObjectModelImage? = null
)
