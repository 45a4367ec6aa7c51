/*
 * Gson model that wraps the mutable media list found under the data key.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MediaData(
    @SerializedName("data")
    @Expose
    var mediaList : MutableList<ObjectModelMedia>?
)
