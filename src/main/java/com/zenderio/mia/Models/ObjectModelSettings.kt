/*
 * Holds the settings that Gson reads from the backend, with each exposed field bound to its JSON
 * key, and looks up menu entries and features by ModuleFeaturesType. The event, notification and
 * favorite counters live in a private counts object that is created on first write and reads as 0
 * while absent. updateCounts fetches fresh counts asynchronously, copies each category's article
 * count onto the matching menu category, stamps config.countsTimestamp and reports success through
 * the callback. updateCountsWeak runs that refresh only when the shared timestamp is more than 30
 * seconds old.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Net.Network
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Class contains the parameters fetched from backend
data class ObjectModelSettings(

        @Expose
        @SerializedName("menu")
        var categories: List<ObjectModelCategory>? = null,
        @Expose
        @SerializedName("features")
        var features: List<ObjectModelCategory>? = null,
        @Expose
        @SerializedName("departments")
        var departments: List<ObjectModelDepartment>? = null,
        @Expose
        @SerializedName("branches")
        var branches: List<ObjectModelDepartment>? = null,
        @Expose
        @SerializedName(value = "locations")
        private val _locations: List<ObjectModelCompanyLocation>? = null,
        @Expose
        @SerializedName("company")
        var company: ObjectModelCompany? = null,

        private var counts: ObjectModelCounts? = null

) : GlobalModel() {

        /**
         * Rebuilt on every read: each company location becomes a department holding its name and
         * its ID as a string (null stays null), and the list is sorted by name.
         */
        val locations: List<ObjectModelDepartment>?
                get() = _locations?.map{ loc ->
                        ObjectModelDepartment(loc.name).apply { ID = loc.ID?.toString() }
                }?.sortedBy { it.name }

        /**
         * Writing any counter first creates counts if it is missing, so a set before the first
         * backend load still sticks.
         */
        var eventCount: Int
                get() = counts?.eventCount ?: 0
                set(value) {
                        if (counts == null)
                                counts = ObjectModelCounts()
                        counts?.eventCount = value
                }
        var notificationCount: Int
                get() = counts?.notificationCount ?: 0
                set(value) {
                        if (counts == null)
                                counts = ObjectModelCounts()
                        counts?.notificationCount = value
                }
        var favoriteCount: Int
                get() = counts?.favoriteCount ?: 0
                set(value) {
                        if (counts == null)
                                counts = ObjectModelCounts()
                        counts?.favoriteCount = value
                }

        /**
         * Returns the first menu category whose moduleType matches, or null when there are no
         * categories or no match.
         */
        fun getMenu(feature: ModuleFeaturesType): ObjectModelCategory? {
                return categories?.find { it.moduleType == feature }
        }
        fun getFeature(feature: ModuleFeaturesType): ObjectModelCategory? {
                return features?.find { it.moduleType == feature }
        }
        fun isFeatureAvailable(feature: ModuleFeaturesType): Boolean {
                return getFeature(feature) != null
        }
        fun isMenu(feature: ModuleFeaturesType): Boolean {
                return getMenu(feature) != null
        }
        /**
         * Changes this object in place and returns it for chaining; entries whose type resolved to
         * UNKNOWN are dropped from both lists.
         */
        fun filter(): ObjectModelSettings {
                categories = categories?.filter { it.moduleType != ModuleFeaturesType.UNKNOWN }
                features = features?.filter { it.moduleType != ModuleFeaturesType.UNKNOWN }
                return this
        }


        //
        // Loading/Updating User Counts from Backend
        //

        fun updateCounts(finished: ((Boolean) -> Unit)? = null) {
                LogUtil.log("Updating user counts")
                // The callbacks run later; the caller learns the outcome only through finished,
                // true on any response and false on a network failure.
                Network.API.getSettingCounts().enqueue(object : Callback<BackendResponse<ObjectModelCounts>> {
                        override fun onResponse(call: Call<BackendResponse<ObjectModelCounts>>?,
                                                response: Response<BackendResponse<ObjectModelCounts>>?) {
                                // Replaces counts with the response data; with no body, counts
                                // becomes null and every counter getter returns 0.
                                counts = response?.body()?.data
                                // Matches every category against every update by ID, so a category
                                // with a null ID is never updated.
                                categories?.let { cats ->
                                        counts?.categories?.let { updates ->
                                                cats.forEach { cat ->
                                                        updates.forEach { upd ->
                                                                if (cat.ID?.equals(upd.ID) == true)
                                                                        // A null count in the update keeps the category's
                                                                        // current value.
                                                                        cat.articleCount = upd.articleCount ?: cat.articleCount
                                                        }
                                                }
                                        }
                                }
                                config.countsTimestamp = System.currentTimeMillis()
                                finished?.invoke(true)
                        }
                        override fun onFailure(call: Call<BackendResponse<ObjectModelCounts>>?, t: Throwable?) {
                                finished?.invoke(false)
                        }
                })

        }

        fun updateCountsWeak(finished: ((Boolean) -> Unit)? = null) {
                LogUtil.log("Weak Updating user counts")
                // Updating only, if old Timestamp is older than approx 30 seconds
                if (config.countsTimestamp < System.currentTimeMillis() - (1000 * 30)) {
                        // Stamping before the request makes weak calls in the next 30 seconds
                        // skip, even while this request is in flight or if it fails.
                        config.countsTimestamp = System.currentTimeMillis()
                        updateCounts(finished)
                }
                else
                        finished?.invoke(true)
        }



}
