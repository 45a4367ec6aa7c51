/*
 * Holds one quiz contest's display texts, participation and push counters, enabled flag, solution
 * word and instructions. Gson maps each property from the snake_case JSON key in its
 * @SerializedName. Each property is nullable, and a missing key leaves its default value.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * enabled is the only property with a non-null default, which is false. All other properties
 * default to null, so callers must handle null before showing a text or using a counter.
 */
data class ObjectModelQuizContest(

        @Expose
        @SerializedName("title")
        var title: String? = null,

        @Expose
        @SerializedName("subtitle")
        var subtitle: String? = null,

        @Expose
        @SerializedName("body")
        var body: String? = null,

        @Expose
        @SerializedName("terms_and_privacy")
        var termsAndPrivacy: String? = null,

        @Expose
        @SerializedName("participation_count")
        var participationCount: Int? = null,

        @Expose
        @SerializedName("push_count")
        var pushCount: Int? = null,

        @Expose
        @SerializedName("enabled")
        var enabled: Boolean? = false,

        @Expose
        @SerializedName("solution_word")
        var solutionWord: String? = null,

        @Expose
        @SerializedName("instructions")
        var instructions: String? = null

) : GlobalModel(), ItemViewType
