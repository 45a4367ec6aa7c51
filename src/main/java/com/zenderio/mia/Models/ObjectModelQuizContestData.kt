/*
 * Wraps a single quiz contest under the JSON key "data", for responses that nest the object.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelQuizContestData(

        @Expose
        @SerializedName("data")

        var data: ObjectModelQuizContest? = null
)
