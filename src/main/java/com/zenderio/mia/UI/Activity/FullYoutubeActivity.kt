package com.zenderio.mia.UI.Activity

import android.os.Bundle
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.WebViewHolder

/**
 *
 * Class to handle showing full screen youtube video
 *
 */
class FullYoutubeActivity : GlobalActivity(){

    //region overridden functions

    /**
     *
     * Overridden activity life cycle function, called when screen is first created
     *
     * see GlobalActivity::onCreate
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_youtube)

        // Every missing piece (no intent, no "content" extra, null URL) ends in finish(), so the
        // screen never stays open empty.
        intent?.let {
            when(it.hasExtra("content")) {
                true -> {
                    val url = it.getStringExtra("content")

                    if(url != null) {
                        // Timers and the WebView are resumed before loading, since they may have
                        // been paused for the whole process by another screen.
                        findViewById<WebViewHolder>(R.id.webView).webView?.resumeTimers()
                        findViewById<WebViewHolder>(R.id.webView).webView?.onResume()

                        findViewById<WebViewHolder>(R.id.webView).loadYoutubeVideo(url)
                    } else {
                        finish()
                    }

                }

                else -> finish()
            }
        } ?: finish()
    }

    /**
     *
     * Overridden activity life cycle function, called when screen is paused
     *
     * see AppCompatActivity::onPause
     *
     */
    override fun onPause() {
        // Loading stops and the WebView pauses before super.onPause so playback does not go on in
        // the background.
        findViewById<WebViewHolder>(R.id.webView).webView?.stopLoading()
        findViewById<WebViewHolder>(R.id.webView).webView?.onPause()
        super.onPause()
    }

    /**
     *
     * Overridden activity life cycle function, called when screen is resumed
     *
     * see AppCompatActivity::onResume()
     *
     */
    override fun onResume() {
        super.onResume()

        findViewById<WebViewHolder>(R.id.webView).webView?.onResume()
    }

    //endregion
}
