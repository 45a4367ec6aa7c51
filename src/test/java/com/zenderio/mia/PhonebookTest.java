/*
 * Exercises the phonebook through a logged-in Host. It covers the searchable A–Z list, read back
 * as section letters from its fast-scroll adapter, a contact's page and its dial intent, and that
 * page rebuilt from its arguments alone. The cache test counts "BACKEND CALL" log lines. A repeat
 * visit must only ask for the last import date and fetch contacts again only after the backend's
 * import changes that date. The host field lets close end each test's screens.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderio.mia.UI.Fragments.PhonebookFastScrollAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The phonebook: the A–Z list with search, a contact's page, and the cache on the device. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {

    private Host host;

    /** Ends this test's screens while its looper still runs them. */
    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void thePhonebookListsContactsAToZSearchesAndOpensAContact() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Telefonbuch");
        host.waitUntil(() -> host.shows("Anna Berger"));
        host.type("etSearch", "xyz");
        assertTrue(host.shows("No contacts found"));
        // An empty search restores the full list.
        host.type("etSearch", "");
        assertFalse(host.shows("No contacts found"));
        // Eight rows paired by letter: per letter, a header row and one contact row each report
        // that letter.
        assertEquals(List.of("A", "A", "B", "B", "C", "C", "D", "D"), sections());
        host.type("etSearch", "436641234567"); // a whole phone number: the row shows it
        assertTrue(host.shows("+436641234567 - H1"));

        // A department name also matches; only the C header and Clara Maier remain.
        host.type("etSearch", "Vertrieb");
        assertEquals(List.of("C", "C"), sections());
        host.click("Clara Maier");
        assertTrue(host.shows("Dr."));
        assertTrue(host.shows("Vertrieb"));
        assertTrue(host.shows("Wien, 4.02"));
        assertTrue(host.shows("clara.maier@demo.example"));
        host.click("btCall");
        // Robolectric records started activities instead of running them; the call button must
        // start ACTION_DIAL with the number as a tel: URI, spaces kept.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+43 1 555 0303", dial.getData().toString());
    }

    /** A contact's page that the system makes anew (its class, then its arguments) still shows the contact. */
    @Test
    public void aContactsPageMadeAnewShowsTheContact() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Telefonbuch");
        host.waitUntil(() -> host.shows("Clara Maier"));
        host.click("Clara Maier");
        FragmentManager fragments = ((AppCompatActivity) host.activity()).getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.fragment_container);
        // Made through the factory by class name, then given only the old arguments, as the system
        // does, so the contact must come back from the arguments; commitNow applies the swap at
        // once.
        Fragment again = fragments.getFragmentFactory().instantiate(shown.getClass().getClassLoader(), shown.getClass().getName());
        again.setArguments(shown.getArguments());
        fragments.beginTransaction().replace(R.id.fragment_container, again).commitNow();
        host.settle();
        assertTrue(host.shows("Personnel number: 1003"));
    }

    @Test
    public void theCachedPhonebookServesUntilItsImportDateChanges() {
        host = new Host();
        host.logIn("DEMO", "ben5678");
        host.click("ivHamburger");
        host.click("Telefonbuch");
        host.waitUntil(() -> host.shows("Anna Berger"));
        // Baselines after the first load; later steps compare against them rather than against
        // fixed counts.
        long fetched = phonebookRequests(), checked = importDateRequests();
        assertTrue(fetched > 0);

        host.click("ivHamburger");
        host.click("Telefonbuch");
        // The second visit must check the import date; the extra wait after the list shows gives
        // any late contacts fetch time to appear before the counts are compared.
        host.waitUntil(() -> importDateRequests() > checked);
        host.waitUntil(() -> host.shows("Anna Berger"));
        host.waitFor(1000);
        assertEquals(fetched, phonebookRequests());

        // A new import on the backend changes the date the app checks, which must make it fetch
        // the contacts again.
        Host.backend().state().importPhonebook("DEMO");
        host.click("ivHamburger");
        host.click("Telefonbuch");
        host.waitUntil(() -> phonebookRequests() > fetched);
        host.waitUntil(() -> host.shows("Anna Berger"));
    }

    /** The section of each row, in list order (headers and contacts). */
    private List<String> sections() {
        PhonebookFastScrollAdapter adapter = (PhonebookFastScrollAdapter) ((RecyclerView) host.find("rvPhonebook")).getAdapter();
        List<String> out = new ArrayList<>();
        // getSectionText gives the letter for any position, header or contact.
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getSectionText(i));
        return out;
    }

    /** Requests the app logged (the log trees of earlier tests' apps may repeat each line: compare, don't count). */
    private static long phonebookRequests() {
        // "/contacts?" excludes the "/contacts/last-import-date" checks, which importDateRequests
        // counts instead.
        return ShadowLog.getLogsForTag("BACKEND CALL").stream().filter(l -> l.msg.contains("/contacts?")).count();
    }

    private static long importDateRequests() {
        return ShadowLog.getLogsForTag("BACKEND CALL").stream().filter(l -> l.msg.contains("/contacts/last-import-date")).count();
    }
}
