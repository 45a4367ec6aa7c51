/*
 * A gallery article item with a headline and a list of picture containers.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ObjectModelGallery(
        @Expose @SerializedName("headline")
        var headline: String? = null,

        @Expose @SerializedName("pictures")
        var images: List<ObjectModelImageContainer>? = null
) : ObjectModelArticleItem() {
    /**
     * Carries no Gson annotations, unlike the constructor fields, and starts false.
     */
    var isBigGallery: Boolean = false
}
