/*
 * Turns the image model into a gallery entry that is tagged by type as an image or a video.
 * validate passes to isImage or isVideo, and each checks the type first and then the URI that type
 * needs.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums.GalleryItemType
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class ObjectModelImageContainer(
        imageUri: String? = null,
        thumbUri: String? = null,

        @Expose @SerializedName("desc")
        var imageFooter: String? = null,

        @Expose @SerializedName("order")
        var order: Int? = null,

        @Expose @SerializedName("type")
        var type: GalleryItemType? = null,

        @Expose @SerializedName("video_thumbnail")
        var videoThumbnail: ObjectModelThumbnail? = null
) : ObjectModelImage(imageUri, thumbUri) {

    /**
     * Declared in the body instead of the constructor, so callers set it after construction or
     * Gson fills it from "url".
     */
    @Expose @SerializedName("url")
    var videoUri: String? = null

    /**
     * True when either branch holds. A null or unrecognised type fails both branches, so such an
     * entry is invalid.
     */
    override fun validate(): Boolean
            = isImage() || isVideo()

    /**
     * An IMAGE entry also needs the base check on imageUri, so an image with no src is invalid.
     */
    fun isImage(): Boolean
            = type == GalleryItemType.IMAGE
            && super.validate()

    /**
     * A VIDEO entry is checked on videoUri, not imageUri, so a video with only an image src still
     * fails.
     */
    fun isVideo(): Boolean
            = type == GalleryItemType.VIDEO
            && videoUri.valid()

    fun validateBadge(): Boolean
    = false
}
