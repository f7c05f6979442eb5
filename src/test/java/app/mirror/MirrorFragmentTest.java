/*
 * Drives the mirror tab of the main screen through real clicks and checks the Intent that each of
 * its four rows starts. App state is reset before and after each run, so every run begins from the
 * same stored state.
 */
package app.mirror;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.efs.universal.EFSActivities.EFSMainActivity;
import com.efs.universal.EFSActivities.EFSOnBoardingActivity;
import com.efs.universal.EFSActivities.ScreenTestSupport;
import com.efs.universal.EFSMirrorSmartRemote.photos.EFSPhotosActivity;
import com.efs.universal.EFSMirrorSmartRemote.videos.EFSVideosActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorFragmentTest {

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
    }

    @Test
    public void mirrorTabOpensPhotosVideosCastSettingsAndHowTo() {
        EFSMainActivity main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        idle();
        // Switching tabs goes through the main looper, so idle() must run before the tab's rows
        // can be found.
        main.findViewById(R.id.bar_mirror_layout).performClick();
        idle();

        main.findViewById(R.id.photos_layout).performClick();
        // getNextStartedActivity removes the Intent it returns, so each assertion sees only the
        // one started by the click just before it.
        assertEquals(EFSPhotosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.videos_layout).performClick();
        assertEquals(EFSVideosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mirror_layout).performClick();
        // The mirror row is matched by its action alone, because it opens the system's cast
        // settings rather than a class of this app.
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.how_to_btn).performClick();
        Intent howTo = shadowOf(main).getNextStartedActivity();
        assertEquals(EFSOnBoardingActivity.class.getName(), howTo.getComponent().getClassName());
        // The extra defaults to false here, so the check passes only when the how-to row sets it
        // explicitly.
        assertTrue(howTo.getBooleanExtra("isFromScreenCast", false));
    }
}
