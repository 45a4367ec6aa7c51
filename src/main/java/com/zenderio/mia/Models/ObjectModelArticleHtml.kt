/*
 * Gson-mapped content block of an article: the JSON "type" key selects the kind of block, and the
 * other nullable fields carry what that kind needs, such as a gallery, HTML text, a title, link
 * data or media items. The color arrives as a raw string under "with_color" and stays private. The
 * members below convert that string to and from an Int on every access, so no parsed copy is
 * cached.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums.ArticleItemType
import com.zenderio.mia.Data.Enums.PushNotificationType
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

data class ObjectModelArticleHtml(@Expose @SerializedName("type") var itemType: ArticleItemType? = null,
                                  @Expose @SerializedName("items") var gallery: MutableList<ObjectModelImageContainer>? = null,
                                  @Expose @SerializedName("text") var htmlText: String? = null,
                                  @Expose @SerializedName("name") var titleText: String? = null,


                                  @Expose @SerializedName("with_color") private var colorString: String? = null,
                                  @Expose @SerializedName("title") var titleDeeplink: String? = null,
                                  @Expose @SerializedName("linkable_id") var linkId: String? = null,
                                  @Expose @SerializedName("linkable_type") var linkType: PushNotificationType? = null,
                                  @Expose @SerializedName("extra") var linkExtra: String? = null,
                                  @Expose @SerializedName("url") var linkUrl: String? = null,
                                  @Expose @SerializedName("image") var linkImage: ObjectModelImage? = null,

                                  @Expose @SerializedName("mediaItems") var mediaItems: MediaData? = null
) : ObjectModelArticleItem()
{
    /**
     * True only when the raw color string passes the toolkit's valid() check; color and
     * backgroundColor read the same string.
     */
    val isWithColor: Boolean get() = colorString.valid()
    var color: Int
        get() = parseColor(colorString)
        set(value)
        {
            // Writing stores the value back as a string through the Int overload of parseColor, so
            // Gson serializes the new color under "with_color".
            colorString = parseColor(value)
        }

    /**
     * Nullable counterpart of color, parsed through tryParseColor instead of parseColor.
     */
    fun backgroundColor(): Int? = tryParseColor(colorString)
}
