package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Used for fetching the phonebook last import data entries
 */
data class ObjectModelPhonebookTimestamp constructor(
    @Expose
    @SerializedName("import_date")
    val timestamp: String? = null
)
