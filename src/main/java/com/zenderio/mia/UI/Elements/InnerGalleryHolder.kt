/*
 * Inflates a gallery element, then builds a code-created ViewPager whose pages come only from the
 * gallery images that pass validation. It keeps the dot navigator, the "new" badge and the caption
 * in step with the selected page. The holder is handed to its own pager adapter as the page
 * listener, so enlarge clicks from pages come back through onEnlargeImageClicked and are forwarded
 * to an outside listener. The constructor inflates the layout and creates the pager, but the
 * adapter exists only after setData, so setData must run before any enlarge click can reach the
 * outside listener.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.Models.ObjectModelGallery
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.Models.ObjectModelMedia
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.R
import com.zenderio.mia.UI.Adapters.GalleryPagerAdapter
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Utils.extensions.makeGone
import com.zenderio.toolkit.kotlin.Utils.extensions.makeVisible
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements the article pager listener so the adapter can report page clicks here; only the
 * enlarge callback does any work.
 */
class InnerGalleryHolder(context: Context, internal var mFragmentManager: FragmentManager?) : GlobalElementHolder(context), Listeners.OnArticlePagerFragmentListener {

    var ivEnlargeImageClickedListener: Listeners.OnArticlePagerFragmentListener? = null
    internal lateinit var adapter: GalleryPagerAdapter

    var mGallery: ObjectModelGallery? = null
    lateinit var mGalleryViewPager: InnerGalleryViewPager

    companion object {
        /**
         * Shared by all instances, so each pager gets its own id: the first call returns 16777214
         * and leaves 16777213 for the next.
         */
        private val sNextGeneratedId = AtomicInteger(16777214)
    }

    init {
        inflateLayouts(context)
    }

    private fun inflateLayouts(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.element_inner_gallery, this, true)

        mGalleryViewPager = InnerGalleryViewPager(context)
        // The pager is built in code rather than inflated, so it has no id until this assignment.
        mGalleryViewPager.id = generateId()

        findViewById<ImageView>(R.id.ivEnlarge).setOnClickListener {
            try {
                // Before setData the lateinit adapter is unset, so reading it throws here and the
                // catch swallows the click.
                ivEnlargeImageClickedListener?.onEnlargeImageClicked(adapter.imageURLs, mGalleryViewPager.currentItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        setNewBadgeColor(GlobalParameters.COLOR_MIA_DEFAULT)
    }


    /**
     * Read, compute, then compare-and-set: if another thread changed the counter in between, the
     * swap fails and the loop retries, so no two calls return the same value.
     */
    private fun generateId(): Int {
        while (true) {
            val result = sNextGeneratedId.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            var newValue = result - 1
            if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                LogUtil.log("INNER GALLERY ID: ", ">$result<")
                return result
            }
        }
    }

    /**
     * Only shape and gradient backgrounds are recoloured; any other background type is left as it
     * is.
     */
    private fun setNewBadgeColor(color: Int) {
        val newBadgeDrawable = findViewById<TextView>(R.id.vNewBadge).background
        if (newBadgeDrawable is ShapeDrawable)
            newBadgeDrawable.paint.color = color
        else if (newBadgeDrawable is GradientDrawable)
            newBadgeDrawable.setColor(color)
    }

    /**
     * Creates a new adapter and attaches the pager, so the page listener and enlarge forwarding
     * only work after this call.
     */
    fun setData(gallery: ObjectModelGallery) {
        mGallery = gallery

        if (gallery.headline.valid()) {
            // if headline is available, show it
            // otherwise don't
            findViewById<WebViewHolder>(R.id.tvHeadline).visibility = View.VISIBLE
            findViewById<WebViewHolder>(R.id.tvHeadline).loadData(gallery.headline)
        } else {
            findViewById<WebViewHolder>(R.id.tvHeadline).visibility = View.GONE
        }

        // set caption when creating gallery
        findViewById<WebViewHolder>(R.id.tvDescription).loadData(gallery.images?.firstOrNull()?.imageFooter ?: "")

        // Only the images that pass validation get a page (see below), so only they get a dot.
        val pagesCount = gallery.images?.count { it?.validate() ?: false } ?: 0
        // For example, three images with one failing validation give two dots, and the first dot
        // is selected.
        if (pagesCount > 0) {
            // if it has any pages, show navigator
            findViewById<DotNavigationController>(R.id.dotNavigation).makeVisible()
            findViewById<DotNavigationController>(R.id.dotNavigation).setDotsCount(pagesCount)
            findViewById<DotNavigationController>(R.id.dotNavigation).setSelectedDot(0)
        } else {
            // otherwise hide it
            findViewById<DotNavigationController>(R.id.dotNavigation).makeGone()
        }

        // This runs before the pager is added, so the holder is already resized when the pager
        // goes in.
        if (gallery.isBigGallery) {
            setGalleryLarge()
        }

        // set up pager
        adapter = GalleryPagerAdapter(mFragmentManager, 100, this)
        // add only items with valid elements
        gallery.images?.indices?.filter {
            gallery.images?.get(it)?.validate()?: false
        }?.forEach {
            // Positions in the adapter skip invalid images: for images [a, invalid, c], page 0 is
            // a and page 1 is c. This is why the code below indexes adapter.imageURLs and never
            // gallery.images.
            adapter.addImage(gallery.images?.get(it))
        }
        // Sets the badge for page 0 here, because onPageSelected only fires on later page changes.
        val showBadge = adapter.imageURLs?.firstOrNull()?.validateBadge() ?: false
        if (showBadge) {
            // The badge is shown with empty text, so only its coloured background is visible.
            findViewById<TextView>(R.id.vNewBadge).text = ""
            findViewById<TextView>(R.id.vNewBadge).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.vNewBadge).visibility = View.INVISIBLE
        }

        //set up page change listener
        mGalleryViewPager.adapter = adapter
        mGalleryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The position counts filtered pages, which matches both the dot count and
            // adapter.imageURLs.
            override fun onPageSelected(position: Int) {
                findViewById<DotNavigationController>(R.id.dotNavigation).setSelectedDot(position)

                val imageArrayList = adapter.imageURLs
                if (imageArrayList[position].validateBadge()) {
                    findViewById<TextView>(R.id.vNewBadge).text = ""
                    findViewById<TextView>(R.id.vNewBadge).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.vNewBadge).visibility = View.INVISIBLE
                }
                // A null footer shows an empty caption, so the previous page's caption does not
                // stay on screen.
                findViewById<WebViewHolder>(R.id.tvDescription).loadData(imageArrayList[position].imageFooter ?: "")

            }
        })

        // The pager is appended to the holder only after its adapter and listener are in place.
        findViewById<LinearLayout>(R.id.innerGalleryHolder).addView(mGalleryViewPager)
    }

    fun setEnlargeImageClickedListener(imageClickedListener: Listeners.OnArticlePagerFragmentListener?) {
        ivEnlargeImageClickedListener = imageClickedListener
    }

    fun setGalleryLarge() {
        // Doubles the height of the pager's holder, which the pager fills; the pager itself has no
        // layout params until setData attaches it.
        findViewById<LinearLayout>(R.id.innerGalleryHolder).layoutParams?.let { it.height = it.height * 2 }
    }

    /**
     * The arguments are ignored; the pager's current item picks the image, and only items passing
     * isImage are forwarded.
     */
    override fun onEnlargeImageClicked(imageURLs: MutableList<ObjectModelImageContainer>?, clickedPosition: Int) {
        try {
            if (adapter.imageURLs[mGalleryViewPager.currentItem].isImage())
                ivEnlargeImageClickedListener?.onEnlargeImageClicked(adapter.imageURLs, mGalleryViewPager.currentItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These callbacks are not used by this holder and do nothing.
     */
    override fun onMediaItemClicked(media: ObjectModelMedia?) {

    }

    override fun onListItemClick(holder: ArticleContentHolder?) {

    }

    override fun onDeeplinkItemClicked(link: ObjectModelArticleHtml?) {

    }

    override fun onCommentUserClicked(comment: ObjectModelUserProfile?) {

    }

    override fun onFragmentResume(toolbar: Toolbar) {

    }

    /**
     * This holder supplies no fragment manager of its own to callers that ask it.
     */
    override fun getSupportFragmentManager(): FragmentManager? {
        return null
    }

    /**
     * No comment input is provided, so callers get null.
     */
    override fun getCommentInput(): CommentsInputHolder? {
        return null
    }
}
