/*
 * Summarises a finished quiz: total and correct question counts plus a percentage, each defaulting
 * to zero.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

data class ObjectModelQuizResult(

    @Expose
    @SerializedName("total_questions")
    var totalQuestions: Int? = 0,

    @Expose
    @SerializedName("correct_questions")
    var correctQuestions : Int? = 0,

    @Expose
    @SerializedName("result_percentage")
    var resultPercentage : Float? = 0f

) : GlobalModel(), ItemViewType
{
    // Treats a null or zero count on either side as not all correct. Otherwise it compares the two
    // counts: 5 of 5 gives true, 3 of 5 gives false, and 0 of 0 gives false.
    fun allAnswersAreCorrect() : Boolean
    {
        return if( totalQuestions == null || totalQuestions == 0|| correctQuestions == null || correctQuestions == 0)
            false
        else
            totalQuestions == correctQuestions
    }
}
