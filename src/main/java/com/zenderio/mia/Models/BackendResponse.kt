/*
 * Generic Gson envelope for backend replies, with an optional error, an optional data payload of
 * type T and optional metadata, each nullable when the key is missing.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BackendResponse<T>(
    /**
     * Optional
     */
    @SerializedName("error")
    @Expose
    var error: ObjectModelNetworkError? = null,

    /**
     * Not always present
     */
    @SerializedName("data")
    @Expose
    val data: T? = null,

    @SerializedName("meta")
    @Expose
    val metadata: BackendMetadata? = null
)
