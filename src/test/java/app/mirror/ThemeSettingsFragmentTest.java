/*
 * Checks the settings tab of the main screen end to end. setUp builds the main activity, switches
 * to the settings tab and keeps the fragment it shows, and each test then taps rows through that
 * fragment's view. A row tap either opens a dialog, checked through ShadowDialog, or starts an
 * activity, checked through the Intent the tap helper returns. Stored choices are read back
 * through prefs().
 */
package app.mirror;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import com.efs.universal.EFSActivities.EFSLanguageActivity;
import com.efs.universal.EFSActivities.EFSMainActivity;
import com.efs.universal.EFSActivities.ScreenTestSupport;
import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The settings tab of the main screen, as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsFragmentTest {
    private EFSMainActivity main;
    private ThemeSettingsFragment settings;

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
        main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.bar_setting_layout).performClick();
        idle();
        // The cast holds because the settings tab was tapped just before, so currentFragment is
        // the fragment that tab shows.
        settings = (ThemeSettingsFragment) main.currentFragment;
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
    }

    /**
     * Returns the next started Intent, or null when the row only opens a dialog, as the theme and
     * cant-find rows do here.
     */
    private Intent tap(int id) {
        settings.getView().findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void chosenThemeIsStoredShownAndAppliedNowAndAtTheNextStart() {
        // After resetApp no theme is stored, so the label reads the system-default text.
        assertEquals(main.getString(R.string.system_default_txt), settings.binding.txtSelectedTheme.getText().toString());
        tap(R.id.theme_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dark_layout).performClick();
        idle();

        // The dark choice is stored as 2, and the night mode switches at once, not only at the
        // next start.
        assertEquals(2, prefs().getSelectedTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(main.getString(R.string.dark_txt), settings.binding.txtSelectedTheme.getText().toString());
        assertFalse(dialog.isShowing());

        // The Application applies the stored theme when the app starts again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Night mode was put back to follow-system first, so only the stored value can bring it
        // back to YES here.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void rowsSendTheirIntents() {
        Intent share = tap(R.id.share_layout);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Both the share text and the rate row carry this store link, built from the running
        // package name.
        String storeLink = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        assertEquals(storeLink, send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(storeLink, tap(R.id.rateus_layout).getDataString());
        assertEquals(main.getString(R.string.more_apps_url), tap(R.id.moreApps_layout).getDataString());
        assertEquals(main.getString(R.string.privacy_policy_url), tap(R.id.privacy_layout).getDataString());

        Intent language = tap(R.id.language_layout);
        assertEquals(EFSLanguageActivity.class.getName(), language.getComponent().getClassName());
        // The extra defaults to true here, so the check passes only when the language row sets it
        // to false.
        assertFalse(language.getBooleanExtra("isFromSplash", true));
    }

    @Test
    public void cantFindTvRequestNeedsABrandAndLogsIt() {
        tap(R.id.cant_find_tv_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counts the events logged so far, so the empty-brand tap can be shown to log nothing.
        int logged = FirebaseAnalytics.getInstance(main).getLoggedEvents().size();

        dialog.findViewById(R.id.ok).performClick();
        idle();
        // With the brand field empty, OK keeps the dialog open and logs no event.
        assertTrue(dialog.isShowing());
        assertEquals(logged, FirebaseAnalytics.getInstance(main).getLoggedEvents().size());

        ((EditText) dialog.findViewById(R.id.et_remote_brand_id)).setText(" My Brand ");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        List<String> events = FirebaseAnalytics.getInstance(main).getLoggedEvents();
        // The brand " My Brand " is trimmed and its inner space turned into an underscore, giving
        // the event name required_brand_My_Brand.
        assertEquals("required_brand_My_Brand", events.get(events.size() - 1));
        assertFalse(dialog.isShowing());
    }
}
