/*
 * Describes an API media file by id, name, MIME type and URL, with its media type derived from the
 * URL.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums

data class ObjectModelMedia (
  @Expose @SerializedName("id") val mediaId: String? = null,
  @Expose @SerializedName("name") val fileName: String? = null,
  @Expose @SerializedName("mime_type") val mimeType: String? = null,
  @Expose @SerializedName("url") val mediaLink: String? = null

) {
  /**
   * Computed once at construction and declared in the body, so data-class equality and copy ignore
   * it.
   */
  val type: Enums.MediaItemType? = Enums.MediaItemType.getMediaTypeFromUrl(mediaLink)
}
