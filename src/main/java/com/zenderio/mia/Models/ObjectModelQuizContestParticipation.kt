/*
 * Carries one user's quiz contest entry: name, email and terms acceptance, each under a snake_case
 * JSON key.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike the other quiz models, this does not extend GlobalModel; termsAccepted defaults to false.
 */
data class ObjectModelQuizContestParticipation(
        @Expose
        @SerializedName("first_name")
        var firstName : String? = null,

        @Expose
        @SerializedName("last_name")
        var lastName : String? = null,

        @Expose
        @SerializedName("email")
        var email : String? = null,

        @Expose
        @SerializedName("is_terms_accepted")
        var termsAccepted : Boolean? = false
)
