/*
 * Shows one gallery image full screen with pinch zoom. newInstance stores the image URL in the
 * arguments and keeps the pager in a field. onViewCreated sets the zoom limits, lets the zoomable
 * image work with that pager's scrolling, and asks Picasso to load the URL into the fragment
 * itself. Acting as the Picasso Target, the fragment then puts the placeholder and later the
 * decoded bitmap into the image view.
 */
package com.zenderio.mia.UI.Fragments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alexvasilkov.gestures.views.GestureImageView
import com.zenderio.mia.R
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class FullGalleryImageFragment : GlobalFragment(), Target {

    /**
     * Held only in a field, not in the arguments, so a fragment recreated by the system has no
     * pager and skips the scroll hookup.
     */
    private var mPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.activity_image_zoom, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<GestureImageView>(R.id.image).controller.settings
            .setMaxZoom(20f)
            .setOverscrollDistance(500f, 500f)

        mPager?.let {
            requireView().findViewById<GestureImageView>(R.id.image).controller.enableScrollInViewPager(
                it
            )
        }


        if (arguments != null) {
            var uri = arguments?.getString("imageURL")

            val builder = Picasso.get()
            // A URL that fails the valid check starts no load, so the image view stays empty.
            if (uri.valid()) {
                builder.load(Uri.parse(uri)).placeholder(R.drawable.black_dot).into(this)
            }
        }
    }

    companion object {
        fun newInstance(imageUrl: String?, pager: ViewPager): FullGalleryImageFragment {
            val fragment = FullGalleryImageFragment()
            fragment.mPager = pager
            val bundle = Bundle()
            bundle.putString("imageURL", imageUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        LogUtil.log("Loaded Picasso from", from.name)
        // Uses the nullable view because the callback can arrive after the view is destroyed, in
        // which case the bitmap is dropped.
        view?.findViewById<GestureImageView>(R.id.image)?.setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        requireView().findViewById<GestureImageView>(R.id.image)?.setImageDrawable(placeHolderDrawable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
