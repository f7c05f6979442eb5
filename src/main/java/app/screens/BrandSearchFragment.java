/*
 * Builds a brand-search screen: a short list of popular devices, a brand list that narrows as the
 * user types, and two entry points that open OldMainRemoteActivity once the interstitial ad flow
 * calls back. onCreateView sets things up in a fixed order. First it fills the popular list, then
 * bindViews finds the views and attaches listeners, then setupBrandList creates the filterable
 * adapter that the search watcher uses. While the fragment exists, it observes the shared
 * AppUtils.noResults LiveData and swaps the brand list for a no-results panel on each value.
 * onDestroy detaches that observer.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.brands.FilterableRemoteAdapter;
import app.brands.RecentRemoteAdapter;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandSearchFragment extends Fragment {
    RecyclerView mostUsedDevices;
    RelativeLayout searchedBrandLayout;
    private List deviceNames;
    private List brandNames;
    private RecyclerView productsList;
    private LinearLayout noResultsLayout;
    private Button autoButton;
    private EditText searchEdit;
    private TextView directSearchTitle, directSearchSubtitle,
            popularTitle, brandNameHint;
    /**
     * Assigned only in setupBrandList, which runs after bindViews. The search text watcher calls
     * through this field, so it must be set before the first text change.
     */
    private FilterableRemoteAdapter adapter;
    /**
     * Registered with observeForever, so it is not tied to the view lifecycle. It stays attached
     * until onDestroy removes this same instance.
     */
    private Observer<Boolean> noResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean o) {
            showNoResults((Boolean) o);

        }

    };

    /**
     * Passed unchanged to the popular-devices RecentRemoteAdapter; nothing in this class changes
     * it.
     */
    boolean showIcons = true;

    private void bindViews(View view) {
        productsList = view.findViewById(R.id.lvProducts);
        searchedBrandLayout = view.findViewById(R.id.searched_brand_lo);
        noResultsLayout = view.findViewById(R.id.no_tv_found);
        autoButton = view.findViewById(R.id.auto);
        // The bounce animation starts once, each time the views are bound in onCreateView.
        final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        autoButton.startAnimation(bounce);
        searchEdit = view.findViewById(R.id.etSearch);
        directSearchTitle = view.findViewById(R.id.direct_search_tv);
        directSearchSubtitle = view.findViewById(R.id.direct_search_tv_sub);
        popularTitle = view.findViewById(R.id.papular_tv);
        brandNameHint = view.findViewById(R.id.bname);
        ImageView clearEditText = view.findViewById(R.id.clear_et_icon_id);
        ImageView searchIcon = view.findViewById(R.id.search_icon);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-runs the adapter filter with the full current text, not just
                // the change. For example, typing "so" filters on "s" and then on "so"; deleting
                // both characters filters on "" and hides the clear icon and the results layout.
                adapter.getFilter().filter(s.toString());
                if (s.length() >= 1) {
                    clearEditText.setVisibility(View.VISIBLE);
                    searchedBrandLayout.setVisibility(View.VISIBLE);
                } else {
                    clearEditText.setVisibility(View.GONE);
                    searchedBrandLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.direct_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to AppCompatActivity, so the hosting activity must be one or
                // this throws ClassCastException. The remote activity opens inside the callback,
                // after the ad step reports whether an ad was shown.
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) getContext(), showed -> {
                    // The user action counter goes back to 0 only when an ad was actually shown.
                    // The activity starts in both cases.
                    if (showed) {
                        AppPrefs.getInstance(getContext()).setUserActionCounter(0);
                    }
                    startActivity(new Intent(getContext(), OldMainRemoteActivity.class));
                });

            }

        });
        clearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the text watcher above, so the adapter filter is
                // reset to the empty query as well.
                searchEdit.setText("");
                clearEditText.setVisibility(View.GONE);
                searchedBrandLayout.setVisibility(View.GONE);
            }

        });
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-then-open flow as the direct search layout, but the activity and prefs
                // come from getActivity() instead of getContext().
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) getActivity(), showed -> {
                    if (showed) {
                        AppPrefs.getInstance(getActivity()).setUserActionCounter(0);
                    }
                    startActivity(new Intent(getActivity(), OldMainRemoteActivity.class));
                });
            }

        });

    }

    /**
     * Needs productsList, which bindViews assigns, so onCreateView calls this after bindViews. The
     * entries keep the order and spelling shown and are handed to the adapter as given.
     */
    private void setupBrandList() {
        productsList.setLayoutManager(new LinearLayoutManager(getContext()));
        brandNames = new ArrayList<>();
        brandNames.add("Acer");
        brandNames.add("Admiral");
        brandNames.add("aiwa");
        brandNames.add("akai");
        brandNames.add("alba");
        brandNames.add("aoc");
        brandNames.add("apex");
        brandNames.add("arcelik");
        brandNames.add("asus");
        brandNames.add("atec");
        brandNames.add("atlanta_dth_stb");
        brandNames.add("audioSonic");
        brandNames.add("audioVox");
        brandNames.add("bauhn");
        brandNames.add("bbk");
        brandNames.add("beko");
        brandNames.add("bgh");
        brandNames.add("blaupunkt");
        brandNames.add("broksonic");
        brandNames.add("bush");
        brandNames.add("cce");
        brandNames.add("changhong");
        brandNames.add("chanllenger_stb");
        brandNames.add("chanllenger_tv");
        brandNames.add("colby");
        brandNames.add("comcast_stb");
        brandNames.add("condor");
        brandNames.add("continental");
        brandNames.add("daewoo");
        brandNames.add("dell");
        brandNames.add("denon");
        brandNames.add("dexp");
        brandNames.add("Dick Smith");
        brandNames.add("Durabrand");
        brandNames.add("Dynex");
        brandNames.add("Ecco");
        brandNames.add("EchoStar STB");
        brandNames.add("Elekta");
        brandNames.add("Element");
        brandNames.add("ELENBERG");
        brandNames.add("Emerson");
        brandNames.add("Fujitsu");
        brandNames.add("Funai");
        brandNames.add("GoldMaster STB");
        brandNames.add("GoldStar");
        brandNames.add("Grundig");
        brandNames.add("Haier");
        brandNames.add("HiSense");
        brandNames.add("Hitachi");
        brandNames.add("Horizon STB");
        brandNames.add("Humax");
        brandNames.add("Hyundai");
        brandNames.add("Ilo");
        brandNames.add("Insignia");
        brandNames.add("Isymphony");
        brandNames.add("Jensen");
        brandNames.add("JVC");
        brandNames.add("Kendo");
        brandNames.add("Kogan");
        brandNames.add("Kolin");
        brandNames.add("Konka");
        brandNames.add("LG");
        brandNames.add("Logik");
        brandNames.add("Loewe");
        brandNames.add("Magnavox");
        brandNames.add("Mascom");
        brandNames.add("Medion TV");
        brandNames.add("Micromax");
        brandNames.add("Mitsai");
        brandNames.add("Mitsubishi");
        brandNames.add("Mystery");
        brandNames.add("NEC");
        brandNames.add("NEXT STB");
        brandNames.add("Nexus");
        brandNames.add("NFusion STB");
        brandNames.add("Nikai");
        brandNames.add("Niko");
        brandNames.add("Noblex");
        brandNames.add("OKI");
        brandNames.add("Olevia");
        brandNames.add("Onida");
        brandNames.add("Orange STB");
        brandNames.add("Orient");
        brandNames.add("Orion");
        brandNames.add("Palsonic");
        brandNames.add("Panasonic");
        brandNames.add("Philco");
        brandNames.add("PHILIPS");
        brandNames.add("Pioneer");
        brandNames.add("Polaroid");
        brandNames.add("Polytron");
        brandNames.add("Prima");
        brandNames.add("Promac");
        brandNames.add("Proscan");
        brandNames.add("RCA");
        brandNames.add("Reliance STB");
        brandNames.add("Rubin");
        brandNames.add("Saba");
        brandNames.add("SAMSUNG");
        brandNames.add("SAMSUNG 2");
        brandNames.add("Sansui");
        brandNames.add("Sanyo");
        brandNames.add("Scott");
        brandNames.add("SEG");
        brandNames.add("Seiki");
        brandNames.add("SHARP");
        brandNames.add("Shivaki");
        brandNames.add("Singer");
        brandNames.add("Sinotec");
        brandNames.add("Skywirth");
        brandNames.add("Soniq");
        brandNames.add("SONY");
        brandNames.add("Supra");
        brandNames.add("Sylvania");
        brandNames.add("Symphonic");
        brandNames.add("TataSKY STB");
        brandNames.add("Telstra STB");
        brandNames.add("TCL");
        brandNames.add("Teac");
        brandNames.add("Technika");
        brandNames.add("Telefunken");
        brandNames.add("Thomson");
        brandNames.add("Toshiba");
        brandNames.add("Venturer");
        brandNames.add("Veon");
        brandNames.add("Vestel");
        brandNames.add("Videocon STB");
        brandNames.add("Viore");
        brandNames.add("Vivax");
        brandNames.add("Vizio");
        brandNames.add("VU");
        brandNames.add("UMC");
        brandNames.add("Wansa");
        brandNames.add("Westinghouse");
        brandNames.add("wharfedale");
        brandNames.add("Zenith");


        // The adapter receives the full list. Filtering by the search text is done through its
        // getFilter(), called from the text watcher.
        adapter = new FilterableRemoteAdapter(brandNames, (AppCompatActivity) getActivity());
        productsList.setAdapter(adapter);


    }

    /**
     * Uses mostUsedDevices, which onCreateView looks up just before calling this method.
     */
    private void setupDeviceList() {
        // With a span count of 1 in the vertical direction, the staggered grid lays the items out
        // in a single column.
        mostUsedDevices.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        deviceNames = new ArrayList<>();
        deviceNames.add("Samsung");
        deviceNames.add("Haier");
        deviceNames.add("Sony Bravia");
        deviceNames.add("TCL");
        deviceNames.add("Philips");
        deviceNames.add("Panasonic");
        deviceNames.add("Onida");
        // This local adapter shadows the field of the same name, so the field keeps pointing at
        // the brand list adapter that the search filters.
        RecentRemoteAdapter adapter = new RecentRemoteAdapter(deviceNames, (AppCompatActivity) getActivity(), showIcons);
        mostUsedDevices.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        // Looked up here rather than in bindViews because setupDeviceList, called next, needs it.
        mostUsedDevices = view.findViewById(R.id.most_used_devices_id);
        setupDeviceList();
        bindViews(view);
        setupBrandList();
        // observeForever ignores the fragment lifecycle, so the matching removeObserver in
        // onDestroy is what stops callbacks.
        AppUtils.noResults.observeForever(noResultObserver);
        return view;
    }

    @Override
    public void onDestroy() {
        // Passes the same observer instance that onCreateView gave to AppUtils.noResults.
        AppUtils.noResults.removeObserver(noResultObserver);
        super.onDestroy();
    }


    /**
     * true shows the no-results panel and hides the brand list; false does the reverse. It runs
     * for each value AppUtils.noResults delivers.
     */
    public void showNoResults(boolean result) {
        if (result) {
            noResultsLayout.setVisibility(View.VISIBLE);
            productsList.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            productsList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Reloads the labels and hint from string resources so they follow the new
            // configuration, such as a language change. If the views have not been bound yet, the
            // NullPointerException is caught and printed, and super.onConfigurationChanged is not
            // reached.
            directSearchTitle.setText(R.string.direct_search);
            directSearchSubtitle.setText(R.string.direct_search_sub);
            popularTitle.setText(R.string.popular_brands);
            brandNameHint.setText(R.string.enter_brand_name);
            searchEdit.setHint(R.string.search_tv_brand);
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
