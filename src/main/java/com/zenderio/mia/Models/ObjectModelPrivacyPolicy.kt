/*
 * Wraps the privacy policy payload, which the JSON carries under a "data" key.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelPrivacyPolicy constructor(
    @Expose
    @SerializedName("data")
    var data: ObjectModelPrivacyPolicyData? = null
)
