/*
 * Holds like data from JSON. likeCount is private, so outside code has a getter only for liked.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelLikes(
        @Expose @SerializedName("like_count")
        private var likeCount: Int? = 0,

        @Expose @SerializedName("liked_by_current_user")
        var liked: Boolean? = false
) : GlobalModel()
