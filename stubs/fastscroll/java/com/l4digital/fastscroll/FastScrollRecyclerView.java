// Stands in for the unserved FastScroll library (com.l4digital.fastscroll); written from the app's
// calls in PhonebookListFragment.kt and the phonebook layout, not from the library's source.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView with a {@link FastScroller} at its right edge. */
public class FastScrollRecyclerView extends RecyclerView {

    private final FastScroller fastScroller;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fastScroller = new FastScroller(this);
    }

    public void setHandleColor(int color) {
        fastScroller.setHandleColor(color);
    }

    public void setBubbleColor(int color) {
        fastScroller.setBubbleColor(color);
    }

    public void setFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        fastScroller.setFastScrollStateChangeListener(listener);
    }
}
