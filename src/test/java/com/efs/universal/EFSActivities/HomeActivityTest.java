/*
 * Tests of the home screen: its drawer menu, the brand-search tab, the recent-remotes tab and the
 * settings tab. start() builds and resumes the activity through a controller, and tearDown
 * destroys that controller before resetting the app's singletons. The drawer slides only as frames
 * are drawn, so its waits draw a frame on each poll before checking. Recent remotes come from one
 * prefs string with "@@@" after each name; deleting a row writes the shortened string back and the
 * list is rebound from it.
 */
package com.efs.universal.EFSActivities;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static com.efs.universal.EFSActivities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.screens.BrandSearchFragment;
import app.screens.RecentRemotesFragment;
import app.screens.SettingsFragment;

/** Home: the drawer, the brand search, the recent list and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set only by start(); every test calls start() first, because tearDown destroys this
     * controller unconditionally.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        // Its observers on AppUtils' events go with it.
        controller.destroy();
        ScreenTestSupport.resetApp();
    }

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
    }

    /** The drawer slides as frames are drawn, as a device's renderer draws them. */
    private boolean drawFrame() {
        // A draw pass into a 1×1 bitmap moves the drawer animation forward without a real surface.
        // The method returns true so it can be chained with && inside a waitFor condition.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    @Test
    public void drawerOpensFromTheMenuAndBackClosesIt() throws Exception {
        start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        tap(R.id.hammer_btn);
        // Because drawFrame comes first, each poll draws a frame and then checks whether the
        // drawer is fully open.
        waitFor(() -> drawFrame() && drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        // isDrawerVisible is false only once the drawer is fully closed, not while it is still
        // sliding shut.
        waitFor(() -> drawFrame() && !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(home.isFinishing());

        tap(R.id.layout_menu_more_apps);
        // Each drawer row starts a view intent whose data is the matching URL string resource.
        assertEquals(home.getString(R.string.more_apps_url), shadowOf(home).getNextStartedActivity().getDataString());
        tap(R.id.layout_menu_privacy_policy);
        assertEquals(home.getString(R.string.privacy_policy_url), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void brandSearchFiltersAndOpensTheTvList() throws Exception {
        start();
        // Brand search is the first tab shown.
        assertTrue(home.currentFragment instanceof BrandSearchFragment);
        EditText search = home.findViewById(R.id.etSearch);
        RecyclerView results = home.findViewById(R.id.lvProducts);

        search.setText("zzz");
        // "zzz" matches no brand, so the no-results view shows and the list is hidden.
        waitFor(() -> home.findViewById(R.id.no_tv_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        search.setText("so");
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        // Only rows with a laid-out view holder are checked, since off-screen positions return
        // null. Each visible name must start with "so", compared case-insensitively.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(i);
            if (row != null)
                assertTrue(((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString().toLowerCase().startsWith("so"));
        }
        // Tapping the first result opens the older Android TV remote screen.
        results.getChildAt(0).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OldMainRemoteActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recentListShowsWhatPrefsHoldAndKeepsItOnDelete() throws Exception {
        // Two names, each followed by the separator; the recent list shows them in this order.
        prefs().setRecentSmartTvRemote("Sony Bravia@@@LG webOS@@@");
        start();
        tap(R.id.home);
        assertTrue(home.currentFragment instanceof RecentRemotesFragment);
        RecyclerView list = home.findViewById(R.id.recent_recycler_view_id);
        // Recent rows are bound asynchronously, so the test waits for both.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Sony Bravia", ((TextView) list.getChildAt(0).findViewById(R.id.recent_item_text_id)).getText().toString());
        assertEquals("LG webOS", ((TextView) list.getChildAt(1).findViewById(R.id.recent_item_text_id)).getText().toString());

        list.getChildAt(0).findViewById(R.id.delete_icon_id).performClick();
        idle();
        // Deleting row 0 rewrites prefs to the remaining entry, trailing separator included: "LG
        // webOS@@@".
        assertEquals("LG webOS@@@", prefs().getRecentSmartTvRemote());
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.delete_icon_id).performClick();
        idle();
        // Deleting the last entry leaves an empty string, and the recent section is then hidden.
        assertEquals("", prefs().getRecentSmartTvRemote());
        waitFor(() -> home.findViewById(R.id.recent_layout_id).getVisibility() == View.GONE);

        // The smart TV card takes home to its connect tab.
        tap(R.id.smart_tv_remotes_layout);
        assertTrue(home.currentFragment instanceof BrandSearchFragment);
        // The search field is looked up in the window, so finding it shows the brand-search view
        // is attached again.
        waitFor(() -> home.findViewById(R.id.etSearch) != null);

        tap(R.id.setting);
        assertTrue(home.currentFragment instanceof SettingsFragment);
        // The settings tab's More Apps row opens the same URL as the drawer entry.
        tap(R.id.setting_moreApps);
        assertEquals(home.getString(R.string.more_apps_url), shadowOf(home).getNextStartedActivity().getDataString());
    }
}
