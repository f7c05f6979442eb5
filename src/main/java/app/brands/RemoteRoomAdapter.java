package app.brands;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import app.ir.AppPrefs;
import app.mirror.RecentRemotesFragment;

import com.efs.universal.EFSActivities.EFS_IR_tv_List_Activity;
import com.efs.universal.EFSActivities.HomeActivity;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.List;

/**
 * Adapter over DeviceRecord entries where position 0 is the add entry (view type 1) and every
 * later position is a saved room (view type 2). The context must be an AppCompatActivity, because
 * clicks cast it to one.
 */
public class RemoteRoomAdapter extends RecyclerView.Adapter {
    private final List rooms;
    private final Context context;
    /**
     * Set while the remote type dialog is being opened and cleared 1000 ms later on the main
     * looper. Taps in that window are ignored.
     */
    public boolean clickBlocked = false;
    private String selectedRoomName;

    // Constructor to initialize the adapter with rooms and context
    public RemoteRoomAdapter(Context context, List rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    // Method to handle room selection
    private void selectRoom(int position) {
        // Check the room type using the position
        DeviceRecord room = (DeviceRecord) rooms.get(position);
        selectedRoomName = room.getName();

        // Position 0 is the add entry, so it opens the remote type dialog instead of a remote.
        if (position == 0) {
            // A second tap within 1000 ms returns here, so a double tap opens only one dialog.
            if (clickBlocked)
                return; // If click is blocked, return without doing anything.

            // Set click blocked flag to true to prevent multiple clicks
            clickBlocked = true;

            // Show the remote type selection dialog
            showRemoteTypeDialog();

            // Use a handler to reset the click blocked flag after 1 second
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, the same thread that delivers clicks, so the flag is only
            // ever read and written on one thread.
            handler.postDelayed(new Runnable() {
                public void run() {
                    clickBlocked = false; // Allow clicks again
                }
            }, 1000);
        } else {
            // Every network type opens the remote through the interstitial manager
            if (room.getRemoteType().equalsIgnoreCase("WIFI")) {
                // openRemote is passed as the callback and receives the shouldReset flag. The cast
                // fails with ClassCastException if the context is not an AppCompatActivity.
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) context, this::openRemote);
            } else {
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) context, this::openRemote);
            }
        }
    }

    // Method to open the remote screen
    private void openRemote(boolean shouldReset) {
        // When the callback asks for a reset, the stored action counter goes back to 0 before
        // navigating.
        if (shouldReset) {
            AppPrefs.getInstance(this.context).setUserActionCounter(0);
        }

        // Navigate to the OldMainRemoteActivity
        Intent intent = new Intent(this.context, OldMainRemoteActivity.class);
        this.context.startActivity(intent);
    }

    // Method to bind data to the view holder
    public void bindRoom(RoomViewHolder holder, int index) {
        // Only view type 2 rows get text and a delete listener. Row 0 is left as inflated.
        DeviceRecord room = (DeviceRecord) this.rooms.get(index);

        // Check the view type of the holder
        if (holder.getItemViewType() == 2) {
            // Set the room name
            holder.roomNameText.setText(room.getDisplayName());

            // Set the room type based on its value
            if (room.getLocation() == 1) {
                // Room types 1 to 5 each map to their own label.
                holder.roomTypeText.setText(context.getResources().getText(R.string.drawing_room_txt)); // Set type based on room type
            } else if (room.getLocation() == 2) {
                holder.roomTypeText.setText(context.getResources().getText(R.string.bed_room_txt)); // Set type based on room type
            } else if (room.getLocation() == 3) {
                holder.roomTypeText.setText(context.getResources().getText(R.string.tv_lounge_txt)); // Set type based on room type
            } else if (room.getLocation() == 4) {
                holder.roomTypeText.setText(context.getResources().getText(R.string.office_txt)); // Set type based on room type
            } else if (room.getLocation() == 5) {
                holder.roomTypeText.setText(context.getResources().getText(R.string.kitchen_txt)); // Set type based on room type
            } else {
                // Any other room type, including 0 or negative values, shows the same label as
                // type 1.
                holder.roomTypeText.setText(context.getResources().getText(R.string.drawing_room_txt)); // Set type based on room type
            }

            // Handle the delete icon click event
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                // The index is captured at bind time. A deletion calls notifyDataSetChanged, which
                // rebinds every row, so captured indices match the list again.
                public void onClick(View view) {
                    // Show delete confirmation dialog
                    requestDelete(RemoteRoomAdapter.this, index);
                }
            });
        }
    }

    // Method to delete a room
    private void deleteRoom(final DeviceRecord room) {
        // The database delete runs on a worker thread. The list change and adapter refresh run in
        // onPostExecute on the main thread, where RecyclerView requires them.
        class DeleteRoomTask extends AsyncTask {

            // Method to perform the deletion in the background
            protected Void deleteInBackground(Void... voids) {
                // Delete the room from the database
                DatabaseHelper.getInstance(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this)).getDatabase().taskDao().deleteDevice(room);
                return null; // Return null as no result is needed
            }

            // Method to handle the result after deletion
            protected void onDeleted(Void result) {
                super.onPostExecute(result);
                // Passing the record rather than an int selects List.remove(Object), so the first
                // element equal to room is removed.
                rooms.remove(room); // Remove the room from the list
                notifyDataSetChanged(); // Notify the adapter to refresh the view

                // A size of 1 or less means only the add entry at position 0 is left.
                // RecentRemotesFragment.instance must be set by the time the task finishes.
                if (RemoteRoomAdapter.this.rooms.size() <= 1) {
                    RecentRemotesFragment.instance.updateRecentVisibility();
                }
            }

            @Override
            protected Object doInBackground(Object[] voids) {
                // execute is given a Void[] array, and the raw AsyncTask passes that same array
                // through, so this cast succeeds.
                return deleteInBackground((Void[]) voids);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is always null, since deleteInBackground returns null.
                onDeleted((Void) result);
            }
        }

// Execute the background task to delete the room
        new DeleteRoomTask().execute(new Void[]{});
    }

    // Method to show a confirmation dialog for deleting a room
    private void showDeleteDialog(int index) {
        // Create a new dialog
        final Dialog dialog = new Dialog(this.context, R.style.DialogStyle);
        dialog.setContentView(R.layout.delete_dialoug); // Set the dialog layout
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        dialog.getWindow().setLayout(
                -1,
                -1);
        dialog.show();
        // Set the dialog background to transparent
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception exception) {
        }

        // Set up buttons for confirming or canceling deletion
        Button noButton = (Button) dialog.findViewById(R.id.no);
        Button yesButton = (Button) dialog.findViewById(R.id.yes);

        // Set the click listener for the "Yes" button
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // index comes from bind time. If the list has shrunk since then, the
                    // IndexOutOfBoundsException is swallowed and the dialog still closes.
                    DeviceRecord record = (DeviceRecord) RemoteRoomAdapter.this.rooms.get(index);
                    // The delete is asynchronous, so the dialog closes before the database row and
                    // the list entry are gone.
                    RemoteRoomAdapter.this.deleteRoom(record);
                } catch (Exception exception) {
                }
                // Dismiss the dialog after deletion
                dialog.dismiss();
            }
        });

        // Set the click listener for the "No" button to just close the dialog
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Method to get the view type of an item: 1 for the first item, 2 for the rest
    @Override
    public int getItemViewType(int index) {
        // onCreateViewHolder only handles the two values returned here.
        if (index == 0) {
            return 1;
        }
        return 2;
    }

    // Method to create a new view holder
    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Despite its name, index is the view type from getItemViewType, so only 1 or 2 arrives
        // here.
        if (index == 1) {
            View view2 = inflater.inflate(R.layout.recent_add_item, parent, false);
            return new RoomViewHolder(view2);
        } else if (index != 2) {
            return null;
        } else {
            View view3 = inflater.inflate(R.layout.recent_added_single_item, parent, false);
            return new RoomViewHolder(view3);
        }
    }


    /**
     * 1 means Smart, 2 means IR. It is held on the adapter rather than the dialog, so the last
     * choice carries over when the dialog opens again.
     */
    int remoteType = 1;// Smart Remote

    // Method to show the remote type selection dialog
    public void showRemoteTypeDialog() {
        // Create a new dialog
        Dialog dialog = new Dialog(this.context, R.style.DialogStyle);// Set the custom dialog style
        // A window feature has to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// No title bar
        // Back presses and outside touches do not close it. Only the Next button dismisses it.
        dialog.setCancelable(false);// Prevent canceling on back press
        dialog.setContentView(R.layout.remote_type_dialog);// Set the dialog layout

        // Set the dialog background to transparent
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((int) Color.TRANSPARENT));
        } catch (Exception ignored) {
        }

        // Adjust the dialog layout to fit the screen
        dialog.getWindow().setLayout(-1, -1);

        // Initialize views for remote type selection
        LinearLayout smartLayout = (LinearLayout) dialog.findViewById(R.id.smart_layout);
        LinearLayout irLayout = (LinearLayout) dialog.findViewById(R.id.ir_layout);
        ImageView smartIcon = (ImageView) dialog.findViewById(R.id.iv_smart);
        TextView smartText1 = (TextView) dialog.findViewById(R.id.smart_txt1);
        TextView smartText2 = (TextView) dialog.findViewById(R.id.smart_txt2);
        ImageView irIcon = (ImageView) dialog.findViewById(R.id.iv_ir);
        TextView irText1 = (TextView) dialog.findViewById(R.id.ir_txt1);
        TextView irText2 = (TextView) dialog.findViewById(R.id.ir_txt2);

        // Set the click listener for the "Smart" remote type
        View.OnClickListener smartClickListener = new View.OnClickListener() {
            // Each option's listener restyles both options, so exactly one looks selected, and
            // remoteType follows that choice.
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Update UI to highlight smart remote type
                smartLayout.setBackground(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.remote_type_selected_bg));
                irLayout.setBackground(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.remote_type_unselected_bg));
                smartIcon.setImageDrawable(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.smart_selected_icon));
                irIcon.setImageDrawable(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.ir_unselected_icon));
                smartText1.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.selected_text_color));
                smartText2.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.selected_text_color));
                irText1.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.unselected_text_color));
                irText2.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.unselected_text_color));
                RemoteRoomAdapter.this.remoteType = 1; // Set Smart Remote type
            }
        };

        // Assign the click listener to the smart layout
        smartLayout.setOnClickListener(smartClickListener);

        // Set the click listener for the "IR" remote type
        irLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Update UI to highlight IR remote type
                smartLayout.setBackground(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.remote_type_unselected_bg));
                irLayout.setBackground(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.remote_type_selected_bg));
                smartIcon.setImageDrawable(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.smart_unselected_icon));
                irIcon.setImageDrawable(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getDrawable(R.drawable.ir_selected_icon));
                irText1.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.selected_text_color));
                irText2.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.selected_text_color));
                smartText1.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.unselected_text_color));
                smartText2.setTextColor(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).getResources().getColor(R.color.unselected_text_color));
                RemoteRoomAdapter.this.remoteType = 2; // Set IR Remote type
            }
        });

        // Set the click listener for the "Next" button
        final Button nextButton = (Button) dialog.findViewById(R.id.next_btn);
        // Type 1 goes through the interstitial manager to HomeActivity, and type 2 to the IR brand
        // list. Any other value just closes the dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Handle the next button click based on the selected remote type
                if (RemoteRoomAdapter.this.remoteType == 1) {
                    // Smart Remote selected: go through the interstitial manager
                    InterstitialAdManager.getInstance().showInterstitial((AppCompatActivity) RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this),
                            this::openRemoteActivity);
                } else if (RemoteRoomAdapter.this.remoteType == 2) {
                    // IR Remote selected: go through the interstitial manager to the IR brand list
                    InterstitialAdManager.getInstance().showInterstitial((AppCompatActivity) RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this),
                            this::openIrListActivity);
                }
                // Dismiss the dialog after making the selection
                dialog.dismiss();
            }

            // Method to open the home activity once the interstitial step is done
            private void openRemoteActivity(boolean shouldReset) {
                // Same reset rule as openRemote: a true flag sets the stored action counter to 0.
                if (shouldReset) {
                    // Reset the user action counter
                    AppPrefs.getInstance(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this)).setUserActionCounter(0);
                }
                // Start the HomeActivity for all cases (Smart Remote)
                Intent intent = new Intent(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this), HomeActivity.class);
                // This path opens HomeActivity, while tapping a saved room opens
                // OldMainRemoteActivity.
                RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).startActivity(intent);
            }

            // Method to open the IR brand list once the interstitial step is done
            private void openIrListActivity(boolean shouldReset) {
                if (shouldReset) {
                    AppPrefs.getInstance(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this)).setUserActionCounter(0);
                }
                RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this).startActivity(new Intent(RemoteRoomAdapter.this.getContext(RemoteRoomAdapter.this), EFS_IR_tv_List_Activity.class));
            }
        });

        // Show the dialog
        dialog.show();

    }

    // Method to get the total number of items in the adapter
    @Override
    public int getItemCount() {
        // The count includes the add entry at position 0.
        return this.rooms.size();
    }

    // ViewHolder for the RecyclerView items
    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView roomNameText;
        TextView roomTypeText;
        ImageView deleteIcon;


        /**
         * One holder class serves both layouts. bindRoom reads the three view fields only for view
         * type 2 rows.
         */
        public RoomViewHolder(View itemView) {
            super(itemView);

            roomNameText = (TextView) itemView.findViewById(R.id.drawing_room_txt);
            roomTypeText = (TextView) itemView.findViewById(R.id.location);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon_id);

            // Set a click listener for the entire item view
            itemView.setOnClickListener(this);
        }

        // Method to handle click events on the room item
        public void onClick(View view) {
            // Handle the room selection using the position of the item
            int position = getAdapterPosition();// Get the position of the clicked item
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RemoteRoomAdapter.onRoomClick(RemoteRoomAdapter.this, position);
        }
    }


    // Method to bind the view holder with data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // The cast holds because onCreateViewHolder only builds RoomViewHolder instances.
        bindRoom((RoomViewHolder) holder, index);
    }


    // Static method to get the context from the adapter
    static Context getContext(RemoteRoomAdapter adapter) {
        return adapter.context;
    }

    // Static method to get the rooms from the adapter
    static List getRooms(RemoteRoomAdapter adapter) {
        return adapter.rooms;
    }

    // Static method to remove a room from the adapter
    static void removeRoom(RemoteRoomAdapter adapter, DeviceRecord room) {
        // Deletion is asynchronous. The list and the database change only after the background
        // task ends.
        adapter.deleteRoom(room);
    }


    // Static method to request the deletion of a room
    static void requestDelete(RemoteRoomAdapter adapter, int position) {
        adapter.showDeleteDialog(position);
    }

    // Static method to handle room click events

    static void onRoomClick(RemoteRoomAdapter adapter, int position) {
        adapter.selectRoom(position);
    }
}
