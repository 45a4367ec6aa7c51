/*
 * Gson-mapped push notification category with its id, name, opt-out tag, colour, company id, order
 * and article count, all nullable and null by default.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * isEnabled has no Expose or SerializedName annotation, so a Gson set to require Expose neither
 * reads nor writes it.
 */
data class ObjectModelPushCategory constructor(
    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("opt_out_tag")
    var optOutTag: String? = null,

    @Expose
    @SerializedName("colour")
    var colour: String? = null,

    @Expose
    @SerializedName("company_id")
    var companyId: String? = null,

    @Expose
    @SerializedName("order")
    var order: Int? = null,

    @Expose
    @SerializedName("article_count")
    var articleCount: Int? = null,

    var isEnabled: Boolean? = null
) : ItemViewType
