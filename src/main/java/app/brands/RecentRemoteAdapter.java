package app.brands;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over String entries. The list is persisted as one preference string, with each entry
 * followed by "@@@".
 */
public class RecentRemoteAdapter extends RecyclerView.Adapter {

    // List to hold recent remote items
    private List items;

    // Activity context for accessing resources and intent
    private final AppCompatActivity activity;

    // Flag to control the visibility of the delete button
    boolean deleteHidden;

    // Constructor to initialize the adapter with items, activity, and deleteHidden flag
    public RecentRemoteAdapter(List items, AppCompatActivity activity, boolean deleteHidden) {
        // The caller's list is kept by reference, so deletions here also change that list.
        this.items = items;
        this.activity = activity;
        // Read only when a holder is built, so changing it later affects only holders created
        // afterwards.
        this.deleteHidden = deleteHidden;
    }

    // ViewHolder class for the RecentRemoteAdapter that holds references
// to the item views and their click listeners.
    private class RecentRemoteViewHolder extends RecyclerView.ViewHolder {
        TextView itemText; // TextView to display the item
        ImageView deleteIcon; // ImageView for the delete icon

        // Constructor initializes the ViewHolder with the item view
        public RecentRemoteViewHolder(View itemView) {
            super(itemView);

            // Find the TextView for the item text by its ID
            this.itemText = (TextView) itemView.findViewById(R.id.recent_item_text_id);

            // Find the ImageView for the delete icon by its ID
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon_id);

            // If the deleteHidden flag is true, hide the delete icon
            if (RecentRemoteAdapter.this.deleteHidden) {
                // GONE, so the icon takes no space in the row.
                this.deleteIcon.setVisibility(View.GONE);
            }

            // Set an OnClickListener for the delete icon to handle deletion
            deleteIcon.setOnClickListener(new View.OnClickListener() { // Anonymous inner class for click handling
                // getAdapterPosition is -1 (NO_POSITION) while a row is being removed or is not
                // bound, and such clicks do nothing. After items.remove it still reports the old
                // slot, because the adapter has not yet been notified, so notifyItemRemoved gets
                // the right index.
                @Override
                public void onClick(View view) {
                    // Ensure the position is valid (not -1) before proceeding
                    if (RecentRemoteViewHolder.this.getAdapterPosition() != -1) {
                        // Remove the item from the list based on its position
                        items.remove(RecentRemoteViewHolder.this.getAdapterPosition());

                        // Notify the outer adapter that an item has been removed
                        RecentRemoteViewHolder.this.getOuterAdapter().notifyItemRemoved(RecentRemoteViewHolder.this.getAdapterPosition());

                        // Save the updated list of items to the preferences
                        RecentRemoteViewHolder.this.saveItems();
                    }
                }
            });

            // Set an OnClickListener for the entire item view
            itemView.setOnClickListener(new View.OnClickListener() { // Anonymous inner class for handling item clicks
                @Override
                public void onClick(View view) {
                    // Go through the interstitial manager, then open the remote activity
                    InterstitialAdManager.getInstance().showWithActionCounter(activity, this::openRemoteActivity);
                }

                // Method to open the remote activity once the interstitial step is done
                private void openRemoteActivity(boolean proceed) {
                    // Reset user action counter if requested
                    if (proceed) {
                        // A true flag from the interstitial manager resets the stored action
                        // counter to 0 before opening the remote.
                        AppPrefs.getInstance(RecentRemoteAdapter.this.activity).setUserActionCounter(0);
                    }
                    // Start the OldMainRemoteActivity
                    Intent intent = new Intent(RecentRemoteAdapter.this.activity, OldMainRemoteActivity.class);
                    RecentRemoteAdapter.this.activity.startActivity(intent);
                }
            });
        }

        // Method to save the current list of items to persistent storage
        void saveItems() {
            // Retrieve the AppPrefs instance for saving preferences
            AppPrefs appPrefs = AppPrefs.getInstance(activity);

            // If the list of items is empty, clear the recent remote storage
            if (RecentRemoteAdapter.this.items.size() == 0) {
                // An empty list stores an empty string and sets emptyRecent to true so observers
                // can react to having no recents.
                appPrefs.setRecentSmartTvRemote(""); // Clear stored remote data

                // Notify that there are no recent items
                AppUtils.emptyRecent.setValue(true);
            } else if (RecentRemoteAdapter.this.items != null) {
                // Clear existing data in preferences
                appPrefs.setRecentSmartTvRemote("");

                // Loop through the list of items and save each one with a delimiter
                for (int i = 0; i < items.size(); i++) {
                    // Each pass rereads the stored value and appends to it. For example, ["A",
                    // "B"] becomes "A@@@B@@@", with a trailing delimiter after the last entry.
                    appPrefs.setRecentSmartTvRemote(appPrefs.getRecentSmartTvRemote() + ((String) items.get(i)) + "@@@");
                }
            }
        }

        // Helper method to get the outer adapter from the inner class
        final RecentRemoteAdapter getOuterAdapter() {
            // Return the outer RecentRemoteAdapter instance
            return RecentRemoteAdapter.this;
        }
    }


    // Method to create a new ViewHolder instance for the RecyclerView
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout from XML and return a new ViewHolder wrapping it
        return new RecentRemoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_remote_item, parent, false));
    }

    // Method to bind data to the views in the ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Set the text of the item at the specified index in the TextView of the ViewHolder
        ((RecentRemoteViewHolder) holder).itemText.setText((CharSequence) items.get(index));
    }

    // Method to return the total number of items in the adapter
    @Override
    public int getItemCount() {
        // Check if the items list is null and initialize it if necessary
        if (items == null)
            items = new ArrayList<>();

        // Return the size of the list of items
        return items.size();
    }


    // Static method to get the items from a provided adapter instance
    static List getItems(RecentRemoteAdapter adapter) {
        // Return the list of items contained in the specified adapter
        return adapter.items;
    }

    // Static method to get the activity from a provided adapter instance
    static AppCompatActivity getActivity(RecentRemoteAdapter adapter) {
        // Return the AppCompatActivity associated with the specified adapter
        return adapter.activity;
    }

}
