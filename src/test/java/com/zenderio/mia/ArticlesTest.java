/*
 * Robolectric tests that drive the app through a Host: log in with a company code and a user, tap
 * views named either by id or by shown text, wait for the screen to settle, then assert on views,
 * on AppClass settings and config, or on the counters in Host.backend().state(). Small static
 * helpers wrap the steps the tests repeat: opening a menu entry, opening an article and scrolling
 * to its blocks, reaching the list fragment, a row's badge, or the number in a label. Most tests
 * need MainActivity or ArticleActivity on top when a helper runs, since the helpers cast the
 * current activity or search its views.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenderio.mia.Application.AppClass;
import com.zenderio.mia.Models.ObjectModelGallery;
import com.zenderio.mia.UI.Adapters.ParallaxPageTransformer;
import com.zenderio.mia.Data.Enums;
import com.zenderio.mia.Models.ObjectModelCategory;
import com.zenderio.mia.UI.Activity.ArticleActivity;
import com.zenderio.mia.UI.Activity.FullGalleryActivity;
import com.zenderio.mia.UI.Activity.FullYoutubeActivity;
import com.zenderio.mia.UI.Activity.MainActivity;
import com.zenderio.mia.UI.Elements.ArticleListItemHolder;
import com.zenderio.mia.UI.Elements.InnerGalleryHolder;
import com.zenderio.mia.UI.Elements.MainButtonHolder;
import com.zenderio.mia.UI.Fragments.ArticleListFragment;
import com.zenderio.mia.UI.Fragments.InnerGalleryImageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Map;

/** Article lists, the article screen and its blocks, likes and bookmarks, links. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * The fixed one-second wait lets the screen change settle before the caller checks anything.
     */
    private static void openFromMenu(Host host, String item) {
        host.click("ivHamburger");
        host.click(item);
        host.waitFor(1000);
    }

    /** Opens an article by tapping its row and waits for its content (the like bar) to settle. */
    private static void openArticle(Host host, String title) {
        host.click(title);
        // The activity check alone is not enough, because tvLikes is only found once the article's
        // content is on screen. Both must hold before the extra fixed wait.
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.find("tvLikes") != null);
        host.waitFor(1500);
    }

    /** Opens the article and swipes up once: the header collapses and the article's blocks come on screen. */
    private static void openAndScroll(Host host, String title) {
        openArticle(host, title);
        // One scroll reaches the link, file and gallery blocks. The blocks test scrolls once more
        // to reach the comments.
        host.scroll("scroll", false);
    }

    private static ArticleListFragment list(Host host) {
        // Only valid while MainActivity is on top; on any other activity the cast fails. The
        // fragment in fragment_container is taken to be an ArticleListFragment.
        return (ArticleListFragment) ((MainActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View newBadgeOf(Host host, String title) {
        // Climbs from the title's view through its parents until it reaches the enclosing
        // ArticleListItemHolder, then reads that row's badge. The title must sit inside a row.
        View v = host.find(title);
        while (!(v instanceof ArticleListItemHolder)) v = (View) v.getParent();
        return v.findViewById(R.id.vNewBadge);
    }

    private static int count(Host host, String id) {
        // Drops every non-digit, so a label such as "12 Likes" reads as 12. A label with no digits
        // makes parseInt throw.
        return Integer.parseInt(((TextView) host.find(id)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void homeMixesSurveysAndQuizzesAndAMenuCategoryListsOnlyItsArticles() {
        // The home list must show articles, a quiz and a survey together. Picking the team
        // category must then list only that category's articles, which the test checks by the home
        // article no longer showing.
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.waitUntil(() -> host.shows("Neues Werk eröffnet"));
        assertTrue(host.shows("Sicherheitsquiz"));
        assertTrue(host.shows("Kantinen-Umfrage"));

        openFromMenu(host, "Team & Menschen");
        host.waitUntil(() -> host.shows("Willkommen im Team"));
        assertFalse(host.shows("Neues Werk eröffnet"));
        openArticle(host, "Willkommen im Team");
        assertTrue(host.shows("Willkommen im Team"));
    }

    @Test
    public void anArticleShowsItsBlocksAndOnceReadLosesItsNewBadge() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.waitUntil(() -> host.shows("Neues Werk eröffnet"));
        // The badge is read before the article is opened and again after returning. So the only
        // step between the two reads is opening the article and scrolling to its comments.
        assertEquals(View.VISIBLE, newBadgeOf(host, "Neues Werk eröffnet").getVisibility());

        openAndScroll(host, "Neues Werk eröffnet");
        assertTrue(host.shows("Heute wurde das Werk Nord feierlich eröffnet.")); // paragraph (its web view's page)
        assertTrue(host.shows("Mehr dazu: Willkommen im Team")); // link
        assertTrue(host.shows("Lageplan-Werk-Nord.pdf"));        // file
        assertNotNull(host.find("innerGalleryHolder"));            // gallery
        host.scroll("scroll", false);
        host.waitUntil(() -> host.shows("Gratuliere!"));          // comments
        // Checked once the comments show, the farthest point the test reaches in the article;
        // "101" is that article's id.
        assertTrue(AppClass.config.isArticleRead("101"));

        host.back();
        host.waitUntil(() -> host.activity() instanceof MainActivity);
        // Not equal to VISIBLE, so the badge may be hidden as either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, newBadgeOf(host, "Neues Werk eröffnet").getVisibility());
    }

    @Test
    public void likeAndBookmarkChangeTheCountsAndTheFavouritesListFollows() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // Starts from an empty favourites list, so later counts and rows are compared against a
        // known state.
        openFromMenu(host, "Bookmarks");
        host.waitUntil(() -> host.shows(host.activity().getString(R.string.article_favorites_list_empty_text)));

        openFromMenu(host, "Team & Menschen");
        host.waitUntil(() -> host.shows("Willkommen im Team"));
        // The category list's row count, kept to show later that bookmarking leaves that list
        // unchanged.
        int teamRows = ((RecyclerView) host.find("rvArticleList")).getAdapter().getItemCount();
        openAndScroll(host, "Willkommen im Team");
        int likes = count(host, "tvLikes");
        // The like icon's colour filter before the tap. Once the count has risen it must differ,
        // so the icon shows the new state.
        Object colour = ((ImageView) host.find("ivLike")).getColorFilter();
        host.click("tvLikes");
        // Waits for exactly one more like rather than using a fixed wait, since the label need not
        // change at the moment of the tap.
        host.waitUntil(() -> count(host, "tvLikes") == likes + 1);
        assertNotEquals(colour, ((ImageView) host.find("ivLike")).getColorFilter());

        // Read from the app settings, not from the screen. Bookmarking must raise it by exactly
        // one, and the second tap later must bring it back to this value.
        int favourites = AppClass.Companion.getSettingsData().getFavoriteCount();
        host.click("buttonBookmark");
        host.waitUntil(() -> AppClass.Companion.getSettingsData().getFavoriteCount() == favourites + 1);
        host.back();
        host.waitUntil(() -> host.activity() instanceof MainActivity);
        // Back on the category list, the row count must be unchanged.
        assertEquals(teamRows, ((RecyclerView) host.find("rvArticleList")).getAdapter().getItemCount()); // only the favourites follow
        openFromMenu(host, "Bookmarks");
        host.waitUntil(() -> host.shows("Willkommen im Team"));

        openAndScroll(host, "Willkommen im Team");
        // A second tap on the same button removes the bookmark.
        host.click("buttonBookmark");
        host.waitUntil(() -> AppClass.Companion.getSettingsData().getFavoriteCount() == favourites);
        host.back();
        host.waitUntil(() -> host.activity() instanceof MainActivity);
        // After the removal, the favourites list must drop the article and show its empty text
        // again.
        assertFalse(host.shows("Willkommen im Team"));
        assertTrue(host.shows(host.activity().getString(R.string.article_favorites_list_empty_text)));
    }

    /** An article bookmarked (from a push) while the favourites show their empty state joins their list. */
    @Test
    public void aBookmarkSetWhileTheFavouritesAreEmptyJoinsTheirList() throws Exception {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        openFromMenu(host, "Bookmarks");
        host.waitUntil(() -> host.shows(host.activity().getString(R.string.article_favorites_list_empty_text)));
        // The push opens article 103 on top of the empty favourites screen. Going back must then
        // show it listed there instead of the empty state.
        host.push("post", "103", null);
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.find("tvLikes") != null);
        host.waitFor(1500);
        host.scroll("scroll", false);
        // Tapped after the same fixed wait and scroll that openAndScroll uses, since the article
        // came from the push and not from a row.
        host.click("buttonBookmark");
        host.waitFor(1000);
        host.back();
        host.waitUntil(() -> host.activity() instanceof MainActivity);
        assertTrue(host.shows("Willkommen im Team"));
    }

    /** A gallery page that the system makes anew (its class, then its arguments) still shows its picture, to be enlarged. */
    @Test
    public void aGalleryPageMadeAnewShowsItsPicture() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openAndScroll(host, "Neues Werk eröffnet");
        Fragment page = null;
        for (Fragment article : ((ArticleActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            // Takes the first gallery page among the child fragments of the article screen's
            // fragments. The test assumes at least one exists.
            for (Fragment f : article.getChildFragmentManager().getFragments()) if (f instanceof InnerGalleryImageFragment && page == null) page = f;
        }
        // The copy gets its class from the fragment factory and then only its arguments. Anything
        // the original page held elsewhere is missing, so the picture must come from the arguments
        // alone.
        Fragment again = page.getParentFragmentManager().getFragmentFactory().instantiate(page.getClass().getClassLoader(), page.getClass().getName());
        again.setArguments(page.getArguments());
        // commitNow attaches the copy at once, so its view exists for the checks below.
        page.getParentFragmentManager().beginTransaction().add(again, "again").commitNow();
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.ivImage).getVisibility());
        assertTrue(again.requireView().findViewById(R.id.ivImage).hasOnClickListeners());
    }

    @Test
    public void theGalleryEnlargesImagesAndPlaysItsVideo() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openAndScroll(host, "Neues Werk eröffnet");
        host.click("ivEnlarge");
        host.waitUntil(() -> host.activity() instanceof FullGalleryActivity);
        // The enlarged gallery's pager must hold two pages. Tapping ivIcon1 must then lead back to
        // ArticleActivity.
        assertEquals(2, ((ViewPager) host.find("viewpager")).getAdapter().getCount()); // images only
        host.click("ivIcon1");
        host.waitUntil(() -> host.activity() instanceof ArticleActivity);

        // Two swipes on the inline gallery bring it to the page with the video. Pressing play must
        // put the embed address on screen, and the same address must show in the full-screen
        // player.
        host.scroll("innerGalleryHolder", false);
        host.scroll("innerGalleryHolder", false);
        host.click("Play video");
        assertTrue(host.shows("https://www.youtube.com/embed/aqz-KE-bpKQ"));
        host.click("ivEnlarge");
        host.waitUntil(() -> host.activity() instanceof FullYoutubeActivity);
        assertTrue(host.shows("https://www.youtube.com/embed/aqz-KE-bpKQ"));
    }

    @Test
    public void anArticleMenuMadeWithItsIdKeepsTheId() {
        // The constructor's second argument must come back unchanged from getID.
        assertEquals("c1", new ObjectModelCategory(Enums.ModuleFeaturesType.ARTICLES_MENU, "c1").getID());
    }

    @Test
    public void aFileIsDownloadedAndThenOpenedAsPdf() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openAndScroll(host, "Neues Werk eröffnet");
        host.click("Lageplan-Werk-Nord.pdf");
        DownloadManager dm = (DownloadManager) host.activity().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // The tap on the file must queue exactly one download request.
        assertEquals(1, downloads.getRequestCount());
        long id = -1;
        // The request id is not known in advance, so the first id from 0 to 4 that holds a request
        // is used.
        for (long i = 0; i < 5 && id < 0; i++) if (downloads.getRequest(i) != null) id = i;
        // The download address must end with the file's folder and name.
        assertTrue(shadowOf(downloads.getRequest(id)).getUri().toString().endsWith("/files/f101/Lageplan-Werk-Nord.pdf"));

        // Sending the completion broadcast for that id and then draining the main looper lets the
        // app react. Its next started activity must view the file as a PDF.
        host.activity().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aLinkToAnArticleOpensItAndALinkToAQuizOpensTheQuizModule() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openAndScroll(host, "Neues Werk eröffnet");
        host.click("Mehr dazu: Willkommen im Team");
        // The toolbar title must become the linked article's, so the link opens that article
        // rather than just any article screen.
        host.waitUntil(() -> host.find("toolbar_title") != null && "Willkommen im Team".equals(((TextView) host.find("toolbar_title")).getText().toString()));
        // Two backs: from the linked article to the first one, then to the main list.
        host.back();
        host.back();

        openFromMenu(host, "Gesundheit");
        openAndScroll(host, "Rückenfit am Arbeitsplatz");
        host.click("Testen Sie Ihr Wissen im Sicherheitsquiz");
        // The quiz link must leave the article screen for MainActivity, with the quiz module's
        // start button and the quiz's title showing.
        host.waitUntil(() -> host.activity() instanceof MainActivity && host.shows("Start quiz"));
        assertTrue(host.shows("Sicherheitsquiz"));
    }

    @Test
    public void homePagingStopsAtTheLastPage() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // Waits for the pagination before its total is read.
        host.waitUntil(() -> list(host).getPagination() != null);
        RecyclerView rv = (RecyclerView) host.find("rvArticleList");
        int total = list(host).getPagination().getTotal();
        assertTrue(total > 10);
        // Three very large scrolls, each followed by a wait for more rows. Afterwards the adapter
        // must hold exactly the total, and the pagination must report nothing more to load.
        for (int i = 0; i < 3; i++) {
            rv.scrollBy(0, 100000);
            host.waitFor(2500);
        }
        assertEquals(total, rv.getAdapter().getItemCount());
        assertFalse(list(host).getPagination().shouldLoadMore());
    }

    @Test
    public void mostReadFollowsTheViews() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        Map<String, String> titles = Map.of("101", "Neues Werk eröffnet", "102", "Quartalszahlen Q3", "103", "Willkommen im Team",
                "104", "Rückenfit am Arbeitsplatz", "105", "Sommerfest", "106", "Betriebsversammlung", "107", "Erste-Hilfe-Kurs");
        // Sommerfest becomes the most read
        int most = 0;
        // The highest view count among the seven articles, read from the backend before this test
        // adds any views.
        for (String id : titles.keySet()) most = Math.max(most, Host.backend().state().views(id));
        openFromMenu(host, "Team & Menschen");
        host.waitUntil(() -> host.shows("Sommerfest"));
        // Opens Sommerfest (105) once for every count from its current views up to and including
        // the old maximum. For example, at 3 views against a maximum of 5, it is opened for i = 3,
        // 4 and 5. If each opening counts one view, it ends at 6 and leads.
        for (int i = Host.backend().state().views("105"); i <= most; i++) {
            openArticle(host, "Sommerfest");
            host.back();
            host.waitUntil(() -> host.activity() instanceof MainActivity);
        }
        openFromMenu(host, "Meistgelesen");
        host.waitUntil(() -> list(host).getPagination() != null);
        RecyclerView rv = (RecyclerView) host.find("rvArticleList");
        // The row at position 0 of the most-read list must be Sommerfest's.
        ArticleListItemHolder first = (ArticleListItemHolder) rv.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) first.findViewById(R.id.tvTitleBottom)).getText().toString().contains("Sommerfest"));
    }

    @Test
    public void aPagerPageWithoutTheTextViewStillMovesItsImage() {
        // The page holds only an image with id image and no text view. The image is 100 px wide,
        // and at position 0.5 the transformer must still move it, here by -20 px.
        Activity activity = new Host().activity();
        FrameLayout page = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setId(R.id.image);
        page.addView(image);
        image.layout(0, 0, 100, 100);
        new ParallaxPageTransformer().transformPage(page, 0.5f);
        assertEquals(-20f, image.getTranslationX(), 0.01f);
    }

    @Test
    public void aBigGalleryIsTwiceAsHigh() {
        FragmentActivity activity = (FragmentActivity) new Host().activity();
        InnerGalleryHolder holder = new InnerGalleryHolder(activity, activity.getSupportFragmentManager());
        // The height the layout gives the holder. An otherwise empty gallery marked big must
        // double it.
        int height = holder.findViewById(R.id.innerGalleryHolder).getLayoutParams().height;
        ObjectModelGallery gallery = new ObjectModelGallery(null, null);
        gallery.setBigGallery(true);
        holder.setData(gallery);
        assertEquals(2 * height, holder.findViewById(R.id.innerGalleryHolder).getLayoutParams().height);
    }

    /** Two buttons coloured as the privacy dialog colours its two: each keeps its own fill. */
    @Test
    public void buttonsFromTheSameBackgroundKeepTheirOwnColours() {
        Activity activity = new Host().activity();
        MainButtonHolder agree = new MainButtonHolder(activity), disagree = new MainButtonHolder(activity);
        agree.setBackgroundColor(Color.BLUE);
        disagree.setBackgroundColor(Color.TRANSPARENT);
        // The fill is layer 1 of the ripple background of rootHolder. Only agree is checked, so
        // its blue must survive disagree being coloured transparent after it.
        GradientDrawable fill = (GradientDrawable) ((RippleDrawable) agree.findViewById(R.id.rootHolder).getBackground()).getDrawable(1);
        assertEquals(Color.BLUE, fill.getColor().getDefaultColor());
    }
}
