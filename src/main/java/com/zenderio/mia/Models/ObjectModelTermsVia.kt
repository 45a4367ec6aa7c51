/*
 * Gson model for a terms block with an enabled flag, a title and text. Unlike its neighbors, it
 * extends no base model.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelTermsVia(
    @Expose @SerializedName("is_enabled") var isEnabled:Boolean? = null,
    @Expose @SerializedName("title") var title:String? = null,
    @Expose @SerializedName("text") var text:String? = null,
)
