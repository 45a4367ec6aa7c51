package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields shared by contests and vouchers; the body is HTML.
 */
abstract class ObjectModelOffer(
    @Expose @SerializedName("title") var title: String? = null,
    @Expose @SerializedName("subtitle") var subtitle: String? = null,
    @Expose @SerializedName("body") var body: String? = null,
    @Expose @SerializedName("image") var image: ObjectModelImage? = null
) : GlobalModel()
