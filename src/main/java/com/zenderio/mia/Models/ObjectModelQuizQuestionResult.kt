/*
 * Holds the outcome of one answered quiz question: a result flag that defaults to false, and the
 * correct answers, which stay null when the key is absent.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

data class ObjectModelQuizQuestionResult(

        @Expose
        @SerializedName("result")
        var result: Boolean? = false,

        @Expose
        @SerializedName("correct_answers")
        var correctAnswers: List<String>? = null

) : GlobalModel(), ItemViewType
