/*
 * Robolectric tests of the language picker, reached three ways: from the main screen's settings
 * tab, from the splash with an "isFromSplash" extra, and built directly after a code is stored.
 * The pick helper builds the picker from a given intent, waits for the list's rows and clicks one.
 * Each test then presses Back or the set button and reads the stored code and position back
 * through the shared prefs. setUp saves the default locale and tearDown restores it, and both
 * reset the app's singletons, so each test starts from English and fresh prefs.
 */
package com.efs.universal.EFSActivities;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static com.efs.universal.EFSActivities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import app.mirror.ThemeSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class EFSLanguageActivityTest {
    /**
     * Captured in setUp before anything runs and put back in tearDown, so later tests start from
     * the device's locale.
     */
    private Locale deviceLocale;

    @Before
    public void setUp() {
        deviceLocale = Locale.getDefault();
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
        ScreenTestSupport.resetApp();
    }

    /** The language screen as the settings row opens it, with the row at position picked. */
    private EFSLanguageActivity pick(Intent intent, int position) throws Exception {
        EFSLanguageActivity screen = Robolectric.buildActivity(EFSLanguageActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.lang_recyclerView);
        // Rows are bound after setup returns, so the helper waits until more than position
        // children exist; without this getChildAt(position) could return null. For example,
        // position 3 needs at least four laid-out rows.
        waitFor(() -> list.getChildCount() > position);
        // A click only marks the row; the test shows that Back after a click still leaves the
        // stored code unchanged.
        list.getChildAt(position).performClick();
        idle();
        return screen;
    }

    @Test
    public void chosenLanguageIsStoredAndTheMainScreenRelocalised() throws Exception {
        // The controller is kept so that main can later be stopped and restarted in the same test.
        ActivityController<EFSMainActivity> controller = Robolectric.buildActivity(EFSMainActivity.class).setup();
        EFSMainActivity main = controller.get();
        idle();
        main.findViewById(R.id.bar_setting_layout).performClick();
        idle();
        ThemeSettingsFragment settings = (ThemeSettingsFragment) main.currentFragment;
        // With fresh prefs the stored code is "en", so the label starts as English.
        assertEquals("English", settings.binding.txtSelectedLanguage.getText().toString());
        settings.binding.languageLayout.performClick();
        // The settings row starts the picker; the captured intent is reused for both picks, so
        // each one opens the screen exactly as settings does.
        Intent open = shadowOf(main).getNextStartedActivity();

        // Back leaves the stored language as it was.
        EFSLanguageActivity screen = pick(open, 3);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("en", prefs().getSelectedLangCode());

        // Row 1 is stored as code "es" and position 1, so the row index and the saved position
        // match.
        screen = pick(open, 1);
        screen.findViewById(R.id.lang_set_btn_id).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("es", prefs().getSelectedLangCode());
        assertEquals(1, prefs().getSelectedLangPos());

        // Main is taken through stop and restart, as when returning from the picker; the Spanish
        // locale and label are asserted only after this cycle.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Spanish", settings.binding.txtSelectedLanguage.getText().toString());
    }

    @Test
    public void fromTheSplashSavingGoesOnToHome() throws Exception {
        // With the splash extra, row 2 saves "pt" and saving starts HomeActivity as the next
        // screen.
        EFSLanguageActivity screen = pick(new Intent().putExtra("isFromSplash", true), 2);
        screen.findViewById(R.id.lang_set_btn_id).performClick();
        idle();
        assertEquals("pt", prefs().getSelectedLangCode());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen is drawn in the stored language. */
    @Test
    public void theScreenIsInTheStoredLanguage() {
        // The code is stored before the screen is built, so the heading is already in Spanish when
        // it is first drawn.
        prefs().setSelectedLangCode("es");
        EFSLanguageActivity screen = Robolectric.buildActivity(EFSLanguageActivity.class).setup().get();
        assertEquals("Selecciona el idioma", ((TextView) screen.findViewById(R.id.text_1)).getText().toString());
    }
}
