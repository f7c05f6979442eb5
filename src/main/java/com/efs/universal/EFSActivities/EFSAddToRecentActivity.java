/*
 * Lets the user rename a saved remote, assign it a location tile and save the change. onCreate
 * reads the name and location from the launching intent, keeps copies as the originals and
 * highlights the matching tile. onClick moves the highlight and sets location: 0 for the add tile,
 * 1 to 5 for the rooms. The save button checks the name, compares it with the originals and goes
 * through the interstitial ad manager, whose callback runs finishSave. finishSave starts
 * SaveRemoteTask, which updates the stored record found by the original name. A separate toggle
 * flips the vibration preference.
 */
package com.efs.universal.EFSActivities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;

import app.ads.NativeAdManager;

import app.ir.AppPrefs;

import app.ir.AppUtils;

import roomdata.DatabaseHelper;

import roomdata.DeviceRecord;

public class EFSAddToRecentActivity extends AppCompatActivity implements View.OnClickListener {


    EditText remoteNameInput;
    ImageView backButton;

    ConstraintLayout addLocTile;
    ConstraintLayout drawingRoomTile;
    ConstraintLayout bedRoomTile;
    ConstraintLayout tvLoungeTile;
    ConstraintLayout officeTile;
    ConstraintLayout kitchenTile;

    /**
     * Tile currently highlighted; onClick hands it to updateTileSelection as the tile to clear
     * before replacing it.
     */
    View selectedTile;
    Button saveButton;
    String tvType;
    String brandName;

    /**
     * Name as received from the intent. It is the lookup key for the saved record and, with
     * originalLocation, the baseline for the no-change check.
     */
    String originalBrandName;
    /**
     * Location written by the save task: 0 for the add tile, 1 to 5 for the room tiles.
     */
    int location =0;

    int originalLocation=0;


    ConstraintLayout vibrateLayout;
    TextView vibrationText;
    ImageView vibrateToggle;
    AppPrefs prefs;
    /**
     * Callback for the ad manager; a true flag resets the user action counter to 0. The toast and
     * finish happen right after the task is started, without waiting for it to complete.
     */
    private void finishSave(boolean adWasShown) {
        if (adWasShown) prefs.setUserActionCounter(0);

        new SaveRemoteTask().execute();

        AppUtils.showToast(EFSAddToRecentActivity.this, getResources().getString(R.string.saved_successfully));

        finish();
    }
    /**
     * Clears oldTile's highlight and highlights newTile. Any exception, such as from a null
     * oldTile, is swallowed and stops the highlight change, while callers still update
     * selectedTile.
     */
    public void updateTileSelection(View oldTile, View newTile) {
        try {
            // Reset the old tile (unselect)
            oldTile.setBackground(getResources().getDrawable(R.drawable.location_tile));

            // Select the new tile
            newTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
        }catch (Exception ex){

        }
    }
    // Reset all tiles to the default (unselected) state
    public void resetTiles() {
        // The add tile is left as is; only the five room tiles are cleared.
        drawingRoomTile.setBackground(getResources().getDrawable(R.drawable.location_tile));
        bedRoomTile.setBackground(getResources().getDrawable(R.drawable.location_tile));
        tvLoungeTile.setBackground(getResources().getDrawable(R.drawable.location_tile));
        officeTile.setBackground(getResources().getDrawable(R.drawable.location_tile));
        kitchenTile.setBackground(getResources().getDrawable(R.drawable.location_tile));
    }
    /**
     * Highlights the tile for a stored location and records it as selectedTile without changing
     * location; 0 and any value outside 1 to 5 highlight the drawing room tile.
     */
    public void selectTile(int position) {
        switch (position) {
            case 1:
                drawingRoomTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = drawingRoomTile;
                break;
            case 2:
                bedRoomTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = bedRoomTile;
                break;
            case 3:
                tvLoungeTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = tvLoungeTile;
                break;
            case 4:
                officeTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = officeTile;
                break;
            case 5:
                kitchenTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = kitchenTile;
                break;
            default:
                drawingRoomTile.setBackground(getResources().getDrawable(R.drawable.location_tile_selected));
                selectedTile = drawingRoomTile;
                break;
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Choosing the add tile also puts the original name back in the name field.
        if (id == R.id.add_loc) {
            remoteNameInput.setText(originalBrandName);
            updateTileSelection(selectedTile, addLocTile);
            selectedTile = addLocTile;
            location =0;
        } else if (id == R.id.drawing_room_tile) {
            updateTileSelection(selectedTile, drawingRoomTile);
            selectedTile = drawingRoomTile;
            location =1;
        } else if (id == R.id.bed_room_tile) {
            updateTileSelection(selectedTile, bedRoomTile);
            selectedTile = bedRoomTile;
            location =2;
        } else if (id == R.id.tv_lounge_tile) {
            updateTileSelection(selectedTile, tvLoungeTile);
            selectedTile = tvLoungeTile;
            location =3;
        } else if (id == R.id.office_tile) {
            updateTileSelection(selectedTile, officeTile);
            selectedTile = officeTile;
            location =4;
        } else if (id == R.id.kitchen_tile) {
            updateTileSelection(selectedTile, kitchenTile);
            selectedTile = kitchenTile;
            location =5;
        } else if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.save_tv_remote) {
            // A name that is empty after trimming is rejected, so "   " counts as missing.
            if(TextUtils.isEmpty(remoteNameInput.getText().toString().trim())){
                AppUtils.showToast(EFSAddToRecentActivity.this,getResources().getString(R.string.please_enter_remote_name));
            }else if(originalBrandName.equalsIgnoreCase(remoteNameInput.getText().toString()) && originalLocation==location){
                AppUtils.showToast(EFSAddToRecentActivity.this,getResources().getString(R.string.no_change_detected));
            }else {
                // Saving waits for the ad manager's callback, whose flag is passed on to
                // finishSave.
                InterstitialAdManager.getInstance().showWithActionCounter(this, wereCriteriaMet -> finishSave(wereCriteriaMet));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efsadd_to_recent);
        saveButton = (Button) findViewById(R.id.save_tv_remote);
        prefs = AppPrefs.getInstance(this);

       brandName = getIntent().getStringExtra("brand_name");
        // A missing loc extra defaults to 2, the bed room tile.
        location = getIntent().getIntExtra("loc",2);

        originalBrandName=brandName;
        originalLocation=location;

        NativeAdManager nativeAdManager = new NativeAdManager();
        FrameLayout nativeAdContainer = findViewById(R.id.native_ad_id);
        nativeAdManager.loadNativeAd(this, nativeAdContainer, false);

        if (getIntent() != null && getIntent().getStringExtra("tv_type") != null) {
            tvType = getIntent().getStringExtra("tv_type");
        } else {
            tvType = "IR";
        }

        vibrationText = (TextView) findViewById(R.id.vibration_enable_txt);
        vibrateLayout = (ConstraintLayout) findViewById(R.id.vibrate_layout);
        vibrateToggle = (ImageView) findViewById(R.id.vibrate_toggle);




        addLocTile= (ConstraintLayout) findViewById(R.id.add_loc);
        drawingRoomTile= (ConstraintLayout) findViewById(R.id.drawing_room_tile);
        bedRoomTile= (ConstraintLayout) findViewById(R.id.bed_room_tile);
        tvLoungeTile= (ConstraintLayout) findViewById(R.id.tv_lounge_tile);
        officeTile= (ConstraintLayout) findViewById(R.id.office_tile);
        kitchenTile= (ConstraintLayout) findViewById(R.id.kitchen_tile);
        remoteNameInput= (EditText) findViewById(R.id.etRemoteName);
        remoteNameInput.setText(brandName);
        backButton= (ImageView) findViewById(R.id.back_btn);
        addLocTile.setOnClickListener(this);
        drawingRoomTile.setOnClickListener(this);
        bedRoomTile.setOnClickListener(this);
        tvLoungeTile.setOnClickListener(this);
        officeTile.setOnClickListener(this);
        kitchenTile.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Clearing first and then selecting leaves only the incoming location's tile highlighted
        // among the room tiles.
        resetTiles();
        selectTile(location);

        // The toggle icon and text start from the stored vibration flag; the listener below flips
        // the flag and keeps the icon and text in step.
        if (AppPrefs.getInstance(this).isVibration()) {
            vibrateToggle.setImageResource(R.drawable.toggle_on);
            vibrationText.setText(getResources().getText(R.string.enable_txt));
        } else {
            vibrateToggle.setImageResource(R.drawable.toggle_off);
            vibrationText.setText(getResources().getText(R.string.disable_txt));
        }

        vibrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPrefs.getInstance(EFSAddToRecentActivity.this).isVibration()) {
                    vibrateToggle.setImageResource(R.drawable.toggle_off);
                    AppPrefs.getInstance(EFSAddToRecentActivity.this).setVibration(false);
                    vibrationText.setText(getResources().getText(R.string.disable_txt));
                } else {
                    vibrateToggle.setImageResource(R.drawable.toggle_on);
                    vibrationText.setText(getResources().getText(R.string.enable_txt));
                    AppPrefs.getInstance(EFSAddToRecentActivity.this).setVibration(true);
                }
            }
        });
    }
    /**
     * Writes the edit to the database on a background thread through DatabaseHelper's task DAO.
     */
    class SaveRemoteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread; the name and location are read when the task runs,
            // possibly after finish().
            DeviceRecord deviceRecord = DatabaseHelper.getInstance(EFSAddToRecentActivity.this).getDatabase().taskDao()
                    .findByName(originalBrandName);
            // The record found under the original name gets the edited name and the current
            // location.
            deviceRecord.setDisplayName(remoteNameInput.getText().toString());
            deviceRecord.setLocation(location);
            // deleteAll() runs after the record is built and before it is saved.
            DatabaseHelper.getInstance(EFSAddToRecentActivity.this).
                    getDatabase().taskDao().deleteAll();
            DatabaseHelper.getInstance(EFSAddToRecentActivity.this).
                    getDatabase().taskDao().insert(deviceRecord);
            return null;
        }

        /**
         * Nothing is done on the main thread after saving.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
