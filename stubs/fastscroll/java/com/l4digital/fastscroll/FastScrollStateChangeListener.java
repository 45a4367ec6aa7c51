// Stands in for the unserved FastScroll library (com.l4digital.fastscroll); written from the app's
// calls in PhonebookListFragment.kt, not from the library's source.
package com.l4digital.fastscroll;

/** Told when the user starts and stops dragging the fast scroller. */
public interface FastScrollStateChangeListener {

    void onFastScrollStart(FastScroller fastScroller);

    void onFastScrollStop(FastScroller fastScroller);
}
