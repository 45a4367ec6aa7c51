/*
 * Gson model of a token with its issue time, expiry time and user id, plus a derived expiry flag.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.Utils.extensions.isExpired
import java.util.Date

data class ObjectModelToken (
        @Expose @SerializedName("token") val token:String?,
        @Expose @SerializedName("issued_at") val issued_at:Long?,
        @Expose @SerializedName("expires_at") val expires_at:Long?,
        @Expose @SerializedName("user_id") val user_id:String?,
        ){
        /**
         * Date(Long) takes epoch milliseconds, so expires_at is read as millis. A null expires_at
         * falls back to 0, the epoch instant itself.
         */
        val isTokenExpired:Boolean
                get() = Date(expires_at?:0L).isExpired
}
