/*
 * Lets the user pick a TV brand and then opens EFS_IR_Main_Activity with that brand's name.
 * onCreate applies the saved language first, then fills a RecyclerView with a fixed brand list
 * through BrandAdapter, and then wires eight shortcut buttons, a search field and two navigation
 * buttons. Typing in the search field filters the adapter, and the adapter reports back through
 * onEmptyStateChanged whether to show the list or the not-found layout. The shortcut buttons reach
 * the main screen only through onBrandSelected, which lets InterstitialAdManager decide on an ad
 * first. The popular-brands row is hidden while the search field has focus.
 */
package com.efs.universal.EFSActivities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.brands.BrandAdapter;
import app.ir.AppPrefs;

import com.efs.universal.EFSIRActicities.EFS_IR_Main_Activity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import model.BrandItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for the shortcut buttons and as the adapter's empty-state
 * listener; both roles are registered by passing this.
 */
public class EFS_IR_tv_List_Activity extends AppCompatActivity implements View.OnClickListener, BrandAdapter.EmptyStateListener {

    /**
     * These are static, so every instance of this activity shares them and each onCreate
     * overwrites them; HomeActivity keeps separate static fields with the same names.
     */
    public static Animation fadeInAnimation, fadeOutAnimation;
    /**
     * Set from getApplicationContext in onCreate, so it stays null until the first instance of
     * this activity has been created.
     */
    public static Context appContext;
    EditText searchField;
    RecyclerView brandRecyclerView;

    BrandAdapter brandAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Raw list of BrandItem handed to BrandAdapter in setupBrandList; it is filled inside
     * onCreate, so each new activity instance builds it again from scratch.
     */
    private ArrayList brandList = new ArrayList();

    TextView samsungButton, sonyButton, philipsButton,
            toshibaButton, panasonicButton, haierButton,acerButton, hisenseButton;
    private ArrayList extraList = new ArrayList();

    /**
     * Must run before the search listeners are added in onCreate, because it assigns searchField
     * and brandAdapter, which those listeners dereference. It also relies on setLocale having run
     * already, since the resource-backed names below are read in the language of the current
     * configuration.
     */
    private void setupBrandList() {
        searchField = findViewById(R.id.etSearch);
        brandRecyclerView = findViewById(R.id.lvProducts);
        layoutManager = new LinearLayoutManager(this);
        brandRecyclerView.setLayoutManager(layoutManager);

        // Each entry starts with its flag set to false. The first block reads names from string
        // resources, so those names follow the active locale.
        brandList.add(new BrandItem(getResources().getString(R.string.Acer), false));
        brandList.add(new BrandItem(getResources().getString(R.string.Admiral), false));
        brandList.add(new BrandItem(getResources().getString(R.string.aiwa), false));
        brandList.add(new BrandItem(getResources().getString(R.string.akai), false));
        brandList.add(new BrandItem(getResources().getString(R.string.alba), false));
        brandList.add(new BrandItem(getResources().getString(R.string.aoc), false));
        brandList.add(new BrandItem(getResources().getString(R.string.apex), false));
        brandList.add(new BrandItem(getResources().getString(R.string.arcelik), false));
        brandList.add(new BrandItem(getResources().getString(R.string.asus), false));
        brandList.add(new BrandItem(getResources().getString(R.string.atec), false));
        brandList.add(new BrandItem(getResources().getString(R.string.atlanta_dth_stb), false));
        brandList.add(new BrandItem(getResources().getString(R.string.audioSonic), false));
        brandList.add(new BrandItem(getResources().getString(R.string.audioVox), false));
        brandList.add(new BrandItem(getResources().getString(R.string.bauhn), false));
        brandList.add(new BrandItem(getResources().getString(R.string.bbk), false));
        brandList.add(new BrandItem(getResources().getString(R.string.beko), false));
        brandList.add(new BrandItem(getResources().getString(R.string.bgh), false));
        brandList.add(new BrandItem(getResources().getString(R.string.blaupunkt), false));
        brandList.add(new BrandItem(getResources().getString(R.string.broksonic), false));
        brandList.add(new BrandItem(getResources().getString(R.string.bush), false));
        brandList.add(new BrandItem(getResources().getString(R.string.cce), false));
        brandList.add(new BrandItem(getResources().getString(R.string.changhong), false));
        brandList.add(new BrandItem(getResources().getString(R.string.chanllenger_stb), false));
        brandList.add(new BrandItem(getResources().getString(R.string.chanllenger_tv), false));
        brandList.add(new BrandItem(getResources().getString(R.string.colby), false));
        brandList.add(new BrandItem(getResources().getString(R.string.comcast_stb), false));
        brandList.add(new BrandItem(getResources().getString(R.string.condor), false));
        brandList.add(new BrandItem(getResources().getString(R.string.continental), false));
        brandList.add(new BrandItem(getResources().getString(R.string.daewoo), false));
        brandList.add(new BrandItem(getResources().getString(R.string.dell), false));
        brandList.add(new BrandItem(getResources().getString(R.string.denon), false));
        brandList.add(new BrandItem(getResources().getString(R.string.dexp), false));
        // From here on the names are literals, which stay the same in every language and are
        // case-sensitive. The shortcut buttons in onClick use these exact spellings, e.g.
        // "SAMSUNG" rather than "Samsung", and "SAMSUNG 2" is a separate entry.
        brandList.add(new BrandItem("Dick Smith", false));
        brandList.add(new BrandItem("Durabrand", false));
        brandList.add(new BrandItem("Dynex", false));
        brandList.add(new BrandItem("Ecco", false));
        brandList.add(new BrandItem("EchoStar STB", false));
        brandList.add(new BrandItem("Elekta", false));
        brandList.add(new BrandItem("Element", false));
        brandList.add(new BrandItem("ELENBERG", false));
        brandList.add(new BrandItem("Emerson", false));
        brandList.add(new BrandItem("Fujitsu", false));
        brandList.add(new BrandItem("Funai", false));
        brandList.add(new BrandItem("GoldMaster STB", false));
        brandList.add(new BrandItem("GoldStar", false));
        brandList.add(new BrandItem("Grundig", false));
        brandList.add(new BrandItem("Haier", false));
        brandList.add(new BrandItem("HiSense", false));
        brandList.add(new BrandItem("Hitachi", false));
        brandList.add(new BrandItem("Horizon STB", false));
        brandList.add(new BrandItem("Humax", false));
        brandList.add(new BrandItem("Hyundai", false));
        brandList.add(new BrandItem("Ilo", false));
        brandList.add(new BrandItem("Insignia", false));
        brandList.add(new BrandItem("Isymphony", false));
        brandList.add(new BrandItem("Jensen", false));
        brandList.add(new BrandItem("JVC", false));
        brandList.add(new BrandItem("Kendo", false));
        brandList.add(new BrandItem("Kogan", false));
        brandList.add(new BrandItem("Kolin", false));
        brandList.add(new BrandItem("Konka", false));
        brandList.add(new BrandItem("LG", false));
        brandList.add(new BrandItem("Logik", false));
        brandList.add(new BrandItem("Loewe", false));
        brandList.add(new BrandItem("Magnavox", false));
        brandList.add(new BrandItem("Mascom", false));
        brandList.add(new BrandItem("Medion TV", false));
        brandList.add(new BrandItem("Micromax", false));
        brandList.add(new BrandItem("Mitsai", false));
        brandList.add(new BrandItem("Mitsubishi", false));
        brandList.add(new BrandItem("Mystery", false));
        brandList.add(new BrandItem("NEC", false));
        brandList.add(new BrandItem("NEXT STB", false));
        brandList.add(new BrandItem("Nexus", false));
        brandList.add(new BrandItem("NFusion STB", false));
        brandList.add(new BrandItem("Nikai", false));
        brandList.add(new BrandItem("Niko", false));
        brandList.add(new BrandItem("Noblex", false));
        brandList.add(new BrandItem("OKI", false));
        brandList.add(new BrandItem("Olevia", false));
        brandList.add(new BrandItem("Onida", false));
        brandList.add(new BrandItem("Orange STB", false));
        brandList.add(new BrandItem("Orion", false));
        brandList.add(new BrandItem("Palsonic", false));
        brandList.add(new BrandItem("Panasonic", false));
        brandList.add(new BrandItem("Philco", false));
        brandList.add(new BrandItem("PHILIPS", false));
        brandList.add(new BrandItem("Pioneer", false));
        brandList.add(new BrandItem("Polaroid", false));
        brandList.add(new BrandItem("Polytron", false));
        brandList.add(new BrandItem("Prima", false));
        brandList.add(new BrandItem("Promac", false));
        brandList.add(new BrandItem("Proscan", false));
        brandList.add(new BrandItem("RCA", false));
        brandList.add(new BrandItem("Reliance STB", false));
        brandList.add(new BrandItem("Rubin", false));
        brandList.add(new BrandItem("Saba", false));
        brandList.add(new BrandItem("SAMSUNG", false));
        brandList.add(new BrandItem("SAMSUNG 2", false));
        brandList.add(new BrandItem("Sansui", false));
        brandList.add(new BrandItem("Sanyo", false));
        brandList.add(new BrandItem("Scott", false));
        brandList.add(new BrandItem("SEG", false));
        brandList.add(new BrandItem("Seiki", false));
        brandList.add(new BrandItem("SHARP", false));
        brandList.add(new BrandItem("Shivaki", false));
        brandList.add(new BrandItem("Singer", false));
        brandList.add(new BrandItem("Sinotec", false));
        brandList.add(new BrandItem("Skywirth", false));
        brandList.add(new BrandItem("Soniq", false));
        brandList.add(new BrandItem("SONY", false));
        brandList.add(new BrandItem("Supra", false));
        brandList.add(new BrandItem("Sylvania", false));
        brandList.add(new BrandItem("Symphonic", false));
        brandList.add(new BrandItem("TataSKY STB", false));
        brandList.add(new BrandItem("Telstra STB", false));
        brandList.add(new BrandItem("TCL", false));
        brandList.add(new BrandItem("Teac", false));
        brandList.add(new BrandItem("Technika", false));
        brandList.add(new BrandItem("Telefunken", false));
        brandList.add(new BrandItem("Thomson", false));
        brandList.add(new BrandItem("Toshiba", false));
        brandList.add(new BrandItem("Venturer", false));
        brandList.add(new BrandItem("Veon", false));
        brandList.add(new BrandItem("Vestel", false));
        brandList.add(new BrandItem("Videocon STB", false));
        brandList.add(new BrandItem("Viore", false));
        brandList.add(new BrandItem("Vivax", false));
        brandList.add(new BrandItem("Vizio", false));
        brandList.add(new BrandItem("VU", false));
        brandList.add(new BrandItem("UMC", false));
        brandList.add(new BrandItem("Wansa", false));

        // The third argument registers this activity as the EmptyStateListener, which is how
        // onEmptyStateChanged gets called.
        brandAdapter = new BrandAdapter(this, brandList, this);
        brandRecyclerView.setAdapter(brandAdapter);
    }

    /**
     * Needs setContentView to have run first; otherwise every findViewById here returns null and
     * the setOnClickListener calls throw.
     */
    private void setupQuickButtons() {
        samsungButton = findViewById(R.id.samsung_btn);
        sonyButton = findViewById(R.id.sony_btn);
        philipsButton = findViewById(R.id.philips_btn);
        toshibaButton = findViewById(R.id.toshiba_btn);
        panasonicButton = findViewById(R.id.panasonic_btn);
        haierButton = findViewById(R.id.haier_btn);
        acerButton = findViewById(R.id.acer_btn);
        hisenseButton = findViewById(R.id.hisense_btn);

        // All eight buttons share this activity's onClick, which maps each view id to a brand
        // name.
        samsungButton.setOnClickListener(this);
        sonyButton.setOnClickListener(this);
        philipsButton.setOnClickListener(this);
        toshibaButton.setOnClickListener(this);
        panasonicButton.setOnClickListener(this);
        haierButton.setOnClickListener(this);
        acerButton.setOnClickListener(this);
        hisenseButton.setOnClickListener(this);

        // These two buttons use method references instead of onClick, so their ids are not matched
        // in the id chain there.
        findViewById(R.id.how_to_use_btn).setOnClickListener(this::openOnBoarding);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
    }

    /**
     * Opens onboarding on top of this screen without finishing it, with the isFromSplash extra set
     * to false.
     */
    private void openOnBoarding(View view) {
        startActivity(new Intent(this, EFSOnBoardingActivity.class)
                .putExtra("isFromSplash", false));
    }

    /**
     * This is the callback from InterstitialAdManager. When isAdOffered is true, the stored user
     * action counter is reset to 0 before navigating, so counting starts again from zero. The
     * brand string is passed on unchanged under the key brand_name.
     */
    private void openMainScreen(String brand, boolean isAdOffered) {
        if (isAdOffered)
            AppPrefs.getInstance(this).setUserActionCounter(0);

        startActivity(new Intent(this, EFS_IR_Main_Activity.class)
                .putExtra("brand_name", brand));
    }

    /**
     * Builds a Locale from the saved code, writes it into the shared Resources configuration and
     * applies it with updateConfiguration, so later getString calls and inflated layouts use that
     * language. In this class, the final onConfigurationChanged call only reaches the superclass.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * A true isTVFind shows the list and hides the not-found layout, and false does the reverse,
     * so exactly one of the two is visible after each call.
     */
    @Override
    public void onEmptyStateChanged(boolean isTVFind) {
        Log.d("TAG", "isTVFind: " + isTVFind);
        if (isTVFind) {
            findViewById(R.id.no_tv_found_layout).setVisibility(View.GONE);
            findViewById(R.id.recyclerView_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recyclerView_layout).setVisibility(View.GONE);
            findViewById(R.id.no_tv_found_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, the first back press only leaves the field and the popular row returns
        // at once (the focus listener also restores it). A second press finishes the activity.
        if (searchField.hasFocus()) {
            searchField.clearFocus();
            findViewById(R.id.popular_layout).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the eight brand buttons fall through with no action.
        int id = view.getId();
        if (id == R.id.samsung_btn) {
            onBrandSelected("SAMSUNG");
        } else if (id == R.id.sony_btn) {
            onBrandSelected("SONY");
        } else if (id == R.id.philips_btn) {
            onBrandSelected("PHILIPS");
        } else if (id == R.id.toshiba_btn) {
            onBrandSelected("Toshiba");
        } else if (id == R.id.panasonic_btn) {
            onBrandSelected("Panasonic");
        } else if (id == R.id.haier_btn) {
            onBrandSelected("Haier");
        } else if (id == R.id.acer_btn) {
            // Acer is the only shortcut whose list entry comes from a string resource rather than
            // a literal.
            onBrandSelected("Acer");
        } else if (id == R.id.hisense_btn) {
            onBrandSelected("HiSense");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout's texts are in the chosen language.
        setLocale(AppPrefs.getInstance(this).getSelectedLangCode());
        // The layout is inflated only after the locale change, and every findViewById call below
        // depends on it.
        setContentView(R.layout.activity_ir_tv_list);

        // This static field holds the application context, not the activity instance.
        appContext = getApplicationContext();

        // Both animations are loaded with the application context, so the static fields do not
        // hold a reference to this activity.
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);

        // Order matters here: setupBrandList assigns searchField and brandAdapter, which the
        // listeners added below dereference.
        setupBrandList();
        setupQuickButtons();

        // The native ad goes into the native_ad_id frame, which can only be found after
        // setContentView.
        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_ad_id), false);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters using the whole current text, and clearing the field passes
                // an empty string. Android's Filter runs the filtering off the main thread and
                // publishes results afterwards, so the list and the empty state update shortly
                // after the keystroke.
                brandAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hide the popular brands while the search field is being edited
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Works together with onBackPressed: gaining focus hides the popular row, and
                // losing focus brings it back.
                if (hasFocus) {
                    findViewById(R.id.popular_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.popular_layout).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Entry point for every shortcut selection. The ad manager decides whether to offer an
     * interstitial and then calls openMainScreen with that outcome, so navigation waits for the
     * callback.
     */
    private void onBrandSelected(String brandName) {
        InterstitialAdManager.getInstance()
                .showWithActionCounter(this, isAdOffered -> openMainScreen(brandName, isAdOffered));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * A public variant that takes a View, like onBackClicked; both end in onBackPressed, so search
     * focus is cleared before the screen closes.
     */
    public void back_btn_pressed(View v) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
