/*
 * Shows the images passed in the intent as a full-screen, swipeable gallery that opens at the
 * entry the caller chose. onCreate reads the "gallery" list and the "item" index and adds only
 * image entries to a GalleryPagerAdapter. For each skipped entry before the chosen one, it lowers
 * the start index by one, then attaches the adapter and wires a close icon.
 */
package com.zenderio.mia.UI.Activity

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.R
import com.zenderio.mia.UI.Adapters.GalleryPagerAdapter

/**
 *
 * Activity to show a gallery fullscreen
 *
 */
class FullGalleryActivity : GlobalActivity() {

    //region overridden methods

    /**
     *
     * Overridden function from activity life cycle, called when screen is first created
     *
     * see AppCompatActivity::onCreate
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_toolbar)

        val content = findViewById<ViewGroup>(android.R.id.content)

        (content.getChildAt(0) as ViewGroup).setBackgroundResource(0) // override background here

        // If the extra is missing or is not a list, gallery is null and the pager stays empty; a
        // missing "item" defaults to 0.
        val gallery = intent.getSerializableExtra("gallery") as? List<ObjectModelImageContainer>
        val item = intent.getIntExtra("item", 0)
        var currentItem = item

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val mPagerAdapter = GalleryPagerAdapter(supportFragmentManager, 200, viewPager)

        gallery?.let {
            val galSize = it.size

            for(i in 0 until galSize) {
                val imageContainer = it[i]

                // Example: entries [video, image, image] with item 2 give pages [image, image] and
                // currentItem 1, which is still the same image.
                when(imageContainer.isImage()) {
                    true -> mPagerAdapter.addImage(imageContainer)

                    false -> {
                        // skipped non-image entries before the selected one shift its position
                        if(i < item) {
                            currentItem -= 1
                        }
                    }
                }
            }
        }


        viewPager.adapter = mPagerAdapter
        // This index counts only the image pages added above, so it is set after the adapter is
        // attached.
        viewPager.currentItem = currentItem


        val ivIcon1 = findViewById<ImageView>(R.id.ivIcon1)
        ivIcon1.visibility = View.VISIBLE
        // mutate() keeps the white tint on this view's drawable, so other users of the same
        // resource are not tinted.
        ivIcon1.drawable.mutate().setColorFilter(resources.getColor(R.color.backgroundWhite), PorterDuff.Mode.SRC_ATOP)
        ivIcon1.setOnClickListener {
            finish()
        }

    }

    //endregion
}
