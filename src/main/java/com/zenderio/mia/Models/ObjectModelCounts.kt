/*
 * Holds counts that Gson reads from JSON: category updates and the totals of upcoming events,
 * unread notifications and favourites. Every field is nullable and defaults to null.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelCounts(
        @Expose @SerializedName("categories")
        var categories: List<CategoryUpdate>? = null,

        @Expose @SerializedName("upcoming_event_count")
        var eventCount: Int? = null,

        @Expose @SerializedName("unread_notification_count")
        var notificationCount: Int? = null,

        @Expose @SerializedName("favourite_count")
        var favoriteCount: Int? = null
) : GlobalModel()
