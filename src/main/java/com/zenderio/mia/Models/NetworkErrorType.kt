/*
 * Maps error keys, given as a string or a JSON element, onto a small set of error types, falling
 * back to UNKNOWN when nothing matches.
 */
package com.zenderio.mia.Models

import com.google.gson.JsonElement

enum class NetworkErrorType(val key: String) {
    WRONG_CREDENTIALS("error_wrong_credentials"),
    TOKEN_EXPIRED("token_expired"),
    EMAIL("email"),
    UNKNOWN("MIA_LOCALKEY_UNKNOWN")
    ;


    companion object {

        /**
         * Matching is exact and case-sensitive, and any unlisted key (or null) maps to UNKNOWN.
         */
        fun from(s: String?): NetworkErrorType {
            val result = values().firstOrNull {
                it.key == s
            }
            return result ?: UNKNOWN
        }

        fun from(e : JsonElement?): NetworkErrorType {
            // Only a JSON string primitive yields its text; null, numbers, objects and arrays
            // become an empty string, which matches no key, so a numeric 401 gives UNKNOWN.
            val s = if(e?.isJsonPrimitive == true && e.asJsonPrimitive?.isString == true){
                e.asJsonPrimitive?.asString ?: ""
            }else{ "" }
            val result = values().firstOrNull {
                it.key == s
            }
            return result ?: UNKNOWN
        }
    }
}
