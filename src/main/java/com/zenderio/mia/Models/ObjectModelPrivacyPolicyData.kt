/*
 * Holds the privacy policy text from the "policy" JSON key, alongside the fields inherited from
 * GlobalModel.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelPrivacyPolicyData constructor(
    @Expose
    @SerializedName("policy")
    var privacyPolicy: String? = null
) : GlobalModel()
