package app.brands;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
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
 * items is what is displayed. filteredItems holds the full source list that every query searches.
 */
public class FilterableRemoteAdapter extends RecyclerView.Adapter implements Filterable {
    private final AppCompatActivity activity; // Activity context
    List items; // List of items to filter
    private List filteredItems; // Filtered list of items for display


    // Constructor to initialize the adapter with the list of items and activity
    public FilterableRemoteAdapter(List list, AppCompatActivity appCompatActivity) {
        this.items = list;
        // Both fields start as the same list. publishResults later replaces only items, so
        // filteredItems keeps every entry and a new query searches the whole set, not just the
        // previous result.
        this.filteredItems = list;
        this.activity = appCompatActivity; // Store the activity context
    }

    // Method to return the total number of items in the adapter
    @Override
    public int getItemCount() {
        // If items list is null, initialize it
        if (items == null)
            items = new ArrayList<>();
        // A null list is replaced by an empty one, so the count is 0 instead of throwing.
        return items.size();
    }

    // Method to bind data to the views in the ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Set the text of the TextView in the ViewHolder to the item at the current position
        FilterableRemoteViewHolder.getNameView((FilterableRemoteViewHolder) viewHolder).setText((CharSequence) items.get(position));
    }

    // Static method to get the activity from the adapter
    static AppCompatActivity getActivity(FilterableRemoteAdapter filterableRemoteAdapter) {
        return filterableRemoteAdapter.activity; // Return the activity context
    }

    // Static method to get the filtered items from the adapter
    static List getFilteredItems(FilterableRemoteAdapter filterableRemoteAdapter) {
        return filterableRemoteAdapter.filteredItems;
    }


    // Static method to set the filtered items in the adapter
    static void setFilteredItems(FilterableRemoteAdapter filterableRemoteAdapter, List list) {
        filterableRemoteAdapter.filteredItems = list;
    }

    // Method to create a filter for the adapter
    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            // Method to perform the filtering based on the search query
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Initialize FilterResults to hold the filtered data
                Filter.FilterResults filterResults = new Filter.FilterResults();
                ArrayList arrayList = new ArrayList(); // List to hold the filtered results

                // If filteredItems is null, create a new list from the original items
                if (FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this) == null)
                    FilterableRemoteAdapter.setFilteredItems(FilterableRemoteAdapter.this, new ArrayList<>(FilterableRemoteAdapter.this.items));

                // If the charSequence is null or empty, return all filtered items
                if (charSequence == null || charSequence.length() == 0) {
                    // An empty or null query returns the source list object itself, so items and
                    // filteredItems point to the same list again.
                    filterResults.count = FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this).size();
                    filterResults.values = FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this);
                } else {
                    // Convert the charSequence to a lowercase string for case-insensitive filtering
                    CharSequence charSequence2 = charSequence.toString().toLowerCase();

                    // Loop through the filtered items to find matches based on the query
                    for (int i = 0; i < FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this).size(); i++) {
                        // Case-insensitive prefix match using the default locale. For example,
                        // "so" matches "Sony" and "SONY" but not "Samsung" or "XSony". Entries
                        // must be Strings, or the cast throws.
                        if (((String) FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this).get(i)).toLowerCase().startsWith(charSequence2.toString())) {
                            arrayList.add((String) FilterableRemoteAdapter.getFilteredItems(FilterableRemoteAdapter.this).get(i)); // Add matching items to the list
                        }
                    }
                    // Update the count and values of the filter results
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                }
                return filterResults; // Return the results of the filtering operation
            }

            // Method to publish the results of the filtering operation
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Cast filterResults.values to ArrayList and update the items list
                items = (ArrayList) filterResults.values;
                // publishResults runs on the main thread, which LiveData.setValue requires. Any
                // non-empty result clears noResults.
                if (items.size() >= 1) {
                    AppUtils.noResults.setValue(false); // Set LiveData to indicate results are found
                } else {
                    AppUtils.noResults.setValue(true); // Set LiveData to indicate no results
                }
                notifyDataSetChanged(); // Refresh the RecyclerView to display the filtered results
            }
        };
    }

    // Method to create a new ViewHolder instance for the RecyclerView
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate the layout for each item and create a new ViewHolder
        return new FilterableRemoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_row_layout, viewGroup, false));
    }

    // ViewHolder class to hold references to the views for each item in the RecyclerView
    public class FilterableRemoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView; // TextView to display the item name

        // Constructor to initialize the ViewHolder with the item's view
        public FilterableRemoteViewHolder(View view) {
            super(view);
            // Find the TextView for the item name by its ID
            this.nameView = (TextView) view.findViewById(R.id.tv_name);

            // Set an OnClickListener for the entire item view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Go through the interstitial manager, then open the remote activity
                    InterstitialAdManager.getInstance().showWithActionCounter(FilterableRemoteAdapter.getActivity(FilterableRemoteAdapter.this), this::openRemoteActivity);
                }

                // Method to open the remote activity once the interstitial step is done
                private void openRemoteActivity(boolean proceed) {
                    // Reset user action counter if requested
                    if (proceed) {
                        // A true flag resets the stored action counter to 0 before opening the
                        // remote.
                        AppPrefs.getInstance(activity).setUserActionCounter(0);
                    }
                    // Start the OldMainRemoteActivity
                    Intent intent = new Intent(FilterableRemoteAdapter.this.activity, OldMainRemoteActivity.class);
                    FilterableRemoteAdapter.this.activity.startActivity(intent);
                }
            });
        }

        // Static method to get the name TextView from the ViewHolder
        static TextView getNameView(FilterableRemoteViewHolder filterableRemoteViewHolder) {
            return filterableRemoteViewHolder.nameView; // Return the name TextView
        }
    }
}
