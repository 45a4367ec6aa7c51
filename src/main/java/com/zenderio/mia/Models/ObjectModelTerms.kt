/*
 * Gson model holding the terms-and-conditions text, which is null when the key is absent.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelTerms(
    @Expose @SerializedName("terms_and_conditions") var terms:String? = null
):GlobalModel()
