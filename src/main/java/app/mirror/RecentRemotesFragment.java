/*
 * Shows a two-column grid of saved remotes read from the database, or an add-remote panel when
 * there are none, plus a bouncing start button that opens a remote-type picker dialog. The list
 * always starts with a placeholder record named "add", which onResume inserts. loadRecentRemotes
 * queries in the background and then, on the main thread, keeps that first entry, replaces the
 * rest with the query result, switches visibility and builds a new adapter. Any change of
 * AppUtils.refreshState runs the same reload through an observer that initViews registers and
 * onDestroyView removes. The dialog's Next button shows an interstitial and then opens one of two
 * activities, depending on the chosen type.
 */
package app.mirror;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.brands.RemoteRoomAdapter;
import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import com.efs.universal.EFSActivities.EFS_IR_tv_List_Activity;
import com.efs.universal.EFSActivities.HomeActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecentRemotesFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Column count passed to the GridLayoutManager in initViews.
     */
    private final int spanCount = 2;  // Number of columns in the grid
    public RemoteRoomAdapter adapter;
    /**
     * Set to this fragment in onCreateView.
     */
    public static RecentRemotesFragment instance;
    public TextView titleView;
    public TextView addRemoteText;
    public TextView addRemoteDescText;
    private LinearLayout addRemoteLayout;
    private LinearLayout startButton;
    /**
     * Blocks repeated taps on the start button; set when a tap is accepted and reset by a handler
     * one second later.
     */
    public boolean clickInProgress = false;
    /**
     * onResume only resets this to false; no other code here acts on its value.
     */
    public static boolean reloadPending = false;
    /**
     * Every change of AppUtils.refreshState reloads the list, whatever the Boolean carries. It is
     * registered with observeForever, so it is not tied to a lifecycle owner and must be removed
     * explicitly.
     */
    private Observer<Boolean> settingsObserver = connectionAllowed -> onSettingsChanged(connectionAllowed);

    AppPrefs preferences;
    /**
     * Backing list shared with the adapter: index 0 holds the "add" placeholder from onResume, and
     * entries from index 1 onward come from the database.
     */
    private List<DeviceRecord> recentRemotes;

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates the layout and wires the views; list content arrives later, from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_remote, container, false);
        instance = this;
        initViews(root);
        return root;
    }

    /**
     * The argument is ignored; every notification triggers a full reload.
     */
    private void onSettingsChanged(Boolean allowed) {
        loadRecentRemotes();
    }
    /**
     * Registers the refresh observer, starts a native ad load into the ad container, animates the
     * start button and sets up the grid. recentRemotes is created empty here. Because
     * observeForever delivers any value already held right away, a load can start before onResume
     * adds the placeholder.
     */
    public void initViews(View root) {
        AppUtils.refreshState.observeForever(this.settingsObserver);
        preferences = AppPrefs.getInstance(getActivity());
         titleView = root.findViewById(R.id.title_name);
         addRemoteText = root.findViewById(R.id.add_remote_txt);
         addRemoteDescText = root.findViewById(R.id.add_remote_disc_txt);

        NativeAdManager adLoader = new NativeAdManager();

        FrameLayout adContainer = root.findViewById(R.id.native_container_id);
        // The cast assumes the host activity is an AppCompatActivity.
        adLoader.loadNativeAd((AppCompatActivity) getActivity(), adContainer, true);

        addRemoteLayout = root.findViewById(R.id.add_remote_iv);
        startButton = root.findViewById(R.id.start_btn);


        //Animating start btn
        Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
            startButton.startAnimation(bounce);


        recyclerView = root.findViewById(R.id.recent_recycler_view_id);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));


        recentRemotes = new ArrayList<>();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that arrive while a previous tap is under one second old, so a burst
                // of taps opens a single dialog.
                if (clickInProgress) {
                    return;
                }
                clickInProgress = true;
                showRemoteTypeDialog();
                // Reset the flag after one second
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickInProgress = false;
                    }
                }, 1000);
            }
        });
        // Applies the saved language when the views are built; onResume applies it again.
        applyLocale(preferences.getSelectedLangCode());
    }


    @Override
    public void onDestroyView() {
        // Pairs with observeForever in initViews; without this the observer would keep reloading
        // into a destroyed view.
        AppUtils.refreshState.removeObserver(this.settingsObserver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadPending) {
            reloadPending = false;
        }
        // Rebuilds the list on every resume. The placeholder (name and type "add", icon 1) goes
        // first, so the size is at least 1 and "more than one" means at least one stored remote.
        // For example, two stored remotes give a size of 3, which shows the grid.
        recentRemotes.clear();
        DeviceRecord deviceRecord = new DeviceRecord();
        deviceRecord.setName("add");
        deviceRecord.setRemoteType("add");
        deviceRecord.setRemoteIcon(1);
        recentRemotes.add(deviceRecord);

        loadRecentRemotes();
        applyLocale(preferences.getSelectedLangCode());

    }
    /**
     * Reads all records off the main thread, then applies them in onPostExecute on the main
     * thread.
     */
    private void loadRecentRemotes() {
        class LoadRecentTask extends AsyncTask<Void, Void, List<DeviceRecord>> {
            @Override
            protected List<DeviceRecord> doInBackground(Void... voids) {
                // getActivity() is evaluated on the worker thread, at the moment the task runs.
                List<DeviceRecord> fromDb = DatabaseHelper.getInstance(getActivity()).getDatabase().taskDao().getAll();
                return fromDb;
            }

            @Override
            protected void onPostExecute(List<DeviceRecord> result) {
                super.onPostExecute(result);
                // Keeps index 0 and drops every later entry before appending, so repeated loads
                // don't duplicate records. Example: [add, A, B] plus result [A, B, C] becomes
                // [add] and then [add, A, B, C]. If the list is still empty, nothing is cleared
                // and the result is appended without a placeholder.
                List<DeviceRecord> list = RecentRemotesFragment.this.recentRemotes;
                if (list.size() > 1) {
                    list.subList(1, list.size()).clear();
                }
                list.addAll(result);
                // The grid shows only when at least one record follows the placeholder; otherwise
                // the add-remote panel shows.
                if (RecentRemotesFragment.this.recentRemotes.size() > 1) {
                    RecentRemotesFragment.this.addRemoteLayout.setVisibility(View.GONE);
                    RecentRemotesFragment.this.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    RecentRemotesFragment.this.addRemoteLayout.setVisibility(View.VISIBLE);
                    RecentRemotesFragment.this.recyclerView.setVisibility(View.GONE);
                }
                // A new adapter is built on each load rather than notifying the old one.
                RecentRemotesFragment.this.adapter = new RemoteRoomAdapter(RecentRemotesFragment.this.getContext(), RecentRemotesFragment.this.recentRemotes);
                RecentRemotesFragment.this.recyclerView.setAdapter(RecentRemotesFragment.this.adapter);
            }
        }

        new LoadRecentTask().execute();
    }

    /**
     * Uses the same size rule as onPostExecute, for use after recentRemotes changes outside a
     * load.
     */
    public void updateRecentVisibility() {
        if (recentRemotes.size() > 1) {
            addRemoteLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            addRemoteLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Locale from the code, writes it into the shared resource configuration and pushes
     * it back with updateConfiguration. It then passes that configuration to this fragment's
     * onConfigurationChanged, which only calls the superclass.
     */
    public void applyLocale(String langCode) {
        Locale local=new Locale(langCode);
        Resources res =getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale=local;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Remote type picked in the dialog: 1 leads to HomeActivity and 2 to EFS_IR_tv_List_Activity.
     * It starts at 1 and is reset to 1 on each Next press.
     */
    int selectedRemoteType = 1;
    /**
     * Builds a full-screen dialog with two selectable cards. A tap on either card restyles both
     * cards and records the choice in selectedRemoteType.
     */
    public void showRemoteTypeDialog() {
        // Inflate the dialog layout
        final Dialog dialog = new Dialog(getContext(), R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back and outside taps leave it open; in this code only Next dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.remote_type_dialog);
        try {
            // Makes the window background transparent; any exception here is ignored.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) { }
        // Stretches the dialog window to match the parent in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

// Find views and layouts
        final LinearLayout smartLayout = dialog.findViewById(R.id.smart_layout);
        final LinearLayout irLayout = dialog.findViewById(R.id.ir_layout);

        final ImageView ivSmart = dialog.findViewById(R.id.iv_smart);
        final TextView smartTxt1 = dialog.findViewById(R.id.smart_txt1);
        final TextView smartTxt2 = dialog.findViewById(R.id.smart_txt2);

        final ImageView ivIR = dialog.findViewById(R.id.iv_ir);
        final TextView irTxt1 = dialog.findViewById(R.id.ir_txt1);
        final TextView irTxt2 = dialog.findViewById(R.id.ir_txt2);

        smartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smart layout selected
                smartLayout.setBackground(getResources().getDrawable(R.drawable.remote_type_selected_bg));
                irLayout.setBackground(getResources().getDrawable(R.drawable.remote_type_unselected_bg));

                ivSmart.setImageDrawable(getResources().getDrawable(R.drawable.smart_selected_icon));
                ivIR.setImageDrawable(getResources().getDrawable(R.drawable.ir_unselected_icon));

                smartTxt1.setTextColor(getResources().getColor(R.color.selected_text_color));
                smartTxt2.setTextColor(getResources().getColor(R.color.selected_text_color));
                irTxt1.setTextColor(getResources().getColor(R.color.unselected_text_color));
                irTxt2.setTextColor(getResources().getColor(R.color.unselected_text_color));

                // Value 1 sends Next to the smart-remote screen.
                selectedRemoteType =1;
            }
        });

        irLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IR layout selected
                smartLayout.setBackground(getResources().getDrawable(R.drawable.remote_type_unselected_bg));
                irLayout.setBackground(getResources().getDrawable(R.drawable.remote_type_selected_bg));

                ivSmart.setImageDrawable(getResources().getDrawable(R.drawable.smart_unselected_icon));
                ivIR.setImageDrawable(getResources().getDrawable(R.drawable.ir_selected_icon));

                irTxt1.setTextColor(getResources().getColor(R.color.selected_text_color));
                irTxt2.setTextColor(getResources().getColor(R.color.selected_text_color));
                smartTxt1.setTextColor(getResources().getColor(R.color.unselected_text_color));
                smartTxt2.setTextColor(getResources().getColor(R.color.unselected_text_color));



                // Value 2 sends Next to the IR list screen.
                selectedRemoteType =2;
            }
        });

        Button nextBtn = dialog.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The interstitial manager calls back with a flag, and the chosen screen opens
                // from that callback. A value other than 1 or 2 opens nothing.
                if (selectedRemoteType == 1) {
                    InterstitialAdManager.getInstance().showInterstitial((AppCompatActivity) RecentRemotesFragment.this.getActivity(), showFlag -> openSmartRemote(showFlag));
                } else if (selectedRemoteType == 2) {
                    InterstitialAdManager.getInstance().showInterstitial((AppCompatActivity) RecentRemotesFragment.this.getActivity(), showFlag -> openIxvaDex(showFlag));
                }
                // Resets the choice so the next dialog starts at type 1, whatever was picked
                // before.
                selectedRemoteType =1;

                // Dismissed at once; the activity launch happens later, inside the ad callback.
                dialog.dismiss();
            }

            // When the callback reports true, the user action counter in preferences is set to 0
            // before the launch.
            private void openSmartRemote(boolean show_flag) {
                if (show_flag) {
                    preferences.setUserActionCounter(0);
                }
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }

            private void openIxvaDex(boolean show_flag) {
                if (show_flag) {
                    preferences.setUserActionCounter(0);
                }
                Intent intent = new Intent(getActivity(), EFS_IR_tv_List_Activity.class);
                startActivity(intent);
            }
        });

// Show the dialog
        if (!getActivity().isDestroyed()) {
            dialog.show();
        }

    }



}
