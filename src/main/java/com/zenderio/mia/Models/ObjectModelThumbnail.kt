/*
 * Gson model wrapping a thumbnail's src string, which is null when the JSON omits it.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelThumbnail(
    @Expose @SerializedName("src") var src:String? = null
):GlobalModel()
