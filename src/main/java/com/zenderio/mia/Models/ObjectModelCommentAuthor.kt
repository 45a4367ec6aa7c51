/*
 * Holds a comment author's name and image as mapped from the API.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ObjectModelCommentAuthor(
    // JSON Variables

    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("image") var image: ObjectModelImage? = null

) : GlobalModel()
