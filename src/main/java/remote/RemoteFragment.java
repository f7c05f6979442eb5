/*
 * Runs the main remote screen: each button is looked up and routed to onClick, which maps its view
 * id to a key command or another action. Key commands are built from the host given by
 * HostProvider and sent through an ObservableSource pipeline that works on the IO scheduler. The
 * power button first queries device info and then either asks before powering off or powers on
 * directly. The audio icon binds an external service through audioConnection; remoteService,
 * audioBound and audioBindRequested record that binding's state until releaseAudioBinding clears
 * it in onDestroy. An UPDATE_DEVICE broadcast, which this fragment itself sends after home, back
 * and select, triggers updateRemoteLayout.
 */
package remote;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.List;

import app.ads.BannerAdManager;
import app.ir.AppUtils;

import request.CommandRequest;
import request.RemoteKey;

import device.DeviceState;

import parser.ResponseParser;

import payload.DeviceAddress;
import payload.KeyPayload;

import scheduler.IoScheduler;

import audio.RemoteService;

import response.DeviceInfoResponse;

import reactive.ObservableSource;

import executor.CommandCallback;
import executor.CommandExecutor;
import executor.CommandTask;

import mainscheduler.MainThreadScheduler;

import provider.DeviceInfoProvider;
import provider.HostProvider;
import provider.RemoteCommand;

public class RemoteFragment extends Fragment implements View.OnClickListener {

    private final boolean enabled = false;
    ImageView remoteAudioButton;
    ImageView infoButton,revButton,playButton,fwdButton,instantReplayButton;
    TextView remoteTab,touchpadTab,appsTab;
    ImageView powerButton,homeButton;
    ImageView backButton;
    ImageView padUpButton,padDownButton,padLeftButton,padRightButton;
    ImageView keyboardButton;

    ImageView volumeUpButton,volumeDownButton,muteButton;
    ImageView moreOptionsButton;
    Button okButton;
    ConstraintLayout remoteTabView,touchpadTabView;

    private RemoteService remoteService = null; // This can be used to store the audio service binder
    /**
     * Becomes true only after onServiceConnected has set the device id and connected. onClick
     * reads it to choose between reconnecting the bound service and binding it for the first time.
     */
    private Boolean audioBound = false;
    /**
     * Records that bindService was called, so releaseAudioBinding calls unbindService only for a
     * registered connection; Android throws IllegalArgumentException when a connection that was
     * never bound is unbound.
     */
    private boolean audioBindRequested = false;

    /**
     * Refreshes the audio icon whenever an UPDATE_DEVICE broadcast arrives.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRemoteLayout();
        }
    };

    /**
     * The receiver is registered on the activity and removed in onDestroy. From API 33,
     * RECEIVER_EXPORTED also lets broadcasts from other apps reach it; older versions use the
     * two-argument call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateRemoteLayout();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.efs.universal.tv.remote.alltvremote.control.EFSRoku.UPDATE_DEVICE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Request code 0 with RESULT_OK (-1) reads the first entry of the speech recognizer's
        // results list. The call is passed on to super in every case.
        if (i == 0 && i2 == -1) {
            String spokenText = (String) intent.getStringArrayListExtra("android.speech.extra.RESULTS").get(0);
        }
        super.onActivityResult(i, i2, intent);
    }

    /**
     * Returns early when no view exists yet, because the receiver and onResume can fire at that
     * point. The audio flag stays false unless the stored device state holds a string that
     * Boolean.valueOf reads as true. Any exception while reading that state is logged and keeps
     * the flag false.
     */
    public void updateRemoteLayout() {
        if (getView() == null)
            return;
        ImageView imageView = getView().findViewById(R.id.remote_audio);
        Boolean audioFlag = false;

        try {
            DeviceState device = DeviceInfoProvider.get(getContext());
            if (device.getAudioFlag() != null) {
                audioFlag = Boolean.valueOf(device.getAudioFlag());
            }
        } catch (Exception e) {
            Log.e("RemoteFragment", "Error updating remote layout for newly connected device.");
        }

        if (!audioFlag) {
            imageView.setImageResource(R.drawable.ic_roku_audio);
        } else {
            // remoteService is non-null only between onServiceConnected and a disconnect or
            // release. A RemoteException from isAudioActive is printed and leaves the icon
            // unchanged.
            if (remoteService != null) {
                try {
                    if (remoteService.isAudioActive()) {
                        imageView.setImageResource(R.drawable.ic_roku_audio);
                    } else {
                        imageView.setImageResource(R.drawable.ic_roku_audio);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                imageView.setImageResource(R.drawable.ic_roku_audio);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_roku, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. releaseAudioBinding then drops any
        // audio binding, so the service connection does not outlive the fragment.
        getActivity().unregisterReceiver(updateReceiver);
        releaseAudioBinding();
    }
    @Override
    public void onResume() {
        super.onResume();
        updateRemoteLayout();
    }

    /**
     * One listener serves every button, and the view id selects the action. After home, back and
     * select, the UPDATE_DEVICE broadcast makes every registered receiver, this fragment's
     * included, refresh its layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.power_button)
            queryDeviceInfo();
        else if (id == R.id.home_button) {
            sendKey(RemoteKey.HOME);
            getContext().sendBroadcast(new Intent("com.efs.universal.tv.remote.alltvremote.control.EFSRoku.UPDATE_DEVICE"));
        } else if (id == R.id.back_button) {
            sendKey(RemoteKey.BACK);
            getContext().sendBroadcast(new Intent("com.efs.universal.tv.remote.alltvremote.control.EFSRoku.UPDATE_DEVICE"));
        } else if (id == R.id.keyboard_button)
            new KeyboardDialogFragment().show(getParentFragmentManager(), KeyboardDialogFragment.class.getName());
        else if (id == R.id.more_options_btn)
            AppUtils.showMessage(getActivity(), "Coming Soon!");
        else if (id == R.id.remote_audio) {
            // When the service is bound, connect is called again. Otherwise binding starts, and
            // its result arrives later in audioConnection, so the updateRemoteLayout that follows
            // still reflects the old state.
            if (audioBound) {
                try {
                    remoteService.connect();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                bindAudioService();
            }
            updateRemoteLayout();
        } else if (id == R.id.info_button)
            sendKey(RemoteKey.INFO);
        else if (id == R.id.rev_button)
            sendKey(RemoteKey.REV);
        else if (id == R.id.play_button)
            sendKey(RemoteKey.PLAY);
        else if (id == R.id.fwd_button)
            sendKey(RemoteKey.FWD);
        else if (id == R.id.instant_replay_button)
            sendKey(RemoteKey.INTANT_REPLAY);
        else if (id == R.id.pad_up)
            sendKey(RemoteKey.UP);
        else if (id == R.id.pad_down)
            sendKey(RemoteKey.DOWN);
        else if (id == R.id.pad_left)
            sendKey(RemoteKey.LEFT);
        else if (id == R.id.pad_right)
            sendKey(RemoteKey.RIGHT);
        else if (id == R.id.ok_btn) {
            sendKey(RemoteKey.SELECT);
            getContext().sendBroadcast(new Intent("com.efs.universal.tv.remote.alltvremote.control.EFSRoku.UPDATE_DEVICE"));
        } else if (id == R.id.volume_up_button)
            sendKey(RemoteKey.VOLUME_UP);
        else if (id == R.id.volume_down_button)
            sendKey(RemoteKey.VOLUME_DOWN);
        else if (id == R.id.mute_button)
            sendKey(RemoteKey.VOLUME_MUTE);
    }

    /**
     * 0, and any value other than 1 or 2, shows the remote tab. 1 and 2 only show a toast and
     * leave the current tab state as is.
     */
    public void selectTab(int i) {
        // For example, selectTab(5) takes the final else branch and shows the remote tab exactly
        // like 0.
        if (i == 0) {
            remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            touchpadTab.setBackground(null);
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.white));
            touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(View.VISIBLE);
            touchpadTabView.setVisibility(View.GONE);
        } else if (i == 1) {
            Toast.makeText(getActivity(), "Coming Soon!!", Toast.LENGTH_SHORT).show();
        } else if (i == 2) {
            Toast.makeText(getActivity(), "Coming Soon!!", Toast.LENGTH_SHORT).show();
        } else {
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
     * Called from onCreateView on each view creation. The activity is cast to AppCompatActivity
     * for the banner loader, so any other host activity throws ClassCastException. selectTab(0)
     * sets the initial tab before any tab listener exists.
     */
    public void bindViews(View view) {
        remoteTab = view.findViewById(R.id.tab_remote);
        touchpadTab = view.findViewById(R.id.tab_touchpad);
        appsTab = view.findViewById(R.id.tab_apps);
        new BannerAdManager((AppCompatActivity) getActivity()).loadBanner((LinearLayout)
                view.findViewById(R.id.ad_layout));
        remoteTabView = view.findViewById(R.id.remote_tab_view);
        touchpadTabView = view.findViewById(R.id.touchpad_tab_view);
        selectTab(0);
        remoteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemoteTabClick(view);
            }
        });
        touchpadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTouchpadTabClick(view);
            }
        });
        appsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAppsTabClick(view);
            }
        });
        powerButton = view.findViewById(R.id.power_button);
        homeButton = view.findViewById(R.id.home_button);
        backButton = view.findViewById(R.id.back_button);
        keyboardButton = view.findViewById(R.id.keyboard_button);
        moreOptionsButton = view.findViewById(R.id.more_options_btn);
        remoteAudioButton = view.findViewById(R.id.remote_audio);
        infoButton = view.findViewById(R.id.info_button);
        revButton = view.findViewById(R.id.rev_button);
        playButton = view.findViewById(R.id.play_button);
        fwdButton = view.findViewById(R.id.fwd_button);
        instantReplayButton = view.findViewById(R.id.instant_replay_button);
        padUpButton = view.findViewById(R.id.pad_up);
        padDownButton = view.findViewById(R.id.pad_down);
        padLeftButton = view.findViewById(R.id.pad_left);
        padRightButton = view.findViewById(R.id.pad_right);
        okButton = view.findViewById(R.id.ok_btn);
        volumeUpButton = view.findViewById(R.id.volume_up_button);
        volumeDownButton = view.findViewById(R.id.volume_down_button);
        muteButton = view.findViewById(R.id.mute_button);
        // All these buttons share this fragment as their listener, so a new button needs both a
        // line here and a branch in onClick.
        powerButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        remoteAudioButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        revButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fwdButton.setOnClickListener(this);
        instantReplayButton.setOnClickListener(this);
        padUpButton.setOnClickListener(this);
        padDownButton.setOnClickListener(this);
        padLeftButton.setOnClickListener(this);
        padRightButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
    }

    /**
     * The ResponseParser turns the reply into a DeviceInfoResponse. onSuccess returns when the
     * fragment has lost its context, because the reply can arrive after detachment. Otherwise it
     * stores the host with the reported audio flag before handling the power state.
     */
    private void queryDeviceInfo() {
        String host = HostProvider.getHost(getActivity());
        DeviceAddress cmdPayload = new DeviceAddress(host);
        CommandRequest request=new CommandRequest(cmdPayload,new ResponseParser());

        CommandCallback callback = new CommandCallback() {
            @Override
            public void onFailure(CommandExecutor.CommandResult result) {
                Log.d("TAG", "Command failed", result.error);
            }

            @Override
            public void onSuccess(RemoteCommand cmd, CommandExecutor.CommandResult result) {
                if (getContext() == null)
                    return;
                DeviceInfoProvider.keep(getContext(), host, ((DeviceInfoResponse) result.response).getAudioFlag());
                handleDeviceInfo((DeviceInfoResponse) result.response);
            }
        };

        new CommandExecutor(request,callback).execute(new RemoteCommand[]{RemoteCommand.query_device_info});

    }

    /**
     * Sends the key as a keypress command without waiting for or reading the result.
     */
    private void sendKey(RemoteKey key) {
        String host = HostProvider.getHost(getActivity());
        KeyPayload payload = new KeyPayload(host, key.getValue());

        sendCommand(new CommandRequest(payload,null), RemoteCommand.keypress);
    }

    /**
     * "PowerOn" asks for confirmation: OK sends POWER_OFF and cancel sends nothing. Any other
     * power state sends POWER_ON at once, with no dialog.
     */
    private void handleDeviceInfo(DeviceInfoResponse response) {
        if (response == null)
            return;
        if (response.getPowerState().equals("PowerOn")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.power_dialog_title);
            builder.setMessage(R.string.power_dialog_message);
            builder.setCancelable(true);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendKey(RemoteKey.POWER_OFF);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            sendKey(RemoteKey.POWER_ON);
        }
    }
    private void sendCommand(CommandRequest request, RemoteCommand command) {
        // Same pipeline as the keyboard dialog: the task gets the application context, runs on the
        // IO scheduler, and its result is dropped on the main thread.
        ObservableSource.create(new CommandTask(getContext().getApplicationContext(), request, command))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(result -> ignoreResult(result));
    }

    /**
     * Resolves the explicit component through the package manager. An empty list means no matching
     * service can be bound, so bindAudioService gives up before calling bindService.
     */
    private boolean isAudioServiceAvailable() {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(
                "com.efs.universal.EFSRoku.audio",
                "com.efs.universal.EFSRoku.audio.Audio_Interface"
        ));

        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentServices(serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return !resInfo.isEmpty();
    }

    /**
     * The toast is skipped when the fragment has no activity. BIND_AUTO_CREATE starts the service
     * if it is not running. audioBindRequested is set right after the call so later release knows
     * to unbind.
     */
    private void bindAudioService() {
    Intent intent=new Intent();
    intent.setComponent(new ComponentName("com.efs.universal.EFSRoku.audio","com.efs.universal.EFSRoku.audio.Audio_Interface"));
        if (!isAudioServiceAvailable()) {
            if(getActivity()!=null)
            Toast.makeText(getActivity(), "Not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        getContext().bindService(intent,
                audioConnection,
                Context.BIND_AUTO_CREATE);
        audioBindRequested = true;
    }

    /**
     * Safe to call repeatedly: the flag check stops a second unbind, and the fields are reset
     * every time. It is used on destroy and when connecting fails.
     */
    private void releaseAudioBinding() {
        if (audioBindRequested) {
            getContext().unbindService(audioConnection);
            audioBindRequested = false;
        }
        audioBound = false;
        remoteService = null;
    }

    private static void ignoreResult(Object obj) {
        // do nothing
    }

    /**
     * Android delivers these callbacks on the main thread, so they can update the view directly.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d("RemoteFragment", "onServiceConnected");
            // asInterface wraps the raw binder in the service's interface, so calls on
            // remoteService are sent to the other process.
            remoteService =RemoteService.RemoteServiceStub.asInterface((IBinder) binder);
            try {
                // Reading the stored device state can throw, for example when no device has been
                // saved; the general catch then releases the binding too.
                DeviceState deviceState = DeviceInfoProvider.get(getContext());
                remoteService.setDeviceId(deviceState.getDeviceId());
                remoteService.connect();
                // audioBound is set only after setDeviceId and connect succeed. If either fails,
                // the binding is released so the next tap on the audio icon rebinds.
                audioBound = true;
                updateRemoteLayout();
            } catch (RemoteException e) {
                e.printStackTrace();
                releaseAudioBinding();
            } catch (Exception e) {
                e.printStackTrace();
                releaseAudioBinding();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("RemoteFragment", "onServiceDisconnected");
            // After a disconnect the binding stays registered and Android may call
            // onServiceConnected again when the service returns. audioBindRequested therefore
            // stays true, so onDestroy still unbinds.
            audioBound = false;
            remoteService = null;
            updateRemoteLayout();
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            Log.d("RemoteFragment", "onBindingDied");
            // Handle binding died (service process might have crashed or was killed)
            audioBound = false;
            remoteService = null;
            updateRemoteLayout();
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            Log.d("RemoteFragment", "onNullBinding");
            // Handle null binding (service returned null during connection)
            audioBound = false;
            remoteService = null;
            updateRemoteLayout();
        }
    };

    /**
     * The three tab handlers map the remote, touchpad and apps tabs to indexes 0, 1 and 2 of
     * selectTab.
     */
    private void onRemoteTabClick(View v) {
        selectTab(0);
    }

    private void onTouchpadTabClick(View v) {
        selectTab(1);
    }

    private void onAppsTabClick(View v) {
        selectTab(2);
    }
}
