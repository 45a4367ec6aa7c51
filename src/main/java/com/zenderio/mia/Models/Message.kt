/*
 * Gson model for a message holding login code prefixes, an error text and an optional support
 * contact.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("login_code_prefix")
    @Expose
    val loginCodePrefix: List<String>?,

    @SerializedName("error")
    @Expose
    val error: String?,

    @SerializedName("support_contact")
    @Expose
    val supportContact: String? = null
)
