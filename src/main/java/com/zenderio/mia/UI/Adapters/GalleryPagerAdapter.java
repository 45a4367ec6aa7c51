/*
 * Feeds a ViewPager with one fragment per image held in mImageURLs, choosing the fragment kind
 * from mType. Callers add images through addImage, and the pager asks getCount and getItem; as
 * with any PagerAdapter, notifyDataSetChanged must follow changes for the pager to notice them.
 * The first constructor keeps a pager for full-screen pages, the second a click listener for inner
 * pages.
 */
package com.zenderio.mia.UI.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenderio.mia.Models.ObjectModelImageContainer;
import com.zenderio.mia.UI.Fragments.FullGalleryImageFragment;
import com.zenderio.mia.UI.Fragments.InnerGalleryImageFragment;
import com.zenderio.mia.Utils.Listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter loader for image galleries
 */

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {



    private int mType;
    private final List<ObjectModelImageContainer> mImageURLs = new ArrayList<>();
    ViewPager mPager;
    Listeners.OnArticlePagerFragmentListener mImageClickedListener;


    public GalleryPagerAdapter(FragmentManager fm, int type, ViewPager pager) {
        super(fm);
        mType = type;
        mPager = pager;

    }

    public GalleryPagerAdapter(FragmentManager fm, int type, Listeners.OnArticlePagerFragmentListener listener) {
        super(fm);
        mType = type;
        mPager = null;
        mImageClickedListener = listener;

    }


    @Override
    public Fragment getItem(int position) {
        // 100: inner gallery, 200: full-screen gallery
        if (mType == 100) {
            // Type 100 passes the whole image container and the listener, which is null when the
            // pager constructor was used.
            return InnerGalleryImageFragment.Companion.newInstance(mImageURLs.get(position), mImageClickedListener);
        } else if (mType == 200) {
            return FullGalleryImageFragment.Companion.newInstance(mImageURLs.get(position).getImageUri(), mPager);
        }
        // Any other type yields no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return mImageURLs.size();
    }

    public List<ObjectModelImageContainer> getImageURLs() {
        return mImageURLs;
    }

    public void addImage(ObjectModelImageContainer imgURL) {
        mImageURLs.add(imgURL);
    }


}
