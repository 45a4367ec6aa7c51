/*
 * Holds one post comment from the API plus local editing state and a post ID. The created_at
 * string is parsed as a decimal and truncated, so "1500.9" gives 1500, and null or unparsable text
 * gives 0.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import org.apache.commons.text.StringEscapeUtils

data class ObjectModelComment(

        @Expose @SerializedName("created_at") var mTimestamp: String? = null,
        @Expose @SerializedName("body") private var mText: String? = null,
        @Expose @SerializedName("is_current_user_comment") var isMyComment: Boolean? = null,
        @Expose @SerializedName("user") var author: ObjectModelUserProfile? = null,

        var mEditing: Boolean = false,
        var mPostID: String? = null
    ): GlobalModel(), ItemViewType {

    // Inner values

    var timestamp: Long
        get() = mTimestamp?.toDoubleOrNull()?.toLong() ?: 0L
        set(value) { mTimestamp = value.toString() }

    /**
     * The body is stored Java-escaped, so a newline becomes backslash-n, and is unescaped on read.
     * If either call throws, the raw string is used instead.
     */
    var text: String?
        get() = try { StringEscapeUtils.unescapeJava(mText) } catch (e: Exception) { mText }
        set(value) { mText = try { StringEscapeUtils.escapeJava(value) } catch (e: Exception) { value } }
}
