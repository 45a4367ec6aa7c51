/*
 * Plain ViewPager subclass that only offers the Context constructor, adding no behaviour.
 */
package com.zenderio.mia.UI.Elements;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class InnerGalleryViewPager extends ViewPager {
    public InnerGalleryViewPager(Context context) {
        super(context);
    }
}
