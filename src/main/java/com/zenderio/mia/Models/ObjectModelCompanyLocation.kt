/*
 * Describes one company location as sent by the API, and can be serialized as a whole.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ObjectModelCompanyLocation(
        // API Variables

        @Expose @SerializedName("location") var name: String? = null,
        @Expose @SerializedName("id") var ID: Int? = null,
        @Expose @SerializedName("company_id") var companyId: String? = null

    ): Serializable {

    /**
     * Reuses the department's name and ID. An ID that is null or not an integer becomes null.
     */
    constructor(department: ObjectModelDepartment, companyId: String):
            this(department.name, department.ID?.toIntOrNull(), companyId)
}
