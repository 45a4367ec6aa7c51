/*
 * Maps a submitted article's JSON reply through Gson, with department, branch, image and
 * mobileUser each nested in a BackendResponse of ObjectModelExtraData.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a var defaulting to null, except createdAt, which defaults to 0L.
 */
data class SubmitArticleResponse(
    @Expose
    @SerializedName("title")
    var title: String? = null,
    @Expose
    @SerializedName("body")
    var body: String? = null,
    
    @Expose
    @SerializedName("created_at")
    var createdAt: Long? = 0L,
    
    @Expose
    @SerializedName("department")
    var department: BackendResponse<ObjectModelExtraData>? = null,
    
    @Expose
    @SerializedName("branch")
    var branch: BackendResponse<ObjectModelExtraData>? = null,
    
    @Expose
    @SerializedName("image")
    var image: BackendResponse<ObjectModelExtraData>? = null,
    
    @Expose
    @SerializedName("mobileUser")
    var mobileUser: BackendResponse<ObjectModelExtraData>? = null
) : GlobalModel()
