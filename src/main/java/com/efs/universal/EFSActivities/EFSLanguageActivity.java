/*
 * Language picker that shows a fixed list of nine languages in a RecyclerView. The adapter
 * highlights the stored position from AppPrefs and moves the highlight on tap. The save button
 * stores the selection and then runs the interstitial ad manager. Its callback, finishAndNavigate,
 * closes the screen and first opens HomeActivity when the screen was launched from the splash.
 * setLocale applies the stored language code to this activity's resources in onCreate and again in
 * onResume.
 */
package com.efs.universal.EFSActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;

import app.ads.NativeAdManager;

import app.ir.AppPrefs;

import app.window.DisplayCutoutHelper;

import model.LanguageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EFSLanguageActivity extends AppCompatActivity {
    RecyclerView languageList;
    ImageView saveButton;
    public LanguageAdapter adapter;
    private AppPrefs prefs;
    TextView titleText;
    /**
     * Set from the isFromSplash extra when the intent has extras; decides whether leaving opens
     * HomeActivity.
     */
    boolean fromSplash = false;

    /**
     * Ad callback shared by the save button and back press; a true flag resets the user action
     * counter to 0.
     */
    private void finishAndNavigate(boolean adWasShown) {
        if (adWasShown) prefs.setUserActionCounter(0);

        if (fromSplash) {
            startActivity(new Intent(EFSLanguageActivity.this, HomeActivity.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds a Locale from the code, writes it into the current resource configuration and
     * reapplies it. It then calls onConfigurationChanged, which here only forwards to super.
     */
    public void setLocale(String langCode){
        Locale locale = new Locale(langCode);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
        onConfigurationChanged(configuration);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView too, so the layout's texts are in the stored language.
        setLocale(AppPrefs.getInstance(this).getSelectedLangCode());
        setContentView(R.layout.activity_language_efs);

        // Guarded to API 28 (P) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutHelper.applyCutoutMode(getWindow().getAttributes() , 1);
        }
        prefs = AppPrefs.getInstance(this);
        if(getIntent().getExtras()!=null)
            fromSplash = getIntent().getBooleanExtra("isFromSplash",false);

        NativeAdManager nativeAdManager = new NativeAdManager();
        FrameLayout nativeAdContainer = findViewById(R.id.native_container_id);
        nativeAdManager.loadNativeAd(this, nativeAdContainer, false);

        languageList = findViewById(R.id.lang_recyclerView);
        saveButton = findViewById(R.id.lang_set_btn_id);
        titleText = findViewById(R.id.text_1);



        languageList.setLayoutManager(new LinearLayoutManager(this));

        // List order defines the stored position. Prefs keep both the index and the code, so
        // reordering or inserting entries would make a stored index point at another language.
        List<LanguageItem> languages = new ArrayList<>();
        languages.add(new LanguageItem("English", "en", R.drawable.flag_en_uk));
        languages.add(new LanguageItem("Spanish", "es", R.drawable.flag_spa));
        languages.add(new LanguageItem("Portuguese", "pt", R.drawable.flag_por));
        languages.add(new LanguageItem("Arabic", "ar", R.drawable.flag_arb));
        languages.add(new LanguageItem("Turkish", "tr", R.drawable.flag_tur));
        languages.add(new LanguageItem("Indonesian", "in", R.drawable.flag_indu));
        languages.add(new LanguageItem("Korean", "ko", R.drawable.flag_kor));
        languages.add(new LanguageItem("Vietnamese", "vi", R.drawable.flag_vie));
        languages.add(new LanguageItem("Italian", "it", R.drawable.flag_ita));

        adapter = new LanguageAdapter(languages);
        languageList.setAdapter(adapter);


        // The selection is stored before the ad runs, so it is kept whether or not an ad is shown.
        saveButton.setOnClickListener(v -> {
            adapter.saveSelection();
            InterstitialAdManager.getInstance().showWithActionCounter(EFSLanguageActivity.this, this::finishAndNavigate);
        });

    }

    @Override
    protected void onResume() {
        // Reapplies the stored language each time the screen returns to the front, before
        // super.onResume.
        setLocale(prefs.getSelectedLangCode());
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // Back press leaves through the same ad and navigation path but never calls saveSelection,
        // so a tapped but unsaved language is discarded.
        InterstitialAdManager.getInstance().showWithActionCounter(EFSLanguageActivity.this, this::finishAndNavigate);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NotifyDataSetChanged")
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        List<LanguageItem> items;
        /**
         * Highlighted row: it starts at the stored position and is set by taps, and -1 is treated
         * as no selection.
         */
        int selectedPosition;


        public LanguageAdapter(List<LanguageItem> items) {
            this.items = items;
            selectedPosition = prefs.getSelectedLangPos();
        }

        @Override
        public int getItemCount() {
            // A null list is replaced by an empty one, so the count is 0.
            if (this.items == null){
                this.items = new ArrayList<>();
            }
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            holder.nameText.setText(items.get(position).getName());
            holder.flagImage.setImageResource(items.get(position).getFlagResId());

            // Binding the selected row also passes its position to languageList.scrollToPosition.
            if (position == selectedPosition) {
                holder.itemLayout.setBackground(ContextCompat.getDrawable(EFSLanguageActivity.this, R.drawable.selected_language_item_bg));
                holder.nameText.setTextColor(getResources().getColor(R.color.white));
                if (languageList != null) {
                    languageList.scrollToPosition(selectedPosition);
                }
            } else {
                holder.itemLayout.setBackground(ContextCompat.getDrawable(EFSLanguageActivity.this, R.drawable.language_item_bg));
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color));
            }
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_single_item, parent, false));
        }

        /**
         * Stores the index and the matching language code together; with -1 nothing is written,
         * for example after a tap that reported no adapter position.
         */
        void saveSelection() {
            if (selectedPosition != -1) {
                prefs.setSelectedLangPos(selectedPosition);
                prefs.setSelectedLangCode(items.get(selectedPosition).getCode());
            }
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView flagImage;
            RelativeLayout itemLayout;

            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.lang_name_txt_id);
                flagImage = (ImageView) itemView.findViewById(R.id.flag_img_id);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.main_lang_item_layout);

                // getAdapterPosition can be -1 (NO_POSITION) when the holder is not bound;
                // rebinding every row clears the old highlight and draws the new one.
                itemView.setOnClickListener(view -> {
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                });
            }

        }
    }

}
