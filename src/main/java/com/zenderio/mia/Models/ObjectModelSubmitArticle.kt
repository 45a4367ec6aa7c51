/*
 * Carries the fields of an article being submitted, each bound by Gson to the JSON key in its
 * @SerializedName; text fields start empty and department, branch and image stay null until set.
 */
package com.zenderio.mia.Models

import android.graphics.Bitmap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelSubmitArticle (
        @Expose
        @SerializedName("title")
        var title: String = "",
        @Expose
        @SerializedName("userFirstName")
        var firstName: String = "",
        @Expose
        @SerializedName("userLastName")
        var lastName: String = "",
        @Expose
        @SerializedName("content")
        var text: String = "",
        @Expose
        @SerializedName("departmentId")
        var department: String? = null,
        @Expose
        @SerializedName("branchId")
        var branch: String? = null,
        @Expose
        @SerializedName("image")
        var image: Bitmap? = null
)
