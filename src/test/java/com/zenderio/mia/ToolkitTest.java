/*
 * These tests exercise the toolkit's RecyclerView pieces on their own, without the app's screens,
 * each using a bare Activity that Robolectric builds as its context. They check which delegate
 * builds a row and the fallback for rows that no delegate claims. They also cover how the endless
 * scroll listener asks for pages, locks while loading and stops after an empty page, and where
 * added rows are reported. The last tests check SimpleRvAdapter with an item that no factory
 * takes, UnderlinedTextView read off the main thread, and animation by a delegate.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderio.mia.Models.ObjectModelContactHeader;
import com.zenderio.mia.Models.ObjectModelSearch;
import com.zenderio.mia.UI.Elements.SearchElementHolder;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.FallbackDelegateItem;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ScrollDirection;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ShowHideScrollProgressListener;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter;
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitRvEndlessScrollListener;
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType;
import com.zenderio.toolkit.kotlin.UI.elements.UnderlinedTextView;
import com.zenderio.toolkit.kotlin.UI.simplerv.SimpleRvAdapter;
import com.zenderio.toolkit.kotlin.GlobalListItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The toolkit's list rules that every list of the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    @Test
    public void eachRowGetsTheDelegateThatClaimsItAndOthersTheFallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The contact header has no delegate registered, so it must fall to the fallback.
        List<ItemViewType> rows = Arrays.asList(new ObjectModelSearch(), new ObjectModelContactHeader("A"));
        ToolkitDelegationAdapter adapter = new ToolkitDelegationAdapter(rows).addDelegate(
                new AbstractAdapterDelegate<>(context -> new SearchElementHolder(context, null), item -> item instanceof ObjectModelSearch, null));
        FrameLayout parent = new FrameLayout(activity);

        int searchType = adapter.getItemViewType(0);
        int headerType = adapter.getItemViewType(1);
        // Each claimed delegate and the fallback get distinct view types, and each type creates
        // its own holder.
        assertNotEquals(searchType, headerType);
        assertTrue(adapter.onCreateViewHolder(parent, searchType).itemView instanceof SearchElementHolder);
        assertTrue(adapter.onCreateViewHolder(parent, headerType).itemView instanceof FallbackDelegateItem);
    }

    private static void layOut(RecyclerView list) {
        // With no window, the list lays out its children only when measured and laid out by hand,
        // here at exactly 400 × 400 px.
        int size = android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 400, 400);
    }

    @Test
    public void theEndlessListAsksForMoreOnceNearItsEndAndStopsWhenNoneCome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<ItemViewType> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) rows.add(new ObjectModelSearch("row " + i, null, null));
        list.setAdapter(new ToolkitDelegationAdapter(rows).addDelegate(
                new AbstractAdapterDelegate<>(context -> new SearchElementHolder(context, null), item -> true, null)));
        layOut(list);

        List<ScrollDirection> asked = new ArrayList<>();
        ShowHideScrollProgressListener progress = new ShowHideScrollProgressListener() {
            @Override public void hideProgress(ScrollDirection orientation) { }
            @Override public void showProgress(ScrollDirection orientation) { }
        };
        ToolkitRvEndlessScrollListener endless = new ToolkitRvEndlessScrollListener(list, progress) {
            // loadData records each direction the listener asks for, so the test can count the
            // requests.
            @Override public void loadData(ScrollDirection direction) { asked.add(direction); }
        };
        endless.onScrolled(list, 0, 10); // at the top: the first page is in, nothing asked
        assertEquals(0, asked.size());

        list.scrollToPosition(19);
        // After scrolling to the last of the 20 rows the list is laid out again, so the listener
        // sees the end as visible.
        layOut(list);
        endless.onScrolled(list, 0, 10);
        endless.onScrolled(list, 0, 10); // still loading: not asked twice
        assertEquals(Arrays.asList(ScrollDirection.DOWN), asked);

        // An empty page is handed in, which tells the listener that no more pages will come.
        endless.addNewData(new ArrayList<ObjectModelContactHeader>(), null, null, ScrollDirection.DOWN, true, 0);
        try {
            Thread.sleep(800); // the listener unlocks 600 ms after a page
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs the unlock that the listener posted to the main looper.
        ShadowLooper.idleMainLooper();
        endless.onScrolled(list, 0, 10); // an empty page: no more pages
        // Still only the one earlier request: after an empty page, scrolling to the end asks for
        // nothing.
        assertEquals(1, asked.size());
    }

    @Test
    public void rowsAddedAtTheEndAreReportedWhereTheyAre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ToolkitDelegationAdapter adapter = new ToolkitDelegationAdapter(Arrays.asList(new ObjectModelSearch(), new ObjectModelSearch()));
        list.setAdapter(adapter);
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { inserted.add(start + "+" + count); }
        });
        adapter.showProgress(ScrollDirection.DOWN);
        // Showing progress inserts a progress row after the two rows, and hiding it removes that
        // row again.
        adapter.hideProgress(ScrollDirection.DOWN);
        ToolkitRvEndlessScrollListener endless = new ToolkitRvEndlessScrollListener(list, adapter) {
            @Override public void loadData(ScrollDirection direction) { }
        };
        // a page into the list that backs the adapter, with no separate adapter list
        endless.addNewData(Arrays.asList(new ObjectModelSearch(), new ObjectModelSearch()), (List) adapter.getItems(), null, ScrollDirection.DOWN, true, 0);
        // Worked: 2+1 is the progress row inserted at position 2 after the two rows, and 2+2 is
        // the two new rows at positions 2 and 3 once that row is gone.
        assertEquals(Arrays.asList("2+1", "2+2"), inserted);
    }

    @Test
    public void aRowNoFactoryTakesGetsARowOfItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SimpleRvAdapter adapter = new SimpleRvAdapter();
        // No factory takes a String, yet the list must still show a row for it.
        adapter.submitList(Arrays.asList("no factory takes this"));
        list.setAdapter(adapter);
        layOut(list);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void aTextWithNoUnderlinedWordReadsAsItIs() throws InterruptedException {
        UnderlinedTextView text = new UnderlinedTextView(Robolectric.buildActivity(Activity.class).setup().get());
        text.setText("Hallo");
        String[] read = new String[1];
        // The text is read on another thread; the thread is a daemon and join waits at most 5 s,
        // so a hang leaves read[0] null and fails the assertion without keeping the test run
        // alive.
        Thread reader = new Thread(() -> read[0] = text.getUnderlinedSpannableString().toString());
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertEquals("Hallo", read[0]);
    }

    @Test
    public void anAnimatedDelegateAnimatesTheRowsItBinds() {
        AbstractAdapterDelegate<ObjectModelSearch, SearchElementHolder, GlobalListItemListener<SearchElementHolder>> delegate =
                new AbstractAdapterDelegate<>(context -> new SearchElementHolder(context, null), item -> true, null);
        delegate.setHasAnimation(true);
        delegate.setAnimationResourceId(android.R.anim.fade_in);
        RecyclerView.ViewHolder holder = delegate.onCreateViewHolder(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()));
        // Binding position 1 of a two-item list with animation on must set an animation on the
        // row's view.
        delegate.onBindViewHolder(Arrays.asList(new ObjectModelSearch(), new ObjectModelSearch()), 1, holder, null);
        assertNotNull(holder.itemView.getAnimation());
    }
}
