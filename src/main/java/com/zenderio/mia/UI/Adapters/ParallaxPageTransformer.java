package com.zenderio.mia.UI.Adapters;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenderio.mia.R;

/**
 * Transformation for elements in the horizontal scroll list
 */

public class ParallaxPageTransformer implements ViewPager.PageTransformer {


    private int imageId = R.id.image; /* ID of the main image view */
    private int contentId = 2131296764; /* ID of the text */
    private int border = 0; /* can be added if needed */
    private float primarySpeed = 0.4f; /* scroll speed of the main image view */
    private float secondarySpeed = 1.6f; /* scroll speed of the text */

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        View image = view.findViewById(imageId);
        View content = view.findViewById(contentId);

        if (image != null) {
            // Only pages partly on screen, from -1 to 1, move. Off-screen pages reset only the
            // image; the text keeps its last translation.
            if (position > -1 && position < 1) {
                float width = image.getWidth();
                float contentWidth = content != null ? content.getWidth() : 0;

                // The image drifts against the swipe and the text runs ahead of it. Example: with
                // width 1000 at position 0.5, the image moves -200. With text width 800, the text
                // moves +640. Before layout, widths are 0, so nothing moves.
                float xMove = -(width * position * primarySpeed);
                image.setTranslationX(xMove);
                image.setTranslationY(0);
                xMove = contentWidth * position * secondarySpeed;
                if (content != null) { /* a page may lack the text view */
                    content.setTranslationX(xMove);
                    content.setTranslationY(0);
                }
            } else {
                image.setTranslationX(0);
            }

        }

    }
}
