/*
 * Holds Gson-parsed paging metadata and decides whether another page remains to be fetched.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaginationData(
    @Expose
    @SerializedName("total")
    val total : Int? = 0,
    @Expose
    @SerializedName("count")
    val count : Int? = 0,
    @Expose
    @SerializedName("per_page")
    val perPage : Int? = 10,
    @Expose
    @SerializedName("current_page")
    val currentPage : Int? = 1,
    @Expose
    @SerializedName("total_pages")
    val totalPages : Int? = 1,
) {

    /**
     * Null reads as 0, so a missing totalPages stops loading; page 2 of 3 gives true.
     */
    fun shouldLoadMore(): Boolean = (currentPage ?: 0) < (totalPages ?: 0)

}
