/*
 * Gson model for a response's meta block, holding optional pagination data.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BackendMetadata(
    @SerializedName("pagination")
    @Expose
    val pagination: PaginationData? = null
)
