/*
 * Shows a smart TV entry and a list of recently used remotes read from AppPrefs. refreshRecent
 * rebuilds the list from one stored string. It runs when the view is created, on resume when prefs
 * flag a new entry, after clear-all, and whenever AppUtils.emptyRecent emits. Tapping the smart TV
 * area runs the interstitial ad flow and then sets AppUtils.consentState to true.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.brands.RecentRemoteAdapter;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentRemotesFragment extends Fragment {
    TextView smartTvTitle, smartTvSubtitle, recentlyUsedText, clearAllText;
    LinearLayout remotesLayout;
    AppPrefs prefs;
    private RecyclerView recentRecycler;
    private RelativeLayout recentLayout;
    /**
     * The emitted Boolean is ignored; any emission rebuilds the recent list. It is registered with
     * observeForever, so it stays attached until onDestroy removes it.
     */
    private Observer<Boolean> recentLoadedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean o) {
            refreshRecent();
        }
    };
    /**
     * Passed unchanged to RecentRemoteAdapter on every refresh; nothing in this class changes it.
     */
    boolean compactMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshRecent, onResume and onClearAll all read prefs, so they rely on this assignment
        // having run first.
        prefs = AppPrefs.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        remotesLayout = view.findViewById(R.id.smart_tv_remotes_layout);
        smartTvTitle = view.findViewById(R.id.smart_tv_text_id);
        smartTvSubtitle = view.findViewById(R.id.smart_tv_text_id_sub);
        recentlyUsedText = view.findViewById(R.id.recently_used_txt_id);
        clearAllText = view.findViewById(R.id.clear_all_txt_id);
        recentRecycler = view.findViewById(R.id.recent_recycler_view_id);
        recentLayout = view.findViewById(R.id.recent_layout_id);
        // Must come after the lookups above, since refreshRecent uses recentRecycler and
        // recentLayout.
        refreshRecent();
        remotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to AppCompatActivity. The action counter resets only when an
                // ad was shown, but consentState is set to true in both cases.
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) getContext(),
                        showed -> {
                            if (showed) {
                                AppPrefs.getInstance(getContext()).
                                        setUserActionCounter(0);
                            }
                            AppUtils.consentState.setValue(true);
                        });

            }

        });
        view.findViewById(R.id.clear_all_btn_id).setOnClickListener(view1 -> onClearAll(view1));
        AppUtils.emptyRecent.observeForever(recentLoadedObserver);
        return view;
    }

    @Override
    public void onDestroy() {
        // Same observer instance that onCreateView gave to AppUtils.emptyRecent.
        AppUtils.emptyRecent.removeObserver(recentLoadedObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed: the list is rebuilt once, then the flag is cleared so later
        // resumes skip the rebuild until prefs set it again.
        if (prefs.isRecentAdded()) {
            refreshRecent();
            prefs.setRecentAdded(false);
        }
    }


    private void onClearAll(View view) {
        // Storing an empty string makes the trimmed check in refreshRecent fail, so the call below
        // hides the recent layout.
        prefs.setRecentSmartTvRemote("");
        AppUtils.showToast(getContext(), getString(R.string.deleted));
        refreshRecent();
    }

    private void refreshRecent() {
        // A new layout manager and adapter are created on every call, replacing the previous ones.
        recentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Trimming first means a stored value of only spaces also counts as empty and hides the
        // section.
        if (!TextUtils.isEmpty(prefs.getRecentSmartTvRemote().trim())) {
            recentLayout.setVisibility(View.VISIBLE);
            // Recent remotes are stored as one string separated by "@@@"
            String[] recenttv = prefs.getRecentSmartTvRemote().split("@@@");
            // String.split drops trailing empty strings, so "LG@@@Sony@@@" gives ["LG", "Sony"]; a
            // leading separator would still give an empty first entry. Copying into an ArrayList
            // yields a resizable list instead of the fixed-size one from Arrays.asList.
            List recentList = new ArrayList<>(Arrays.asList(recenttv));
            RecentRemoteAdapter adapter = new RecentRemoteAdapter(recentList, (AppCompatActivity) getActivity(), compactMode);
            recentRecycler.setAdapter(adapter);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Reloads the labels from string resources for the new configuration. A
            // NullPointerException from views not yet bound is caught and printed, and
            // super.onConfigurationChanged is then skipped.
            smartTvTitle.setText(R.string.smart_tv_remotes);
            smartTvSubtitle.setText(R.string.smart_tv_remotes_sub);
            clearAllText.setText(R.string.clear_all);
            recentlyUsedText.setText(R.string.recently_used);
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
