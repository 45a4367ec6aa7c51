/*
 * Question read from JSON with its body text, an optional image and a mutable answer list.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The multiple-answers and already-checked flags default to false rather than null.
 */
data class ObjectModelQuestion constructor(
    @Expose
    @SerializedName("body")
    var question: String? = null,

    @Expose
    @SerializedName("is_multiple_answers_allowed")
    var multipleAnswers: Boolean? = false,

    @Expose
    @SerializedName("already_checked")
    var alreadyChecked: Boolean? = false,

    @Expose
    @SerializedName("image")
    var image: ObjectModelImage? = null,

    @Expose
    @SerializedName("answers")
    var answers: MutableList<ObjectModelAnswer>? = null
) : GlobalModel()
