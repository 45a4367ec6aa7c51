/*
 * Wraps a WebView that renders HTML fragments inside a styled page, loads plain URLs and YouTube
 * videos, and decides which tapped links leave the app. setLayout runs from init. It makes the
 * background transparent (color 0) and installs a client that sets isLoaded when a page finishes
 * and sends non-YouTube links to an external activity. setLinkColorContrast stores the colors that
 * loadData uses to choose the link color, so it must be called before loadData to have any effect.
 */
package com.zenderio.mia.UI.Elements

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.dimColor
import com.zenderio.mia.Utils.isDimColor
import com.zenderio.mia.Utils.isLinkColorDark
import com.zenderio.mia.Utils.toHexString
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class WebViewHolder(context: Context, attrs: AttributeSet?) :
    GlobalElementHolder(context, attrs) {

    /**
     * This class only ever sets this to true, in onPageFinished, so it stays true once any page
     * has finished.
     */
    internal var isLoaded = false

    /**
     * Both stay null until setLinkColorContrast is called. In loadData, null means the color was
     * not given.
     */
    private var backgroundColor: Int? = null
    private var categoryColor: Int? = null

    /**
     * The view is looked up again on every access.
     */
    val webView get() = findViewById<WebView>(R.id.webViewElement)

    init {
        setView(R.layout.element_webview)
        setLayout()
    }

    private fun setLayout() {
        setWebViewColor(0)
        // In the layout editor no client is installed.
        if (!isInEditMode) {
            findViewById<WebView>(R.id.webViewElement).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    isLoaded = true
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?, request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url?.toString()
                    // YouTube links stay in the WebView, other links open in an external app
                    val youtubeUrls = arrayOf("youtube.com", "youtu.be")
                    if (youtubeUrls.any { url?.contains(it, true) == true }) return false
                    url?.let {
                        try {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        url.replace(
                                            "file:///android_asset/", "http://"
                                        )
                                    )
                                )
                            )
                            return true
                        } catch (e: Exception) {
                            LogUtil.log("Error starting URL: $url")
                            // If starting the activity throws, returning false lets the WebView
                            // try the link itself.
                            return false
                        }
                    }
                    // A request with no URL is consumed and nothing loads.
                    return true
                }
            }
        }
    }

    /**
     * A non-null backgroundColor overrides color when loadData chooses the link color.
     */
    fun setLinkColorContrast(backgroundColor: Int?, color: Int) {
        this.backgroundColor = backgroundColor
        this.categoryColor = color
    }

    fun loadData(content: String?) {
        // Null content loads nothing and leaves the current page. Otherwise the extra CSS is
        // empty, so the body gets padding 10.
        if (content != null) loadData(content, "")
    }

    private fun loadData(content: String, extraCss: String) {

        var css = "margin: 0;\n" + "line-height: 1.3 !important;\n" + "font-family: 'normal' !important;\n"
        // When extraCss passes valid(), the body gets no padding. Otherwise its padding is 10.
        if (extraCss.valid()) css += "padding: 0;\n"
        else css += "padding: 10;\n"

        // With a background, links are black or white depending on isLinkColorDark against the
        // default color. Without one, the category color is used, dimmed by 0.8 when isDimColor is
        // false. With neither color, links use the default color.
        val linkColor = if (backgroundColor == null) {
            if (categoryColor != null) {
                var color = categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
                if (!color.isDimColor()) color = color.dimColor(0.8F)
                color
            } else {
                GlobalParameters.COLOR_MIA_DEFAULT
            }
        } else {
            val defaultColor = GlobalParameters.COLOR_MIA_DEFAULT
            if (backgroundColor!!.isLinkColorDark(defaultColor)) {
                GlobalParameters.COLOR_BLACK
            } else {
                GlobalParameters.COLOR_WHITE
            }
        }

        // The page loads two asset fonts as 'bold' and 'normal'. It forces the normal font and
        // line height even on elements with inline style and maps b and strong to bold. extraCss
        // comes last, so its rules follow the defaults.
        val data = "<html><head><style type=\"text/css\">\n\n" + "@font-face {\n" + "font-family: 'bold';\n" + "src: url('file:///android_asset/${GlobalParameters.FONT_PATH_H2}');\n" + "}\n\n" + "@font-face {\n" + "font-family: 'normal';\n" + "src: url('file:///android_asset/${GlobalParameters.FONT_PATH_REGULAR}');\n" + "}\n\n" + "body {\n$css}\n\n" + "body [style] {\n" + "margin: 0;\n" + "line-height: 1.3 !important;\n" + "font-family: 'normal' !important;\n" + "}\n\n" + "b, strong {\n" + "font-family: 'bold' !important;\n" + "}\n\n" + "b, strong [style] {\n" + "font-family: 'bold' !important;\n" + "}\n\n" + "p {\npadding: 8px 0;}\n\n" + "a {color: ${linkColor.toHexString(false)};text-decoration: underline  !important;}" + " $extraCss" + "</style></head>" + "<body>" + "$content" + "</body></html>"

        findViewById<WebView>(R.id.webViewElement).loadDataWithBaseURL(
            "file:///android_asset/", data, "text/html", "utf-8", null
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadYoutubeVideo(videoURL: String) {
        // JavaScript is enabled only here, and it stays on for any later load in this WebView.
        findViewById<WebView>(R.id.webViewElement).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webViewElement).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Playback then waits for a user tap.
        findViewById<WebView>(R.id.webViewElement).settings.mediaPlaybackRequiresUserGesture = true
        loadUrl(videoURL)
    }

    fun setWebViewColor(color: Int) {
        findViewById<WebView>(R.id.webViewElement).setBackgroundColor(color)
    }

    fun loadUrl(url: String) {
        findViewById<WebView>(R.id.webViewElement).loadUrl(url)
    }


}
