/*
 * Drives the voucher and contest modules through a logged-in Host and reads only the card the
 * ViewPager currently shows, never the neighbouring pages it keeps laid out. openModule opens a
 * module from the hamburger menu and waits until the visible card has the expected top title.
 * onCard then finds views on that card by resource name. The voucher test also follows the
 * window's screenBrightness, which must be full on vouchers and back to its earlier value on
 * contests. The contest tests confirm entries in the backend's participant list.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenderio.mia.Models.ObjectModelImageContainer;
import com.zenderio.mia.UI.Activity.FullGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Vouchers and contests: the card pagers of the VOUCHER and CONTEST modules. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * The expiry text is matched with contains, so only this date has to appear; inDays(14) is
     * today plus fourteen days in day.month.year form.
     */
    private static String inDays(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** Opens the module from the menu and waits for its first card to settle. */
    private static void openModule(Host host, String menuItem, String firstTitle) {
        host.click("ivHamburger");
        host.click(menuItem);
        // Both the view and its text are checked, because the pager may not exist yet or may still
        // show an older card; the wait that follows lets the pages settle before callers read
        // other views.
        host.waitUntil(() -> onCard(host, "tvTitleTop") != null
                && ((TextView) onCard(host, "tvTitleTop")).getText().toString().equals(firstTitle));
        host.waitFor(1000);
    }

    /** The shown view with this id on the card the pager shows now. */
    private static View onCard(Host host, String id) {
        ViewPager pager = (ViewPager) host.find("viewpager");
        if (pager == null) return null;
        // The id is resolved from its name at run time, so tests pass plain strings such as
        // "tvExpiration".
        int res = host.activity().getResources().getIdentifier(id, "id", "com.zenderio.mia");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A ViewPager moves its pages by scrolling, so the shown page is the child whose left
            // edge equals scrollX; kept neighbours sit a page width away.
            if (page.getLeft() == pager.getScrollX()) {
                View view = page.findViewById(res);
                // A view that exists but is hidden counts as absent, which lets tests assertNull
                // on a button the card no longer shows.
                return view != null && view.isShown() ? view : null;
            }
        }
        return null;
    }

    @Test
    public void vouchersShowAsCardsWithTheirBarcodeFullScreenAndTheScreenBright() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        // Read before any module opens, so the last step can compare against the window's own
        // starting value.
        float brightness = host.activity().getWindow().getAttributes().screenBrightness;
        openModule(host, "Gutscheine", "10 % im Sportshop");
        assertEquals("Sport Müller", ((TextView) onCard(host, "tvTitleBottom")).getText().toString());
        assertEquals(Color.parseColor("#B26A00"), ((GradientDrawable) onCard(host, "voucherHolder").getBackground()).getColor().getDefaultColor());
        assertTrue(((TextView) onCard(host, "tvExpiration")).getText().toString().contains(inDays(30)));
        assertEquals(2, ((ViewGroup) host.find("dotNavigationHolder").findViewById(R.id.rootHolder)).getChildCount());
        // 1.0f is full brightness, and a delta of 0 demands it exactly.
        assertEquals(1.0f, host.activity().getWindow().getAttributes().screenBrightness, 0f);

        host.tap(onCard(host, "ivBarcode"));
        assertTrue(host.activity() instanceof FullGalleryActivity);
        @SuppressWarnings("unchecked")
        List<ObjectModelImageContainer> shown = (List<ObjectModelImageContainer>) host.activity().getIntent().getSerializableExtra("gallery");
        assertTrue(shown.get(0).getImageUri().contains("DEMO-SPORT-10"));
        host.back();

        openModule(host, "Gewinnspiele", "Wellness-Wochenende");
        // Moving on to contests must put back the brightness read before vouchers opened.
        assertEquals(brightness, host.activity().getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void aContestIsEnteredOnceItsTermsAreAccepted() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openModule(host, "Gewinnspiele", "Wellness-Wochenende");
        assertTrue(((TextView) onCard(host, "tvExpiration")).getText().toString().contains(inDays(14)));

        host.click("terms of participation");
        host.waitUntil(() -> host.shows("Die Gewinner werden per E-Mail verständigt."));
        host.back();

        // The terms box must be ticked before the participate button can be tapped.
        host.tap(onCard(host, "cbTerms"));
        host.tap(onCard(host, "btParticipate"));
        host.waitUntil(() -> host.shows("You have entered the contest. Good luck!"));
        // The entry is checked at the backend, in contest 501's participants, not only through the
        // success dialog.
        assertTrue(Host.backend().state().contestParticipants("501").contains("u1"));
        host.click("OK");
        // After OK the shown card no longer offers the button.
        assertNull(onCard(host, "btParticipate"));
    }

    @Test
    public void participationIsRefusedWithoutTheTermsAndNotOfferedASecondTime() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        openModule(host, "Gewinnspiele", "Wellness-Wochenende");
        // With the terms unticked, tap must refuse the disabled button with an AssertionError
        // whose message starts with "not enabled", instead of clicking it.
        assertTrue(assertThrows(AssertionError.class, () -> host.tap(onCard(host, "btParticipate"))).getMessage().startsWith("not enabled"));

        host.tap(onCard(host, "cbTerms"));
        host.tap(onCard(host, "btParticipate"));
        host.waitUntil(() -> Host.backend().state().contestParticipants("501").contains("u2"));
        host.click("OK");
        // Leaving for vouchers and coming back builds the contest card again, so the missing
        // button and checkbox show that the entry was kept beyond one screen.
        openModule(host, "Gutscheine", "10 % im Sportshop");
        openModule(host, "Gewinnspiele", "Wellness-Wochenende");
        assertNull(onCard(host, "btParticipate"));
        assertNull(onCard(host, "cbTerms"));
    }
}
