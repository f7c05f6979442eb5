/*
 * Drives a network TV remote: it connects to the address passed in the launching intent through
 * RemoteController, runs a PIN pairing dialog when needed, and then turns button clicks, trackpad
 * gestures and app shortcuts into key or URL commands sent on background threads. Connection
 * callbacks hop to a new thread and then back through runOnUiThread before they touch dialogs or
 * preferences. Shared state is the connecting dialog, the PIN dialog and three handler/runnable
 * pairs for timeouts and delayed hiding. The saved device address in AppPrefs decides whether the
 * PIN dialog appears. Tabs and control sections switch which layouts are visible, and switching
 * tabs may first show an interstitial ad.
 */
package com.efs.universal.EFSUpdatedRemoteAndroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import app.ir.AppPrefs;
import app.ir.AppUtils;
import remote.RemoteKeys;
import connection.ConnectionListener;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.EFSUpdatedRemoteAndroid.NewUtil.NewTrackpadView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import java.io.IOException;
import java.net.Socket;
import java.util.Objects;

/**
 * Implements View.OnClickListener so that one onClick dispatches every key button that bindViews
 * registers with this; app shortcut, tab and section buttons use separate method references
 * instead.
 */
public class NewRemoteActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate before selectTab(0), which reads isRemoteTabShowAd from it.
	 */
	AppPrefs prefs;
	/**
	 * Created anew by each showConnectingDialog call; onConnectedOnUi posts the 500 ms hide of the
	 * connecting dialog on it.
	 */
	Handler retryHandler;
	Runnable retryRunnable;
	/**
	 * Recreated on every PIN submission; fires onConnectTimeout after 10 seconds unless
	 * onConnected or onErrorOnUi removes the runnable first.
	 */
	Handler pinTimeoutHandler;
	Runnable pinTimeoutRunnable;
	/**
	 * Created once in onCreate; onConnectedOnUi posts pairTimeoutRunnable on it 5 seconds after a
	 * connection, and onDestroy removes it.
	 */
	Handler pairTimeoutHandler;
	Runnable pairTimeoutRunnable;
	/**
	 * Replaced by each showConnectingDialog call; submitPin dismisses the previous instance before
	 * replacing it, and hideConnectingDialog clears it to null.
	 */
	ProgressDialog connectingDialog;
	/**
	 * Non-null only from showPinDialog until the dialog is cancelled or a connection dismisses it.
	 */
	Dialog pinDialog;
	/**
	 * Every key, PIN and URL command passes through this controller, and the calls in this class
	 * are made from worker threads.
	 */
	RemoteController remoteController;
	private NewTrackpadView trackpad;

	/**
	 * Forwards trackpad gestures to the TV, starting a new thread for each gesture so that the
	 * send does not run on the UI thread.
	 */
	private final NewTrackpadView.TrackpadListener trackpadListener = new NewTrackpadView.TrackpadListener() {
		@Override
		public void onTap() {

			// A tap is sent as a short press of the D-pad center key.
			new Thread(this::sendEnterKey).start();
		}
		@Override
		public void onSwipe(RemoteKeys.KeyCode keyCode) {

			// The swipe's key code comes from the trackpad view and is sent unchanged as a short
			// press.
			new Thread(() -> sendTrackpadKey(keyCode)).start();
		}
		@Override
		public void onRelease() {
		}
		private void sendTrackpadKey(RemoteKeys.KeyCode keyCode){
			remoteController.sendKey(keyCode, RemoteKeys.PressType.SHORT);
		}
		private void sendEnterKey(){
			remoteController.sendKey(RemoteKeys.KeyCode.KEYCODE_DPAD_CENTER,
					RemoteKeys.PressType.SHORT);
		}

	};
	/**
	 * The number pad, D-pad and touch layouts are shown one at a time by selectSection.
	 */
	private ConstraintLayout numbersLayout;
	private ConstraintLayout dpadLayout;
	private ConstraintLayout touchLayout;
	/**
	 * The section icons are tinted by selectSection to show which section is active.
	 */
	ImageView numButton;
	ImageView dpadButton;
	ImageView trackButton;
	ImageView muteButton;
	TextView remoteTab;
	TextView touchpadTab;
	TextView appsTab;
	ConstraintLayout remoteTabView;
	ConstraintLayout touchpadTabView;
	ConstraintLayout appsTabView;
	ImageView appSettingButton;
	ImageView mirrorButton;
	/**
	 * Replaced in onCreate by the "tv_name" extra, which getStringExtra returns as null when
	 * absent; it is the lookup key in RemoteInfoTask and the brand name passed to the settings
	 * screen.
	 */
	String tvName = "";
	/**
	 * Written by RemoteInfoTask on its worker thread and read when the settings button opens the
	 * next screen; stays 0 when the TV has no stored record.
	 */
	int location = 0;
	boolean connected = false;
	/**
	 * Static, so it outlives any one activity instance; closeSocket closes it and clears the
	 * reference.
	 */
	public static Socket remoteSocket;

	/**
	 * The open* methods run on worker threads started by the click handlers, and each asks the
	 * controller to open one fixed web address on the TV.
	 */
	private void openPrimeVideo() {
		remoteController.openUrl("https://www.primevideo.com/");
	}

	private void openSpotify() {
		remoteController.openUrl("https://open.spotify.com/");
	}

	private void openDisney() {
		remoteController.openUrl("https://ondisneyplus.disney.com/");
	}

	private void openGoogle() {
		remoteController.openUrl("https://www.google.com/");
	}

	private void openPlex() {
		remoteController.openUrl("https://www.plex.tv/");
	}

	private void openDiscovery() {
		remoteController.openUrl("https://www.discovery.com/");
	}

	private void openTed() {
		remoteController.openUrl("https://www.ted.com/");
	}

	/**
	 * Every app shortcut handler first checks connectivity through AppUtils.isConnected; when that
	 * fails, onBackPressed closes the socket and finishes instead of sending.
	 */
	private void onPrimeClick(View v) {
		if (!AppUtils.isConnected(this)) {
			onBackPressed();
			return;
		}
		new Thread(this::openPrimeVideo).start();
	}

	private void onDisneyClick(View v) {
		if (!AppUtils.isConnected(this)) {
			onBackPressed();
			return;
		}
		new Thread(this::openDisney).start();
	}

	private void onSpotifyClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openSpotify).start();
	}

	private void onGoogleClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openGoogle).start();
	}

	private void onPlexClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openPlex).start();
	}

	private void onDiscoveryClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openDiscovery).start();
	}

	private void onTedClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openTed).start();
	}

	/**
	 * Static so that it can run as a method reference on a plain thread from onBackPressed. If
	 * close throws, the exception is only printed and the reference is not cleared, because the
	 * null assignment comes after close.
	 */
	private static void closeSocket() {
		try {
			if (remoteSocket != null) {
				remoteSocket.close();
				remoteSocket = null;
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Target of pairTimeoutRunnable, run 5 seconds after a connection; it does nothing once the
	 * activity is finishing and otherwise hands off to AppUtils.afterConnected.
	 */
	private void dismissConnectingDialog() {
		if (isFinishing()) return;
		AppUtils.afterConnected(this);
	}

	/**
	 * onDestroy does not remove pinTimeoutRunnable, so this guard keeps a late timeout from
	 * showing a toast on, or finishing, a destroyed activity.
	 */
	private void onConnectTimeout() {
		if (isDestroyed()) {
			return;
		}
		AppUtils.showToast(NewRemoteActivity.this, getResources().getString(R.string.opps_something_went_wrong));
		if (connectingDialog != null && connectingDialog.isShowing()) {
			connectingDialog.dismiss();
		}
		finish();
	}

	/**
	 * Steps run in this order: reset the ad counter if an ad was shown, send the PIN on a worker
	 * thread, cancel any earlier PIN timeout, replace the connecting dialog, then start a fresh
	 * 10-second timeout. For example, a submit at 0 s and a second at 4 s remove the first timer,
	 * so only one timeout remains and it fires at 14 s unless a connection arrives first.
	 */
	private void submitPin(EditText pinxt, boolean adWasShown) {
		if (adWasShown) {
			AppPrefs.getInstance(NewRemoteActivity.this).setUserActionCounter(0);
		}
		new Thread(() -> NewRemoteActivity.this.sendPin(pinxt)).start();
		if (pinTimeoutHandler != null) {
			pinTimeoutHandler.removeCallbacks(pinTimeoutRunnable);
		}
		if (connectingDialog != null && connectingDialog.isShowing()) {
			connectingDialog.dismiss();
		}
		showConnectingDialog();
		// The no-argument Handler binds to the current thread's looper, which here is the UI
		// thread because this runs from a click callback.
		pinTimeoutHandler = new Handler();
		pinTimeoutRunnable = () -> onConnectTimeout();
		pinTimeoutHandler.postDelayed(pinTimeoutRunnable, 10000);
	}

	/**
	 * Only the character count is checked: "12345" gets the toast, and any six characters pass.
	 * The PIN is submitted from the ad manager's callback, so it is sent after any interstitial
	 * finishes.
	 */
	private void onPinOkClick(EditText pinxt, View view) {
		if (pinxt.getText().length() != 6) {
			Toast.makeText(NewRemoteActivity.this, getResources().getString(R.string.enter_correct_pin), Toast.LENGTH_SHORT).show();
		} else {
			InterstitialAdManager.getInstance().showWithActionCounter(
					NewRemoteActivity.this,
					adShown -> submitPin(pinxt, adShown));
		}
	}

	/**
	 * Cancelling pairing also leaves the screen, because onBackPressed closes the socket and
	 * finishes.
	 */
	private void onPinCancelClick(View view) {
		pinDialog.dismiss();
		pinDialog = null;
		onBackPressed();
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout. numButton,
	 * dpadButton and trackButton are bound here but get their section listeners later in onCreate.
	 */
	private void bindViews() {
		numbersLayout = findViewById(R.id.numbers_layout);
		dpadLayout = findViewById(R.id.dpad_lo);
		touchLayout = findViewById(R.id.touch_layout);
		numButton = findViewById(R.id.num_btn);
		dpadButton = findViewById(R.id.dpad_btn);
		trackButton = findViewById(R.id.track_btn);
		muteButton = findViewById(R.id.mute_btn);
		findViewById(R.id.remote_back_btn).setOnClickListener(this);
		findViewById(R.id.touch_remote_back_btn).setOnClickListener(this);
		findViewById(R.id.power_btn).setOnClickListener(this);
		findViewById(R.id.unmute_btn).setOnClickListener(this);
		findViewById(R.id.number_btn).setOnClickListener(this);
		findViewById(R.id.more_options_btn).setOnClickListener(this);
		findViewById(R.id.keyboard_btn).setOnClickListener(this);
		muteButton.setOnClickListener(this);
		findViewById(R.id.ch_down_btn).setOnClickListener(this);
		findViewById(R.id.ch_up_btn).setOnClickListener(this);
		findViewById(R.id.pad_up).setOnClickListener(this);
		findViewById(R.id.pad_down).setOnClickListener(this);
		findViewById(R.id.pad_left).setOnClickListener(this);
		findViewById(R.id.pad_right).setOnClickListener(this);
		findViewById(R.id.vol_down_btn).setOnClickListener(this);
		findViewById(R.id.touch_vol_down_btn).setOnClickListener(this);
		findViewById(R.id.vol_up_btn).setOnClickListener(this);
		findViewById(R.id.touch_vol_up_btn).setOnClickListener(this);
		findViewById(R.id.play_pause_btn).setOnClickListener(this);
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.home_touch_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.avtv_btn).setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		findViewById(R.id.rewind_btn).setOnClickListener(this);
		findViewById(R.id.stop_btn).setOnClickListener(this);
		findViewById(R.id.record_btn).setOnClickListener(this);
		findViewById(R.id.forward_btn).setOnClickListener(this);
		findViewById(R.id.source_btn).setOnClickListener(this);
		findViewById(R.id.usb_btn).setOnClickListener(this);
		findViewById(R.id.info_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn).setOnClickListener(this);
		findViewById(R.id.r_btn).setOnClickListener(this);
		findViewById(R.id.g_btn).setOnClickListener(this);
		findViewById(R.id.b_btn).setOnClickListener(this);
		findViewById(R.id.y_btn).setOnClickListener(this);
		findViewById(R.id.dash_btn).setOnClickListener(this);
		findViewById(R.id.enter_btn).setOnClickListener(this);
		findViewById(R.id.btn_one).setOnClickListener(this);
		findViewById(R.id.btn_two).setOnClickListener(this);
		findViewById(R.id.btn_three).setOnClickListener(this);
		findViewById(R.id.btn_four).setOnClickListener(this);
		findViewById(R.id.btn_five).setOnClickListener(this);
		findViewById(R.id.btn_six).setOnClickListener(this);
		findViewById(R.id.btn_seven).setOnClickListener(this);
		findViewById(R.id.btn_eight).setOnClickListener(this);
		findViewById(R.id.btn_nine).setOnClickListener(this);
		findViewById(R.id.btn_zero).setOnClickListener(this);
		// App shortcut buttons use their own handlers, each of which opens a web address on the TV
		// rather than sending a key.
		findViewById(R.id.youtube_btn).setOnClickListener(this::onYoutubeClick);
		findViewById(R.id.playstore_btn).setOnClickListener(this::onPlayStoreClick);
		findViewById(R.id.netflex_btn).setOnClickListener(this::onNetflixClick);
		findViewById(R.id.prime_btn).setOnClickListener(this::onPrimeClick);
		findViewById(R.id.spotify_btn).setOnClickListener(this::onSpotifyClick);
		findViewById(R.id.diseny_btn).setOnClickListener(this::onDisneyClick);
		findViewById(R.id.google_btn).setOnClickListener(this::onGoogleClick);
		findViewById(R.id.plex_btn).setOnClickListener(this::onPlexClick);
		findViewById(R.id.discovery_btn).setOnClickListener(this::onDiscoveryClick);
		findViewById(R.id.ted_btn).setOnClickListener(this::onTedClick);
	}

	/**
	 * Used as the interstitial callback from selectTab; the shared action counter is reset to 0
	 * only when an ad was actually shown, and then the same styling as the inline branch is
	 * applied.
	 */
	private void showRemoteTab(boolean adWasShown) {
		if (adWasShown) {
			prefs.setUserActionCounter(0);
		}
		remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
		touchpadTab.setBackground(null);
		appsTab.setBackground(null);

		remoteTab.setTextColor(getResources().getColor(R.color.white));
		touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
		appsTab.setTextColor(getResources().getColor(R.color.text_color));

		remoteTabView.setVisibility(View.VISIBLE);
		touchpadTabView.setVisibility(View.GONE);
		appsTabView.setVisibility(View.GONE);
	}

	/**
	 * Ad callback for tab 1, with the same counter reset rule as showRemoteTab.
	 */
	private void showTouchpadTab(boolean adWasShown) {
		if (adWasShown) {
			prefs.setUserActionCounter(0);
		}
		remoteTab.setBackground(null);
		touchpadTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
		appsTab.setBackground(null);

		remoteTab.setTextColor(getResources().getColor(R.color.text_color));
		touchpadTab.setTextColor(getResources().getColor(R.color.white));
		appsTab.setTextColor(getResources().getColor(R.color.text_color));

		remoteTabView.setVisibility(View.GONE);
		touchpadTabView.setVisibility(View.VISIBLE);
		appsTabView.setVisibility(View.GONE);
	}

	/**
	 * Ad callback for tab 2, with the same counter reset rule as showRemoteTab.
	 */
	private void showAppsTab(boolean adWasShown) {
		if (adWasShown) {
			prefs.setUserActionCounter(0);
		}
		remoteTab.setBackground(null);
		touchpadTab.setBackground(null);
		appsTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));

		remoteTab.setTextColor(getResources().getColor(R.color.text_color));
		touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
		appsTab.setTextColor(getResources().getColor(R.color.white));

		remoteTabView.setVisibility(View.GONE);
		touchpadTabView.setVisibility(View.GONE);
		appsTabView.setVisibility(View.VISIBLE);
	}

	private void onYoutubeClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openYoutube).start();
	}

	private void onPlayStoreClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openPlayStore).start();
	}

	private void onNetflixClick(View v) {
		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}
		new Thread(this::openNetflix).start();
	}

	/**
	 * Same as showRemoteTab except that the apps tab view keeps its current visibility; selectTab
	 * uses it for any index other than 0, 1 or 2.
	 */
	private void showRemoteTabCompact(boolean adWasShown) {
		if (adWasShown) {
			prefs.setUserActionCounter(0);
		}
		remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
		touchpadTab.setBackground(null);
		appsTab.setBackground(null);

		remoteTab.setTextColor(getResources().getColor(R.color.white));
		touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
		appsTab.setTextColor(getResources().getColor(R.color.text_color));

		remoteTabView.setVisibility(View.VISIBLE);
		touchpadTabView.setVisibility(View.GONE);
	}

	/**
	 * The dialog fills the screen and cannot be dismissed by the back key or an outside touch, so
	 * only its OK and Cancel buttons close it. Window styling is wrapped in try blocks so that a
	 * failure there does not stop the dialog from being shown.
	 */
	public void showPinDialog() {
		pinDialog = new Dialog(NewRemoteActivity.this);
		try {
			pinDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));

		} catch (Exception ignored) {
		}
		pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pinDialog.setContentView(R.layout.pin_dialoug);
		pinDialog.setCancelable(false);
		pinDialog.setCanceledOnTouchOutside(false);
		try {
			pinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		} catch (Exception ignored) {
		}
		Button okBtn = pinDialog.findViewById(R.id.pairing_ok);
		Button cancelBtn = pinDialog.findViewById(R.id.pairing_cancel);
		EditText pinxt = pinDialog.findViewById(R.id.pairing_pin);
		cancelBtn.setOnClickListener(this::onPinCancelClick);
		// The EditText is captured here so the OK handler reads the PIN at the moment of the
		// click.
		okBtn.setOnClickListener(view -> onPinOkClick(pinxt, view));
		pinDialog.show();
	}

	/**
	 * Besides showing a non-cancelable progress dialog, this creates retryHandler, which
	 * onConnectedOnUi needs to be non-null before it posts the delayed hide.
	 */
	public void showConnectingDialog() {

		connectingDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
		connectingDialog.setMessage("Connecting ....");
		connectingDialog.setCancelable(false);
		connectingDialog.setCanceledOnTouchOutside(false);
		connectingDialog.show();
		retryHandler = new Handler();
	}

	/**
	 * Index 0 selects the remote tab, 1 the touchpad and 2 the apps tab, and any other value takes
	 * the compact remote branch. When isRemoteTabShowAd is set, the styling is deferred to the
	 * matching show* callback after the ad and the method returns at once. For example,
	 * selectTab(1) with the flag off shows only the touchpad view and highlights its label.
	 * Because onCreate calls selectTab(0), an ad can appear as soon as the screen opens.
	 */
	public void selectTab(int i) {

		if (i == 0) {

			if (prefs.isRemoteTabShowAd()) {
				InterstitialAdManager.getInstance().showWithActionCounter(
						NewRemoteActivity.this,
						this::showRemoteTab);
				return;
			}

			remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
			touchpadTab.setBackground(null);
			appsTab.setBackground(null);

			remoteTab.setTextColor(getResources().getColor(R.color.white));
			touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
			appsTab.setTextColor(getResources().getColor(R.color.text_color));

			remoteTabView.setVisibility(View.VISIBLE);
			touchpadTabView.setVisibility(View.GONE);
			appsTabView.setVisibility(View.GONE);

		} else if (i == 1) {

			if (prefs.isRemoteTabShowAd()) {
				InterstitialAdManager.getInstance().showWithActionCounter(
						NewRemoteActivity.this,
						this::showTouchpadTab);
				return;
			}

			remoteTab.setBackground(null);
			touchpadTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
			appsTab.setBackground(null);

			remoteTab.setTextColor(getResources().getColor(R.color.text_color));
			touchpadTab.setTextColor(getResources().getColor(R.color.white));
			appsTab.setTextColor(getResources().getColor(R.color.text_color));

			remoteTabView.setVisibility(View.GONE);
			touchpadTabView.setVisibility(View.VISIBLE);
			appsTabView.setVisibility(View.GONE);

		} else if (i == 2) {

			if (prefs.isRemoteTabShowAd()) {
				InterstitialAdManager.getInstance().showWithActionCounter(
						NewRemoteActivity.this,
						this::showAppsTab);
				return;
			}

			remoteTab.setBackground(null);
			touchpadTab.setBackground(null);
			appsTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));

			remoteTab.setTextColor(getResources().getColor(R.color.text_color));
			touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
			appsTab.setTextColor(getResources().getColor(R.color.white));

			remoteTabView.setVisibility(View.GONE);
			touchpadTabView.setVisibility(View.GONE);
			appsTabView.setVisibility(View.VISIBLE);

		} else {

			if (prefs.isRemoteTabShowAd()) {
				InterstitialAdManager.getInstance().showWithActionCounter(
						NewRemoteActivity.this,
						this::showRemoteTabCompact);
				return;
			}

			remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
			touchpadTab.setBackground(null);
			appsTab.setBackground(null);

			remoteTab.setTextColor(getResources().getColor(R.color.white));
			touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
			appsTab.setTextColor(getResources().getColor(R.color.text_color));

			remoteTabView.setVisibility(View.VISIBLE);
			touchpadTabView.setVisibility(View.GONE);
		}
	}

	/**
	 * Index 0 shows the number pad, 1 the D-pad and 2 the touch layout; the selected icon is
	 * tinted white and the other two ic_alpha. Any other index shows the D-pad and swaps
	 * background drawables instead of changing tints.
	 */
	public void selectSection(int i) {

		if (i == 0) {

			numbersLayout.setVisibility(View.VISIBLE);
			dpadLayout.setVisibility(View.GONE);
			touchLayout.setVisibility(View.GONE);

			numButton.setColorFilter(getResources().getColor(R.color.white));
			dpadButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
			trackButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
		} else if (i == 1) {

			dpadLayout.setVisibility(View.VISIBLE);
			numbersLayout.setVisibility(View.GONE);
			touchLayout.setVisibility(View.GONE);

			numButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
			dpadButton.setColorFilter(getResources().getColor(R.color.white));
			trackButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
		} else if (i == 2) {

			numbersLayout.setVisibility(View.GONE);
			dpadLayout.setVisibility(View.GONE);
			touchLayout.setVisibility(View.VISIBLE);

			numButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
			dpadButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
			trackButton.setColorFilter(getResources().getColor(R.color.white));
		} else {

			dpadLayout.setVisibility(View.VISIBLE);
			numbersLayout.setVisibility(View.GONE);
			touchLayout.setVisibility(View.GONE);

			numButton.setBackgroundResource(R.drawable.ic_num_active);
			dpadButton.setBackgroundResource(R.drawable.ic_pad_inactive);
			trackButton.setBackgroundResource(R.drawable.ic_track_inactive);
		}
	}

	private void onBackButtonClick(View v) {
		onBackPressed();
	}

	private void onNumSectionClick(View v) {
		selectSection(0);
	}

	private void onDpadSectionClick(View v) {
		selectSection(1);
	}

	private void onTrackSectionClick(View v) {
		selectSection(2);
	}

	private void onRemoteTabClick(View v) {
		selectTab(0);
	}

	private void onTouchpadTabClick(View v) {
		selectTab(1);
	}

	private void onAppsTabClick(View v) {
		selectTab(2);
	}

	/**
	 * Closing the socket is network I/O, so it runs on a worker thread while finish() proceeds at
	 * once; super is not called, and finish() alone ends the activity.
	 */
	@Override
	public void onBackPressed() {
		new Thread(NewRemoteActivity::closeSocket).start();
		finish();
	}

	/**
	 * Forwards the typed text as is; the 6-character check happens in onPinOkClick before this
	 * runs.
	 */
	private void sendPin(EditText pinxt) {
		remoteController.sendPin(pinxt.getText().toString());
	}

	private void sendKeyNow(RemoteKeys.KeyCode keyCode, RemoteKeys.PressType i) {
		remoteController.sendKey(keyCode, i);
	}

	/**
	 * Runs each send on a new thread so that the network write stays off the UI thread and the
	 * click returns immediately.
	 */
	private void sendKey(RemoteKeys.KeyCode code, RemoteKeys.PressType type) {
		new Thread(() -> sendKeyNow(code, type)).start();
	}

	/**
	 * Checks connectivity first, then maps the clicked view id to a key code, all sent as short
	 * presses. Paired buttons on the remote and touchpad layouts (back, home, volume) map to the
	 * same key, and mute and unmute both send the mute toggle. Haptic feedback follows the queued
	 * send only when the vibration preference is on.
	 */
	@Override
	public void onClick(View view) {

		if (!AppUtils.isConnected(this))
		{
			onBackPressed();
			return;}

		int id = view.getId();
		RemoteKeys.KeyCode keyCode = null;
		RemoteKeys.PressType pressType;
		if (id == R.id.remote_back_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_BACK;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.touch_remote_back_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_BACK;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.power_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_POWER;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.mute_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MUTE;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.unmute_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MUTE;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.home_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_HOME;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.number_btn) {
			pressType = RemoteKeys.PressType.SHORT;
			AppUtils.showToast(this, "Coming Soon!");
			return;
		} else if (id == R.id.keyboard_btn) {
			pressType = RemoteKeys.PressType.SHORT;
			AppUtils.showToast(this, "Coming Soon!");
			return;
		} else if (id == R.id.more_options_btn) {
			pressType = RemoteKeys.PressType.SHORT;
			AppUtils.showToast(this, "Coming Soon!");
			return;
		} else if (id == R.id.home_touch_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_HOME;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.ch_down_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_CHANNEL_DOWN;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.ch_up_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_CHANNEL_UP;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.pad_up) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_DPAD_UP;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.pad_down) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_DPAD_DOWN;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.pad_left) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_DPAD_LEFT;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.pad_right) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_DPAD_RIGHT;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.vol_up_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_VOLUME_UP;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.touch_vol_up_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_VOLUME_UP;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.touch_vol_down_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_VOLUME_DOWN;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.vol_down_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_VOLUME_DOWN;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.play_pause_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MEDIA_PLAY_PAUSE;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.avtv_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_TV;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.setting_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_SETTINGS;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.ok_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_ENTER;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_zero) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_0;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_one) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_1;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_two) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_2;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_three) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_3;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_four) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_4;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_five) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_5;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_six) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_6;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_seven) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_7;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_eight) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_8;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.btn_nine) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_9;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.rewind_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MEDIA_REWIND;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.stop_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MEDIA_STOP;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.record_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MEDIA_RECORD;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.forward_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MEDIA_FAST_FORWARD;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.source_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_TV_INPUT;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.usb_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_AVR_INPUT;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.info_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_INFO;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.menu_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_MENU;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.r_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_PROG_RED;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.g_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_PROG_GREEN;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.y_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_PROG_YELLOW;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.b_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_PROG_BLUE;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.dash_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_NUMPAD_SUBTRACT;
			pressType = RemoteKeys.PressType.SHORT;
		} else if (id == R.id.enter_btn) {
			keyCode = RemoteKeys.KeyCode.KEYCODE_NUMPAD_ENTER;
			pressType = RemoteKeys.PressType.SHORT;
		} else {
			pressType = RemoteKeys.PressType.SHORT;
		}
		// sendKey returns before the key is delivered, so the haptic feedback below does not
		// depend on whether the send succeeds.
		sendKey(keyCode, pressType);
		if (prefs.isVibration()) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	/**
	 * Looks up the TV by tvName. If no record exists, a new one is created with location left at
	 * 0. The new record gets type "WIFI" and category 2, and taskDao().deleteAll() is called before
	 * it is inserted. If a record exists, its location is copied for the settings screen.
	 */
	class RemoteInfoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread, so the database calls do not block the screen. For example, a
		 * stored record with location 3 sets location to 3, which the settings button then passes
		 * as "loc".
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			DeviceRecord device = DatabaseHelper.getInstance(NewRemoteActivity.this).getDatabase().taskDao().findByName(tvName);
			if (device == null) {
				device = new DeviceRecord();
				device.setName(tvName);
				device.setDisplayName(tvName);
				device.setRemoteType("WIFI");
				device.setRemoteIcon(2);
				DatabaseHelper.getInstance(NewRemoteActivity.this).getDatabase().taskDao().deleteAll();
				DatabaseHelper.getInstance(NewRemoteActivity.this).getDatabase().taskDao().insert(device);
			} else {
				location = device.getLocation();
			}
			return null;
		}

		/**
		 * Nothing is done on the UI thread afterwards; location is read only when the settings
		 * button is clicked.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * The order matters: the layout is set before any lookup, prefs before selectTab reads it, the
	 * controller before the trackpad listener can fire, and bindViews before the section
	 * listeners. connect comes last because its callbacks touch the dialogs, handlers and prefs
	 * set up above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_view_layout);

		// Throws if the theme provides no action bar.
		Objects.requireNonNull(getSupportActionBar()).hide();

		prefs = AppPrefs.getInstance(this);
		// Each of the two containers gets its own NativeAdManager instance.
		new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_container_id), true);
		new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_container_id2), true);
		remoteController = new RemoteController(this);
		trackpad = findViewById(R.id.trackpad);
		trackpad.setListener(trackpadListener);
		findViewById(R.id.back_btn).setOnClickListener(this::onBackButtonClick);
		bindViews();
		tvName = getIntent().getStringExtra("tv_name");
		numButton.setOnClickListener(this::onNumSectionClick);
		dpadButton.setOnClickListener(this::onDpadSectionClick);
		trackButton.setOnClickListener(this::onTrackSectionClick);
		remoteTab = findViewById(R.id.tab_remote);
		touchpadTab = findViewById(R.id.tab_touchpad);
		appsTab = findViewById(R.id.tab_apps);
		appSettingButton = findViewById(R.id.app_setting_btn);
		mirrorButton = findViewById(R.id.mirror_btn);
		remoteTabView = findViewById(R.id.remote_tab_view);
		touchpadTabView = findViewById(R.id.touchpad_tab_view);
		appsTabView = findViewById(R.id.apps_tab_view);
		// Sets the initial tab; with the ad flag on, this may show an interstitial first.
		selectTab(0);
		remoteTab.setOnClickListener(this::onRemoteTabClick);
		touchpadTab.setOnClickListener(this::onTouchpadTabClick);
		appsTab.setOnClickListener(this::onAppsTabClick);
		// Opens the settings screen only after the ad manager's callback runs, passing the TV
		// name, the "WIFI" type and the location that RemoteInfoTask last read.
		appSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterstitialAdManager.getInstance().showWithActionCounter(
						NewRemoteActivity.this,
						adShown -> {
							if (adShown) {
								prefs.setUserActionCounter(0);
							}
							startActivity(
									new Intent(NewRemoteActivity.this, EFSAddToRecentActivity.class)
											.putExtra("brand_name", tvName)
											.putExtra("tv_type", "WIFI")
											.putExtra("loc", location));
						});
			}
		});
		// Created once here so that onConnectedOnUi can post the 5-second dismiss on it after
		// every connection.
		pairTimeoutHandler = new Handler();
		pairTimeoutRunnable = () -> dismissConnectingDialog();

		mirrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system cast settings; devices without such a screen throw when it is
				// started, and the catch turns that into a toast.
				try {
					Intent intent = new Intent("android.settings.CAST_SETTINGS");
					startActivity(intent);

				} catch (Exception e) {
					AppUtils.showToast(NewRemoteActivity.this, "Device not supported Screencast Feature");
				}

			}
		});

		// Connects to the "ipAd" address from the intent. Each callback below starts a new thread
		// whose only job is to post the real work back to the UI thread with runOnUiThread.
		remoteController.connect(
				getIntent().getStringExtra("ipAd"),
				new ConnectionListener() {
					@Override
					public void onPinRequested() {
						Log.d("rcb", "RemotActPinReq.");
						new Thread(this::notifyPinRequested).start();

					}

					@Override
					public void onConnected() {
						Log.d("rcb", "RemotActConnected");
						// pinTimeoutHandler is non-null only after a PIN was submitted, so this
						// stops the 10-second timeout and closes its dialog only in the PIN flow.
						if (pinTimeoutHandler != null) {
							pinTimeoutHandler.removeCallbacks(pinTimeoutRunnable);
							connectingDialog.dismiss();
						}
						new Thread(this::notifyConnected).start();
					}

					@Override
					public void onError(String message) {
						new Thread(this::notifyError).start();
						Log.d("rcb", "RemotActError");
					}

					private void notifyPinRequested(){
						runOnUiThread(this::showPinDialogIfNeeded);
					}
					// The PIN is only asked for when this address is not the saved device
					private void showPinDialogIfNeeded(){
						// The comparison ignores case; when the connecting address equals the
						// saved one, no dialog appears and the pairing is taken as already done.
						if (!prefs.getSavedDevice().equalsIgnoreCase(getIntent().getStringExtra("ipAd"))) {
							if (isDestroyed()) return;
							showPinDialog();
						}
					}
					private void notifyConnected(){
						runOnUiThread(this::onConnectedOnUi);
					}
					private void hideConnectingDialog(){
						if (!isFinishing()
								&& connectingDialog != null
								&& connectingDialog.isShowing()) {
							connectingDialog.dismiss();
							connectingDialog = null;
						}
					}
					// The address is saved before the isDestroyed check, so even a late callback
					// lets the next launch with the same address skip the PIN. It then schedules
					// the 5-second dismissConnectingDialog call, shows a new connecting dialog
					// that hideConnectingDialog closes after 500 ms, and closes the PIN dialog if
					// it is still open.
					private void onConnectedOnUi(){
						prefs.setSavedDevice(getIntent().getStringExtra("ipAd"));
						if (isDestroyed()) {
							return;
						}
						pairTimeoutHandler.postDelayed(
								pairTimeoutRunnable, 5000);

						showConnectingDialog();
						retryRunnable = this::hideConnectingDialog;
						if (retryHandler != null) {
							retryHandler.postDelayed(
									retryRunnable, 500);
						}
						if (!isFinishing()
								&& pinDialog != null
								&& pinDialog.isShowing()) {
							pinDialog.dismiss();
							pinDialog = null;
						}
						AppUtils.onDeviceConnected(NewRemoteActivity.this);
					}
					private void notifyError(){
						runOnUiThread(this::onErrorOnUi);
					}
					// Overwrites the saved device with a fixed literal, so the next connection to
					// any other address asks for a PIN again. It then cancels the pending hide and
					// PIN timeout, shows a toast and leaves the screen.
					private void onErrorOnUi(){
						prefs.setSavedDevice("1.1.1.1");
						// Testing the runnable is enough: retryRunnable is only assigned right
						// after showConnectingDialog creates retryHandler, and pinTimeoutRunnable
						// right after pinTimeoutHandler.
						if (retryRunnable != null) {
							retryHandler.removeCallbacks(retryRunnable);
						}
						if (pinTimeoutRunnable != null) {
							pinTimeoutHandler.removeCallbacks(pinTimeoutRunnable);
						}
						AppUtils.showToast(NewRemoteActivity.this,
								NewRemoteActivity.this.getString(R.string.opps_something_went_wrong));
						onBackPressed();
					}



				});

	}

	/**
	 * Dismisses a connecting dialog that is still showing while the window exists, and removes the
	 * delayed hide and pair timeout so neither runs after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (connectingDialog != null && connectingDialog.isShowing()) {
			connectingDialog.dismiss();
		}
		if (retryHandler != null) {
			retryHandler.removeCallbacks(retryRunnable);
		}
		if (pairTimeoutHandler != null) {
			pairTimeoutHandler.removeCallbacks(pairTimeoutRunnable);
		}

		super.onDestroy();
	}

	/**
	 * Runs on every resume, so returning from the settings screen reloads the stored location for
	 * this TV.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new RemoteInfoTask().execute();
	}

	/**
	 * Like the shortcuts above, these are run on worker threads by their click handlers and pass
	 * one fixed address to the controller.
	 */
	private void openYoutube() {
		remoteController.openUrl("https://www.youtube.com");
	}

	private void openPlayStore() {
		remoteController.openUrl("https://play.google.com/store");
	}

	private void openNetflix() {
		remoteController.openUrl("https://www.netflix.com/title.*");
	}
}
