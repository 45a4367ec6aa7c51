// Stands in for the unserved FastScroll library (com.l4digital.fastscroll); written from the app's
// calls in PhonebookListFragment.kt and PhonebookFastScrollAdapter.kt, not from the library's source.
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin handle drawn at the right edge of a RecyclerView. Dragging it scrolls the list to the
 * matching position and shows that position's section text (from an adapter that is a
 * {@link SectionIndexer}) in a bubble beside the handle.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /** Gives the text shown in the bubble for an adapter position. */
    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private final RecyclerView recyclerView;
    private final float density;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FastScrollStateChangeListener listener;
    private boolean dragging;
    private float dragY;

    /**
     * In this stub the scroller draws itself as an item decoration over the list and takes its
     * touches from the list. In the library, FastScroller is a separate view laid out beside the
     * list.
     */
    FastScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.density = recyclerView.getResources().getDisplayMetrics().density;
        handlePaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    void setHandleColor(int color) {
        handlePaint.setColor(color);
        recyclerView.invalidate();
    }

    void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        recyclerView.invalidate();
    }

    void setFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        this.listener = listener;
    }

    private float handleHeight() {
        return 48 * density;
    }

    /** Top of the handle: under the finger while dragging, else from the scroll offset. */
    private float handleTop() {
        float travel = recyclerView.getHeight() - handleHeight();
        if (dragging) return Math.max(0, Math.min(travel, dragY - handleHeight() / 2));
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) return 0;
        return travel * recyclerView.computeVerticalScrollOffset() / range;
    }

    private boolean canScroll() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter != null && adapter.getItemCount() > 0
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    /** The adapter position matching the handle's place on its track. */
    private int positionAtHandle() {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        float travel = recyclerView.getHeight() - handleHeight();
        float fraction = travel <= 0 ? 0 : handleTop() / travel;
        return Math.max(0, Math.min(count - 1, Math.round(fraction * (count - 1))));
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!canScroll()) return;
        float right = parent.getWidth();
        float top = handleTop();
        canvas.drawRoundRect(new RectF(right - 6 * density, top, right - 2 * density, top + handleHeight()),
                2 * density, 2 * density, handlePaint);
        if (!dragging || !(parent.getAdapter() instanceof SectionIndexer)) return;
        String text = ((SectionIndexer) parent.getAdapter()).getSectionText(positionAtHandle());
        if (text == null || text.isEmpty()) return;
        float size = 56 * density;
        float bubbleTop = Math.max(0, top + handleHeight() / 2 - size);
        RectF bubble = new RectF(right - 16 * density - size, bubbleTop, right - 16 * density, bubbleTop + size);
        canvas.drawRoundRect(bubble, size / 2, size / 2, bubblePaint);
        canvas.drawText(text, bubble.centerX(), bubble.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || !canScroll()) return false;
        // The touch zone is wider than the drawn handle, so the thin scroller is easy to grab.
        if (e.getX() < rv.getWidth() - 24 * density) return false;
        float top = handleTop();
        if (e.getY() < top - 16 * density || e.getY() > top + handleHeight() + 16 * density) return false;
        dragging = true;
        dragY = e.getY();
        ViewParent viewParent = rv.getParent();
        if (viewParent != null) viewParent.requestDisallowInterceptTouchEvent(true);
        if (listener != null) listener.onFastScrollStart(this);
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!dragging) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = e.getY();
                scrollToHandle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) listener.onFastScrollStop(this);
                break;
            default:
                break;
        }
        rv.invalidate();
    }

    private void scrollToHandle() {
        int position = positionAtHandle();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
