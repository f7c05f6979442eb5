/*
 * Tests of the IR brand list. It shows 132 brands unfiltered, filters them through a search field
 * whose filter runs off the main thread, and routes a tapped row by brand. A "fu" search shows
 * that Funai opens More_IR_Remotes_Activity and Fujitsu opens the generic EFS_IR_Main_Activity,
 * each with the name in "brand_name". A "vio" search shows that Viore starts nothing and shows a
 * toast. Quick-pick buttons, the empty state and a relaunch in Spanish are also covered. setUp
 * drops the prefs singleton and resets the interstitial manager before building a new list for
 * each test.
 */
package com.efs.universal.EFSActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;

import com.efs.universal.EFSIRActicities.EFS_IR_Main_Activity;
import com.efs.universal.EFSIRActicities.More_IR_Remotes_Activity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The IR brand list, as the recent tab's IR choice opens it. */
@RunWith(RobolectricTestRunner.class)
public class EFS_IR_tv_List_ActivityTest {
    private EFS_IR_tv_List_Activity list;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Nulling the static instance makes the next getInstance build fresh prefs, so a language
        // stored by an earlier test does not carry over.
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        list = Robolectric.buildActivity(EFS_IR_tv_List_Activity.class).setup().get();
        rows = list.findViewById(R.id.lvProducts);
    }

    /** Types into the search field; the filter runs on its own thread and publishes on the main one. */
    private void search(String text) throws InterruptedException {
        // The count before typing is the baseline; the wait below ends as soon as the filtered
        // count differs from it.
        int before = rows.getAdapter().getItemCount();
        ((EditText) list.findViewById(R.id.etSearch)).setText(text);
        // At most 100 rounds, each with a 20 ms real sleep so the filter thread can run and 20 ms
        // of looper time to publish its result. If a filter yields the same count as before, the
        // loop runs to this bound.
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // lays the rows out
    }

    /** Taps the row at the position, as a user does; the ad gate lets it through. */
    private Intent tapRow(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // relies on the layout time search adds at its end.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is taken off the shadow's queue, or null if the tap started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void searchedBrandsOpenTheirRemotes() throws InterruptedException {
        // Unfiltered, the adapter holds all 132 brands.
        assertEquals(132, rows.getAdapter().getItemCount());
        search("fu");
        assertEquals(2, rows.getAdapter().getItemCount());  // Fujitsu, Funai
        // Row 1, Funai, has a list of remotes and opens that screen with its name in brand_name.
        Intent pages = tapRow(1);
        assertEquals(More_IR_Remotes_Activity.class.getName(), pages.getComponent().getClassName());
        assertEquals("Funai", pages.getStringExtra("brand_name"));

        // Row 0, Fujitsu, goes straight to the generic IR remote.
        Intent generic = tapRow(0);
        assertEquals(EFS_IR_Main_Activity.class.getName(), generic.getComponent().getClassName());
        assertEquals("Fujitsu", generic.getStringExtra("brand_name"));

        search("vio");
        // For Viore no activity starts; a toast says the remote is not ready yet.
        assertNull(tapRow(0));
        assertEquals("Viore Comming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickPickOpensTheGenericRemote() {
        // The intent is read without idling the looper, so the quick pick starts the remote within
        // the click itself.
        list.findViewById(R.id.sony_btn).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EFS_IR_Main_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SONY", intent.getStringExtra("brand_name"));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyState() throws InterruptedException {
        // A search with no match swaps layouts: the empty-state view shows and the list container
        // is hidden.
        search("qqq");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_tv_found_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView_layout).getVisibility());

        // Clearing the field restores all 132 brands and shows the list container again.
        search("");
        assertEquals(132, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.recyclerView_layout).getVisibility());
    }

    /** Opened again after a language is chosen, the list is drawn in that language. */
    @Test
    public void theListIsInTheChosenLanguage() {
        // The code is written through the first activity's prefs; a list built afterwards reads it
        // when it is created.
        AppPrefs.getInstance(list).setSelectedLangCode("es");
        EFS_IR_tv_List_Activity spanish = Robolectric.buildActivity(EFS_IR_tv_List_Activity.class).setup().get();
        assertEquals("Ayuda", ((TextView) spanish.findViewById(R.id.how_to_use_btn)).getText().toString());
    }
}
