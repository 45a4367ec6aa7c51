/*
 * Gson maps the JSON key login_code into a nullable list of strings.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * loginCode stays null when the parsed JSON has no login_code key.
 */
data class Error(
    @Expose
    @SerializedName("login_code")
    val loginCode: List<String>?
)
