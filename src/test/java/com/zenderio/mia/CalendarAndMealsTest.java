/*
 * Robolectric tests of the events calendar (its upcoming and past tabs, and an event's calendar
 * and map actions) and of the meal menu (one tab per day, meals with prices, the empty state,
 * rebuilt pages). Each test keeps its Host in a field so that the @After method can close it.
 * chosen() reads the last chooser the app started, while mealPage and rows find a day page of the
 * menu and count its rows.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderio.mia.Application.AppClass;

import com.zenderio.mia.UI.Activity.ArticleActivity;
import com.zenderio.mia.UI.Fragments.MealMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar of events, and the meal menu. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAndMealsTest {

    private Host host;

    /** Ends this test's screens while its looper still runs them. */
    @After
    public void close() {
        // Null when a test failed before it created its Host.
        if (host != null) host.close();
    }

    @Test
    public void theCalendarShowsUpcomingAndPastEventsAndAnEventOffersTheCalendarAndTheMap() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("itemCalendar");
        host.waitUntil(() -> host.shows("Betriebsversammlung"));
        // Betriebsversammlung must show only under the upcoming tab, and Erste-Hilfe-Kurs only
        // under past.
        assertFalse(host.shows("Erste-Hilfe-Kurs"));
        host.click("header_past");
        host.waitUntil(() -> host.shows("Erste-Hilfe-Kurs"));
        assertFalse(host.shows("Betriebsversammlung"));
        host.click("Erste-Hilfe-Kurs");
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.find("Schulungsraum 1") != null);
        host.waitFor(1500);
        host.scroll("scroll", false);

        host.click("tvDate");
        // Tapping the date opens a chooser around an ACTION_EDIT intent. Its title extra holds a
        // prefix and the event title, separated by " | ".
        Intent event = chosen();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Demo Werke | Erste-Hilfe-Kurs", event.getStringExtra("title"));
        assertEquals("Schulungsraum 1", event.getStringExtra("eventLocation"));
        host.click("Schulungsraum 1");
        Intent map = chosen();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's geo URI must begin with the event's coordinates, to six decimals.
        assertTrue(map.getData().toString().startsWith("geo:48.306900,14.285800"));
    }

    @Test
    public void anEventDatedTodayIsUpcoming() {
        host = new Host();
        host.logIn("DEMO", "ben5678");
        host.click("ivHamburger");
        host.click("Termine");
        host.waitUntil(() -> host.shows("Betriebsversammlung"));
        // Sommerfest must appear among the upcoming events and be absent from the past tab.
        assertTrue(host.shows("Sommerfest"));
        host.click("header_past");
        host.waitUntil(() -> host.shows("Erste-Hilfe-Kurs"));
        assertFalse(host.shows("Sommerfest"));
    }

    /** A tab picked while the first list still loads (a slow server) shows its own events; the first tab keeps its own. */
    @Test
    public void aTabPickedWhileTheEventsLoadShowsItsOwnEvents() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        AppClass.Companion.setFutureCalendar(null); // as for a new app: no events loaded yet
        AppClass.Companion.setPastCalendar(null);
        host.click("ivHamburger");
        synchronized (Host.backend().state()) { // the server answers once this is left
            // Both taps come before the first list's answer, so the past tab is picked while that
            // list still loads. Each tab must still end up with only its own events.
            host.click("Termine");
            host.click("header_past");
        }
        host.waitUntil(() -> host.shows("Erste-Hilfe-Kurs"));
        assertFalse(host.shows("Betriebsversammlung"));
        host.click("header_coming");
        host.waitUntil(() -> host.shows("Betriebsversammlung"));
        assertFalse(host.shows("Erste-Hilfe-Kurs"));
    }

    @Test
    public void theMealMenuShowsATabADayWithTheMealsPricesAndCurrency() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Speiseplan");
        host.waitUntil(() -> host.shows("Spinatstrudel"));
        assertTrue(host.shows("Schnitzel"));
        // Prices are shown with two decimals and a currency code. Gulasch must not show on this
        // tab.
        assertTrue(host.shows("8.40 EUR"));
        assertFalse(host.shows("Gulasch"));
        // The tomorrow tab is found by the app's own string, so the test follows the app's
        // resources.
        host.click(host.activity().getString(R.string.date_tomorrow));
        host.waitUntil(() -> host.shows("Linsencurry"));
        assertTrue(host.shows("5.90 EUR"));
    }

    /** The meal menu left for a voucher (a push) and come back to shows its meals again. */
    @Test
    public void theMealMenuShowsItsMealsAgainAfterAPushedVoucher() throws Exception {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Speiseplan");
        host.waitUntil(() -> host.shows("Spinatstrudel"));
        // The pushed voucher covers the menu. Going back must show the menu's meals again.
        host.push("voucher", "401", null);
        host.waitUntil(() -> host.shows("Sport Müller"));
        host.back();
        host.waitUntil(() -> host.shows("Spinatstrudel"));
    }

    /** A day's page that the system makes anew (its class, then its arguments) still lists its meals. */
    @Test
    public void aMealPageMadeAnewListsItsMeals() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Speiseplan");
        host.waitUntil(() -> host.shows("Spinatstrudel"));
        Fragment page = mealPage(((AppCompatActivity) host.activity()).getSupportFragmentManager());
        // Rebuilt from its class name and then given only its arguments, as in the gallery test.
        // The copy must list as many rows as the page the app made.
        Fragment again = page.getParentFragmentManager().getFragmentFactory().instantiate(page.getClass().getClassLoader(), page.getClass().getName());
        again.setArguments(page.getArguments());
        page.getParentFragmentManager().beginTransaction().add(again, "again").commitNow();
        assertEquals(rows(page), rows(again));
    }

    /**
     * Depth-first search through each fragment's child fragments for the first MealMenuFragment;
     * returns null when there is none.
     */
    private static Fragment mealPage(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            Fragment page = f instanceof MealMenuFragment ? f : mealPage(f.getChildFragmentManager());
            if (page != null) return page;
        }
        return null;
    }

    private static int rows(Fragment page) {
        return ((RecyclerView) page.requireView().findViewById(R.id.rvArticleList)).getAdapter().getItemCount();
    }

    @Test
    public void aCompanyWithNoMealsOnItsMenuShowsTheEmptyState() {
        host = new Host();
        host.logIn("KLIN", "klin0001");
        // For this login, the taps on Later and btSave come before the menu is reached.
        host.click("Later");
        host.click("btSave");
        host.click("ivHamburger");
        host.click("Speiseplan");
        host.waitUntil(() -> host.find("emptyState") != null);
        // With no meals, no "today" tab may show.
        assertFalse(host.shows(host.activity().getString(R.string.date_today)));
    }

    /** The intent the chooser the app opened last offers (the started intents come newest first). */
    private static Intent chosen() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        assertNotNull(last);
        assertEquals(Intent.ACTION_CHOOSER, last.getAction());
        // Returns the intent the chooser wraps, for the caller's checks.
        return last.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
