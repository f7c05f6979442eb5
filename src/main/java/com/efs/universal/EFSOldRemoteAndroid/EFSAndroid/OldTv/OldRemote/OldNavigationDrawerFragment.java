/*
 * Shows the drawer list and decides which entries can be tapped. Taps go through selectItem, which
 * closes the drawer and tells the activity. The activity must implement NavigationDrawerCallbacks
 * and must call setUp before the drawer can open or close. setNavigationMode and
 * setRemoteActionVisible change what the list and the bug report action show. clearBugReportFlag
 * ends the single pending report.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * The older remote's drawer: the three remote modes (usable only while connected), the TV
 * (pairing or the list), the store page, about; and the bug report action while the TV's
 * developer status is on.
 */
public class OldNavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Index of the store page in navigation_drawer_items; the enabled rule below depends on the
     * array keeping this order.
     */
    private static final int STORE_ITEM = 4;

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ListView list;
    private TextView bugReportAction;
    private ArrayAdapter<String> adapter;
    /**
     * Set only through setNavigationMode; until then the remote modes are disabled.
     */
    private boolean connected;
    private boolean adDisabled;
    /**
     * True from the tap until clearBugReportFlag, and while true the action is disabled and
     * further taps do nothing.
     */
    private boolean bugReportRequested;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than at the first tap.
        if (!(context instanceof NavigationDrawerCallbacks)) {
            throw new ClassCastException(context + " must implement NavigationDrawerCallbacks.");
        }
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        // Cleared so a selection after detaching does not reach the old activity.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        list = root.findViewById(R.id.drawer_list);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.navigation_drawer_items)) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // The store entry is enabled unless ads are disabled; 0 to 2 need a connection; 3
                // and anything past 4 are always enabled. For example, with connected false,
                // position 1 is disabled and 3 is enabled.
                return position == STORE_ITEM ? !adDisabled : position > 2 || connected;
            }
        };
        list.setAdapter(adapter);
        // A tap on a disabled entry does not reach this listener, since the adapter reports it
        // disabled.
        list.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        bugReportAction = root.findViewById(R.id.drawer_bug_report);
        bugReportAction.setOnClickListener(v -> {
            // One report at a time; the flag clears when the TV reports it done or failed.
            if (!bugReportRequested && getActivity() instanceof OldMainRemoteActivity) {
                bugReportRequested = true;
                bugReportAction.setEnabled(false);
                ((OldMainRemoteActivity) getActivity()).disconnectClient();
            }
        });
        return root;
    }

    public void setUp(DrawerLayout drawerLayout, ActionBar actionBar, boolean adDisabled) {
        this.drawerLayout = drawerLayout;
        this.adDisabled = adDisabled;
        // Looked up in the activity, so setUp must run after the activity's layout holds the
        // drawer view.
        drawerView = getActivity().findViewById(R.id.navigation_drawer);
    }

    /** Marks the item, closes the drawer and hands the choice to the activity. */
    public void selectItem(int position) {
        // Null before onCreateView; the selection is still passed on.
        if (list != null) {
            list.setItemChecked(position, true);
        }
        setDrawerOpen(false);
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        // False until setUp has run.
        return drawerLayout != null && drawerView != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void setDrawerOpen(boolean open) {
        if (drawerLayout == null || drawerView == null) {
            return;
        }
        if (open) {
            drawerLayout.openDrawer(drawerView);
        } else {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /** The connection state (1 connected): the remote modes are usable only while connected. */
    public void setNavigationMode(int state) {
        // Any state other than 1 counts as disconnected; the list is refreshed so isEnabled is
        // asked again.
        connected = state == 1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the bug report action while the TV's developer status is on. */
    public void setRemoteActionVisible(boolean visible) {
        if (bugReportAction != null) {
            bugReportAction.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void clearBugReportFlag() {
        // Also re-enables the action, so the next tap can start a new report.
        bugReportRequested = false;
        if (bugReportAction != null) {
            bugReportAction.setEnabled(true);
        }
    }
}
