package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        List<ItemViewType> rows = Arrays.asList(new ObjectModelSearch(), new ObjectModelContactHeader("A"));
        ToolkitDelegationAdapter adapter = new ToolkitDelegationAdapter(rows).addDelegate(
                new AbstractAdapterDelegate<>(context -> new SearchElementHolder(context, null), item -> item instanceof ObjectModelSearch, null));
        FrameLayout parent = new FrameLayout(activity);

        int searchType = adapter.getItemViewType(0);
        int headerType = adapter.getItemViewType(1);
        assertNotEquals(searchType, headerType);
        assertTrue(adapter.onCreateViewHolder(parent, searchType).itemView instanceof SearchElementHolder);
        assertTrue(adapter.onCreateViewHolder(parent, headerType).itemView instanceof FallbackDelegateItem);
    }

    private static void layOut(RecyclerView list) {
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
            @Override public void loadData(ScrollDirection direction) { asked.add(direction); }
        };
        endless.onScrolled(list, 0, 10); // at the top: the first page is in, nothing asked
        assertEquals(0, asked.size());

        list.scrollToPosition(19);
        layOut(list);
        endless.onScrolled(list, 0, 10);
        endless.onScrolled(list, 0, 10); // still loading: not asked twice
        assertEquals(Arrays.asList(ScrollDirection.DOWN), asked);

        endless.addNewData(new ArrayList<ObjectModelContactHeader>(), null, null, ScrollDirection.DOWN, true, 0);
        try {
            Thread.sleep(800); // the listener unlocks 600 ms after a page
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        endless.onScrolled(list, 0, 10); // an empty page: no more pages
        assertEquals(1, asked.size());
    }
}
