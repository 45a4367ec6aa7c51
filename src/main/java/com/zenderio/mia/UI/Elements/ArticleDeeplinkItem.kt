/*
 * Shows an article's link as a card with a title, an optional extra line, a tinted open button and
 * an image. The init block inflates the layout and clips the image, and then setContent fills
 * every view from one model. When the model has no valid image, an icon chosen by the link type is
 * shown instead.
 */
package com.zenderio.mia.UI.Elements

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zenderio.mia.Data.Enums.PushNotificationType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.backgroundTintColor
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.article_element_deeplink.view.*

@SuppressLint("ViewConstructor")
class ArticleDeeplinkItem(context: Context) : GlobalElementHolder(context) {

    // Holds the model from the last setContent call, and stays null until the first call.
    var data: ObjectModelArticleHtml? = null

    init {
        // The layout is attached to this view, so the synthetic view properties below resolve to
        // its children.
        LayoutInflater.from(context).inflate(R.layout.article_element_deeplink, this, true)
        // Clips the image to its view's outline, so it follows the shape of the view's background.
        ivDeeplinkImage?.clipToOutline = true
    }

    fun setContent(data: ObjectModelArticleHtml) {
        this.data = data

        tvDeeplinkTitle?.text = data.titleDeeplink ?: ""
        // The line is hidden when the text is null, empty or only whitespace, so no blank gap is
        // left; for example, "  " gives GONE.
        tvDeeplinkInfo?.visibility = if (data.linkExtra.isNullOrBlank()) View.GONE else View.VISIBLE
        tvDeeplinkInfo?.text = data.linkExtra ?: ""

        bDeeplinkOpen?.backgroundTintColor(GlobalParameters.COLOR_MIA_DEFAULT)

        val img = data.linkImage
        // Picasso is used only when an image model exists and validate() passes; anything else
        // falls through to the icon.
        if (img != null && img.validate()) {
            Picasso.get().load(data.linkImage?.imageUri).into(ivDeeplinkImage)
        } else {
            // Without an image, fall back to an icon for the link type
            val idRes =
                    when (data.linkType) {
                        // SURVEY and QUIZ have their own icons, and every other type, including
                        // null, gets the post icon.
                        PushNotificationType.SURVEY -> R.drawable.ic_article_deeplink_type_survey
                        PushNotificationType.QUIZ -> R.drawable.ic_article_deeplink_type_quiz
                        else -> R.drawable.ic_article_deeplink_type_post
                    }
            ivDeeplinkImage?.setImageResource(idRes)
        }
    }
}
