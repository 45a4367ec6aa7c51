/*
 * Shows one page of an article gallery: either a still image, or a video thumbnail whose play
 * label swaps in a web view that loads the video. The layout holds a WebViewHolder, an image view
 * and a play label, and each path sets their visibility so that only the relevant views show. The
 * image container comes from newInstance or, after recreation, from the serialized arguments.
 * Lifecycle overrides stop, pause, resume and destroy the web view along with the page.
 */
package com.zenderio.mia.UI.Fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.WebViewHolder
import com.zenderio.mia.Utils.Listeners.OnArticlePagerFragmentListener
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.squareup.picasso.Picasso

class InnerGalleryImageFragment : GlobalFragment() {

    /**
     * Set by newInstance; it is null after system recreation until onViewCreated reads it back.
     */
    var mURL: ObjectModelImageContainer? = null

    /**
     * Not restored on recreation, so the click handler falls back to searching the view's parents.
     */
    var mImageClickedListener: OnArticlePagerFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.element_imageview, inflater, container)
    }

    companion object
    {
        // The container is kept in the arguments too, for when the system recreates the fragment;
        // the listener lives only in its field.
        fun newInstance(imageURL: ObjectModelImageContainer, imageClickedListener: OnArticlePagerFragmentListener): InnerGalleryImageFragment
        {
            val fragment = InnerGalleryImageFragment()
            fragment.mImageClickedListener = imageClickedListener
            fragment.mURL = imageURL
            fragment.arguments = Bundle().apply { putSerializable("image", imageURL) }
            return fragment

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field takes priority over the arguments; the cast yields null when there is no
        // "image" entry.
        if (mURL == null) mURL = arguments?.getSerializable("image") as ObjectModelImageContainer?

        if (mURL != null) {
            // A video URI takes precedence, so a container with both a video and an image URI
            // shows the video thumbnail. With neither, all three views keep the visibility the
            // layout gives them.
            if (mURL?.videoUri.valid()) {
                loadVideo(mURL!!)
            } else if (mURL?.imageUri.valid()) {
                requireView().findViewById<WebViewHolder>(R.id.webView).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlayerInfo).visibility =
                    View.GONE

                Picasso.get().load(mURL?.imageUri).into(requireView().findViewById<AppCompatImageView>(R.id.ivImage))

                requireView().findViewById<AppCompatImageView>(R.id.ivImage).setOnClickListener { image ->
                    // No image or position is passed; the listener receives null and -1. Without
                    // a listener (a recreated page), the gallery holding the page is told.
                    (mImageClickedListener ?: generateSequence(image.parent) { it.parent }.filterIsInstance<OnArticlePagerFragmentListener>().firstOrNull())
                        ?.onEnlargeImageClicked(null, -1)
                }

            }
        }
    }

    /**
     * Called only from the play label's click. It hides the thumbnail, shows the web view and
     * resumes its timers and the view itself, since onPause may have paused them. It then asserts
     * that the video URI is non-null before handing it to the holder.
     */
    private fun playVideo(container: ObjectModelImageContainer) {

        requireView().findViewById<WebViewHolder>(R.id.webView).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvPlayerInfo).visibility = View.GONE

        requireView().findViewById<WebViewHolder>(R.id.webView).webView?.resumeTimers()
        requireView().findViewById<WebViewHolder>(R.id.webView).webView?.onResume()

        requireView().findViewById<WebViewHolder>(R.id.webView).loadYoutubeVideo(container.videoUri!!)
    }

    /* Functions of Element Image with Video Embedded */

    public fun loadVideo(data: ObjectModelImageContainer) {

        // In the thumbnail state the web view stays hidden until the label is tapped.
        requireView().findViewById<WebViewHolder>(R.id.webView).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvPlayerInfo).visibility = View.VISIBLE

        /* Styling the play text box */
        val originalColor = GlobalParameters.COLOR_MIA_DEFAULT
        // Keeps the default colour's RGB but sets alpha to 178 of 255 (178/255 ≈ 0.70), so the
        // label background is about 70% opaque.
        val alpha = 178
        val red: Int = Color.red(originalColor)
        val green: Int = Color.green(originalColor)
        val blue: Int = Color.blue(originalColor)
        val color = Color.argb(alpha, red, green, blue)

        requireView().findViewById<AppCompatTextView>(R.id.tvPlayerInfo).setBackgroundColor(color)

        requireView().findViewById<AppCompatImageView>(R.id.ivImage).scaleType =
            ImageView.ScaleType.CENTER_CROP
        Picasso.get().load(data.videoThumbnail?.src)
            .into(requireView().findViewById<AppCompatImageView>(R.id.ivImage))

        requireView().findViewById<AppCompatTextView>(R.id.tvPlayerInfo)?.setOnClickListener {
            playVideo(data)
        }
    }

    override fun onPause() {
        // Only a visible web view, meaning one whose video was started, is stopped and paused.
        // WebView's pauseTimers applies to the whole process, so it is matched by resumeTimers in
        // onResume and playVideo.
        if (requireView().findViewById<WebViewHolder>(R.id.webView) != null && requireView().findViewById<WebViewHolder>(
                R.id.webView
            ).visibility == View.VISIBLE
        ) {
            requireView().findViewById<WebViewHolder>(R.id.webView).webView?.stopLoading()
            requireView().findViewById<WebViewHolder>(R.id.webView).webView?.onPause()
            requireView().findViewById<WebViewHolder>(R.id.webView).webView?.pauseTimers()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<WebViewHolder>(R.id.webView) != null && requireView().findViewById<WebViewHolder>(
                R.id.webView
            ).visibility == View.VISIBLE
        ) {
            requireView().findViewById<WebViewHolder>(R.id.webView).webView?.resumeTimers()
        }
        // onResume is called on the web view even when it is hidden, whereas timers resume only
        // for a visible one.
        requireView().findViewById<WebViewHolder>(R.id.webView).webView?.onResume()
    }

    override fun onDestroyView() {
        // Destroys the WebView before the view hierarchy is released, so its content does not
        // outlive the page.
        requireView().findViewById<WebViewHolder>(R.id.webView)?.webView?.destroy()
        super.onDestroyView()
    }
}
