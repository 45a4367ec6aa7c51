/*
 * Covers the profile page, the location picker after login, the push category screen and the
 * company launcher icon, all driven through Host. Results are checked in AppClass's global profile
 * and config, in the test backend's state and push service, or in Robolectric's package manager.
 * profileOfKlin logs into the second company, gets past its icon offer and location step, and
 * opens the profile. Edits are saved by leaving the page with back, so a failure set on the
 * backend before that back surfaces as the try-again dialog. Native graphics mode gives real
 * pixels, so shows can sample the cropped photo's colour.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenderio.mia.Application.AppClass;
import com.zenderio.mia.Application.AppIconChangeService;
import com.zenderio.mia.Data.Enums;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The profile page and its menu, the location prompt, push categories and the company's app icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures with their pixels, as the photo's crop needs
public class ProfileTest {

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The dialog's positive button (Android's id button1). */
    private static void confirm(Host host) {
        host.click("button1");
    }

    /** Logs in to the second company (its icon dialog dismissed) and opens the profile page. */
    private static Host profileOfKlin() {
        Host host = new Host();
        host.logIn("KLIN", "klin0001");
        // "Later" turns down the icon restart offer; btSave then closes the location step that
        // follows login.
        host.click("Later");
        host.click("btSave");
        host.click("ivHamburger");
        host.click("itemProfile");
        return host;
    }

    /** Whether the image view shows a picture of about this colour (in its middle). */
    private static boolean shows(Host host, String id, int color) {
        Drawable drawable = ((ImageView) host.find(id)).getDrawable();
        // A placeholder or any drawable other than a BitmapDrawable counts as not showing the
        // picture.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is sampled; the summed channel differences must stay under 24, so
        // a pixel off by 5, 6 and 7 (18) passes.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // the crop is kept as a JPEG, which shifts colours a little
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    private static void editName(Host host, String first, String last) {
        // The name is edited in two dialogs sharing the editText id: the first takes the first
        // name, the second the last, each confirmed with the positive button.
        host.click("Edit profile");
        host.click("tvName");
        host.type("editText", first);
        confirm(host);
        host.type("editText", last);
        confirm(host);
    }

    @Test
    public void anEditedNameAndPhotoShowOnTheProfilePageAndAreKept() throws Exception {
        Host host = profileOfKlin();
        editName(host, "Karla", "Kleinert");
        host.click("ivImage");
        // Picks the test picture, then finishes the crop step.
        host.choose(Host.picture());
        host.cropDone();
        host.waitUntil(() -> shows(host, "ivImage", Host.PICTURE_COLOR)); // the cropped picture has loaded
        host.back(); // saves
        host.waitUntil(() -> host.find("elementsHolder") != null);
        assertEquals("Karla Kleinert", text(host, "tvName"));
        host.waitUntil(() -> shows(host, "ivImage", Host.PICTURE_COLOR)); // the saved picture loads again

        Host again = new Host(); // the app started anew reads the profile from the server
        again.waitUntil(() -> again.find("ivHamburger") != null);
        // The new start loaded the profile, so the name and photo come from the backend; a photo
        // URI under the backend's /uploads/ shows the picture reached the server.
        assertEquals("Karla Kleinert", AppClass.Companion.getUserProfile().getName());
        String photo = AppClass.Companion.getUserProfile().getImage().getImageUri();
        // The URI doubles as the failure message.
        assertTrue(photo, photo.startsWith(Host.backend().baseUrl() + "/uploads/"));
    }

    @Test
    public void aFailedSaveRollsBackAndOffersToTryAgain() {
        Host host = profileOfKlin();
        String before = AppClass.Companion.getUserProfile().getName();
        editName(host, "Katrin", "Klein");
        // Only the next profile update fails; the name in AppClass must stay the one from before
        // the edit, and the page stays in edit mode.
        Host.backend().state().failNextProfileUpdate = true;
        host.back();
        host.waitUntil(() -> host.shows(host.activity().getString(R.string.alert_error_try_again_message)));
        assertEquals(before, AppClass.Companion.getUserProfile().getName());
        assertNotNull(host.find("tvPhone")); // still editing

        host.click(host.activity().getString(R.string.button_try_again));
        Host.backend().state().failNextPlainly = "/device/api/v1/profile"; // an error page, not the envelope
        host.back();
        // An error page must lead to the same try-again dialog as an error envelope.
        host.waitUntil(() -> host.shows(host.activity().getString(R.string.alert_error_try_again_message)));

        host.click(host.activity().getString(R.string.button_try_again));
        // No failure is set now, so this save goes through and the profile page shows the new
        // name.
        host.back(); // saves again
        host.waitUntil(() -> host.find("elementsHolder") != null);
        assertEquals("Katrin Klein", text(host, "tvName"));
    }

    @Test
    public void loggingOutShowsTheLoginAndEndsTheToken() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // Read before logging out, so the backend can be checked for this very token being
        // revoked, not just forgotten by the app.
        String token = AppClass.config.getToken();
        host.click("ivHamburger");
        host.click("itemProfile");
        host.click("Log out");
        host.click("Log out"); // the dialog's button, not its title of the same text
        host.waitUntil(() -> host.find("btLogin") != null);
        assertFalse(AppClass.config.isLoggedIn());
        assertTrue(Host.backend().state().tokens().stream().anyMatch(t -> t.token().equals(token) && t.revoked()));
    }

    /** The category row's switch. */
    private static SwitchCompat categorySwitch(Host host, String name) {
        // The row is found by its visible label, and its switch is looked up from the label's
        // parent, since the rows share one switch id.
        return ((View) host.find(name).getParent()).findViewById(R.id.switchPushCategory);
    }

    /** A category switched off is kept as its opt-out tag with the push service and shows off when the screen opens again. */
    @Test
    public void aPushCategorySwitchedOffIsKeptAsATag() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Benachrichtigungen");
        host.waitUntil(() -> host.find("Team") != null);
        assertTrue(categorySwitch(host, "Team").isChecked());
        host.tap(categorySwitch(host, "Team"));
        String device = OneSignal.getDeviceState().getUserId();
        // Switching Team off sets the push_team tag for this device at the push service: the tag
        // marks an opt-out.
        host.waitUntil(() -> Host.backend().pushService().tags(device).has("push_team"));

        host.back();
        host.click("ivHamburger");
        host.click("Benachrichtigungen");
        host.waitUntil(() -> host.find("Team") != null);
        // The reopened screen reads the tags back: Team shows off, while Allgemein, never touched,
        // stays on.
        assertFalse(categorySwitch(host, "Team").isChecked());
        assertTrue(categorySwitch(host, "Allgemein").isChecked());
        host.tap(categorySwitch(host, "Team"));
        // Switching it on again removes the tag.
        host.waitUntil(() -> !Host.backend().pushService().tags(device).has("push_team"));
    }

    /** The push categories left for a voucher (a push) and come back to still list the categories. */
    @Test
    public void thePushCategoriesListAgainAfterAPushedVoucher() throws Exception {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("Benachrichtigungen");
        host.waitUntil(() -> host.find("Team") != null);
        // A voucher push with id 401 must open that voucher, whose card shows Sport Müller.
        host.push("voucher", "401", null);
        host.waitUntil(() -> host.shows("Sport Müller"));
        host.back();
        // Back must return to the category screen with its rows listed again.
        host.waitUntil(() -> host.find("Team") != null);
    }

    @Test
    public void aLocationPickedAfterLoginIsSaved() {
        Host host = new Host();
        // Logs in by hand rather than with logIn: company code first, then the password with both
        // consent boxes, which leads to the location step.
        host.waitUntil(() -> host.find("btLogin") != null);
        host.type("etFirstInput", "DEMO");
        host.click("btLogin");
        host.waitUntil(() -> host.find("cbTerms") != null);
        host.type("etFirstInput", "ben5678");
        host.click("cbTerms");
        host.click("cbPrivacy");
        host.click("btLogin");
        host.waitUntil(() -> host.find("btSave") != null);
        host.click("tvLocationPick");
        host.click("Wien");
        host.click("btSave");
        host.waitUntil(() -> host.find("ivHamburger") != null);
        // The picked location is stored on the global profile and shown on the profile page.
        assertEquals("Wien", AppClass.Companion.getUserProfile().getLocation().getName());
        host.click("ivHamburger");
        host.click("itemProfile");
        assertEquals("Wien", text(host, "tvLocation"));
    }

    @Test
    public void aCompanyWithItsOwnIconOffersARestartThatSetsIt() {
        Host host = new Host();
        host.logIn("KLIN", "klin0001");
        assertTrue(host.shows(host.activity().getString(R.string.info_app_icon_change_title)));
        Activity main = host.activity();
        host.click("Restart");
        // Restart ends the main activity, and the icon change service is stopped right away.
        assertTrue(main.isFinishing() || main.isDestroyed());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AppIconChangeService.class.getName(), stopped.getComponent().getClassName());
        // The service switches the launcher aliases as it is destroyed, so the states are checked
        // after destroy.
        Robolectric.buildService(AppIconChangeService.class).create().destroy(); // as Android ends it
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The company's launcher alias must be enabled and the default one disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), Enums.CompanyLauncherData.KlinikumWelsGrieskirchen.getLauncherClassName())));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), Enums.CompanyLauncherData.DEFAULT.getLauncherClassName())));
    }

    /** A profile without a name, as the server may send it, may not comment (chat, comments): the dialog names what is missing. */
    @Test
    public void aProfileWithoutANameCannotComment() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // Clearing both name parts on the shared profile makes it a profile without a name; the
        // expected dialog text is the general message followed directly by the missing-name part.
        AppClass.Companion.getUserProfile().setFirstName(null);
        AppClass.Companion.getUserProfile().setLastName(null);
        host.click("bChat");
        assertTrue(host.shows(host.activity().getString(R.string.alert_commenting_disabled_message) + host.activity().getString(R.string.alert_commenting_disabled_missing_name)));
    }
}
