/*
 * Wraps a single optional message string read from a JSON response.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelMessage (
    @Expose @SerializedName("message") val message: String?
)
