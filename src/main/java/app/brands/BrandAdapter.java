/*
 * Shows a searchable list of brand names in a RecyclerView and opens a remote screen for the row
 * the user taps, after an interstitial ad step. The adapter keeps a master list and a displayed
 * list. A Filter narrows the displayed list by a case-insensitive name prefix, tells the hosting
 * context whether any match remains, and refreshes every row. Binding, item count and taps all
 * read the displayed list, so they follow the last published filter. A tap records the brand and
 * hands control to the ad manager. Its callback finds the brand again and switches on the exact
 * name to start one of two activities, or shows a toast.
 */
package app.brands;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import com.efs.universal.EFSIRActicities.EFS_IR_Main_Activity;
import com.efs.universal.EFSIRActicities.More_IR_Remotes_Activity;
import com.efs.universal.tv.remote.alltvremote.control.R;
import model.BrandItem;

import java.util.ArrayList;
import java.util.Random;

/**
 * Filterable lets a search box call getFilter().filter(query). The adapter reads the context
 * passed in as both the empty-state listener and an AppCompatActivity, so that context must be
 * both.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> implements Filterable  {
   /**
    * Four color strings in #RRGGBB form. The array is public and mutable, so any holder of the
    * adapter can change its entries.
    */
   public String[] colors = {"#3F51B5", "#FF9800", "#009688", "#673AB7"};
    Context context;
    LayoutInflater inflater;
    /**
     * Master list that filtering searches. It is a raw ArrayList, and every read casts the element
     * to BrandItem, so any element of another type throws ClassCastException during bind, filter
     * or click.
     */
    private ArrayList brands;
    /**
     * List currently on screen. The row count, each bound title and each tap index into this list,
     * and publishResults replaces it after every filter pass.
     */
    private ArrayList filteredBrands;
    /**
     * Gets the constructor's list. No filter step reassigns it.
     */
    ArrayList<BrandItem> visibleBrands;
    AppCompatActivity activity;


    /* interface for empty state changes*/
    private final EmptyStateListener listener;
    /**
     * Called from publishResults after each filter pass. It gets true when at least one brand
     * matches and false when none does.
     */
    public interface EmptyStateListener{
        void onEmptyStateChanged(boolean visible);

    }

    /**
     * All three list fields end up pointing at the same list object, with no copy made. Until the
     * first filter runs, the full list is shown, and the adapter sees later changes the caller
     * makes to that list, though it only redraws after a notify call. The cast to
     * EmptyStateListener throws ClassCastException at construction if the context does not
     * implement that interface.
     */
    public BrandAdapter(Context context, ArrayList brands, AppCompatActivity activity) {
        this.brands = brands;
        this.visibleBrands = brands;
        this.filteredBrands = brands;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        listener = (EmptyStateListener) context;

    }

    /**
     * Inflates a row with the parent so the parent's layout params apply. attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_row_layout, parent, false));
    }
    /**
     * Overwritten by every bind, so it holds the last bound position and not the tapped row. The
     * click path uses getAdapterPosition for that reason.
     */
    int position;
    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, final int position) {
        this.position = position;
        // Each call builds a fresh Random and an opaque color. Alpha is fixed at 255, and each
        // channel comes from nextInt(256), which gives 0 to 255 inclusive.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        // With no context the method returns before setting text, so a recycled view keeps
        // whatever title it last showed.
        if (context == null) {return;}
        // The position comes from the same filteredBrands that getItemCount measured, so it stays
        // in range as long as the list is not swapped between the two calls.
        holder.titleView.setText(((BrandItem) filteredBrands.get(position)).name);
   }

   /**
    * Follows the last published filter result. For example, with 10 brands and 3 prefix matches,
    * RecyclerView lays out 3 rows.
    */
   @Override
    public int getItemCount() {
        return filteredBrands.size();
    }

    /**
     * Each call returns a new Filter that shares this adapter's list fields. Android runs
     * performFiltering on a worker thread and publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Holds the result. values is the list to show and count is its size.
                FilterResults filterResults = new FilterResults();
                ArrayList filteredList = new ArrayList<BrandItem>();

                // If the master list is null, it is rebuilt as a copy of whatever is currently
                // displayed, so later queries search that copy.
                if (brands ==  null) {
                    brands = new ArrayList<>(filteredBrands);
                }

                // An empty or null query returns the master list object itself, not a copy. After
                // the search is cleared, filteredBrands and brands are the same object again.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = brands.size();
                    filterResults.values = brands;
                } else {
                    // Both the query and each name are lowercased the same way, using the default
                    // locale, so the match ignores case. For example, query "AL" becomes "al" and
                    // matches "Alpha" and "Alto" but not "Beta", giving a count of 2.
                    String filterPattern = charSequence.toString().toLowerCase();
                    for(int i = 0; i < brands.size(); i++ ) {
                        // This is a prefix test only, so "ab" matches "Abc" but not "Cab". Matches
                        // keep the master list's order.
                        if(((BrandItem)brands.get(i)).name.toLowerCase().startsWith(filterPattern.toString())){
                            filteredList.add(brands.get(i));
                        }
                    }
                    // count is set from the new list so it agrees with values. A query with no
                    // matches gives count 0 and an empty list, never null.
                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            // Runs on the main thread, so swapping the list and notifying here does not race with
            // binding.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // From here on, getItemCount, onBindViewHolder and the click handler all read this
                // new list.
                filteredBrands = (ArrayList) filterResults.values;

                // For example, 3 matches pass true and 0 matches pass false. The null checks skip
                // the callback without stopping the refresh below.
                if (filteredBrands.size() >= 1) {
                    if (listener != null) {
                        listener.onEmptyStateChanged(true);
                    }
                } else{
                    if (listener != null) {
                        listener.onEmptyStateChanged(false);
                    }
                }
                // No per-item diff is computed, so every visible row is rebound against the new
                // list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * An inner, non-static class, because it reads the adapter's filteredBrands and context. Each
     * holder is created once and reused for many rows.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            // tv_name must exist in adapter_row_layout. If it is missing, titleView is null and
            // the first bind throws.
            titleView = itemView.findViewById(R.id.tv_name);
            // One listener is built per holder, not per bind, so its state is overwritten on every
            // tap of whichever row the holder shows at the time.
            itemView.setOnClickListener(new View.OnClickListener() {
                // The brand under the row when it was tapped.
                private BrandItem tapped;
                // Callback from the ad manager. When it reports that an ad was shown, the user
                // action counter in AppPrefs resets to 0. Whether or not an ad was shown, the
                // brand opens if it is still listed.
                private void openAfterAd(boolean adShown) {
                    if (adShown) {
                        AppPrefs.getInstance(context)
                                .setUserActionCounter(0);
                    }
                    // The brand is taken at tap time and looked up again in the current
                    // filteredBrands, so a refilter while the ad was up cannot change it.
                    int current = filteredBrands.indexOf(tapped);
                    // indexOf returns -1 when the tapped brand is no longer in the displayed list,
                    // for example after a query that excludes it. Then nothing opens and no toast
                    // appears. The lookup relies on BrandItem's equals.
                    if (current >= 0) {
                        openBrand(current);
                    }
                }

                @Override
                public void onClick(View view) {
                    // getAdapterPosition reflects data changes that have not been laid out yet, so
                    // it can differ from the position used at bind time.
                    int pos = getAdapterPosition();
                    // NO_POSITION is returned while the holder is being removed or the data
                    // changed before layout. Returning here avoids calling get(-1) and getting an
                    // IndexOutOfBoundsException.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is taken now and not at callback time, so the ad delay cannot shift
                    // which brand opens.
                    tapped = (BrandItem) filteredBrands.get(pos);
                    // The cast needs the context to be an AppCompatActivity, or it throws
                    // ClassCastException on tap. Opening the brand is deferred to openAfterAd
                    // through a method reference instead of running here.
                    InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) context, this::openAfterAd);
                }
            });
        }

        // Opens the remote screen for the brand at the given position, or shows a notice for brands without one.
        private void openBrand(int position) {
            // A switch on a String compares the whole name exactly, case and spacing included, and
            // throws NullPointerException for a null name. Any brand added to the list needs its
            // own case here, or tapping it only shows the toast.
            switch (((BrandItem)filteredBrands.get(position)).name) {
                // Each case starts one of two screens and passes its own label as the brand_name
                // extra, so the receiving screen gets the same text the list shows.
                case "TataSKY STB":
                    // The context was cast to an activity in onClick, so startActivity needs no
                    // new-task flag here.
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "TataSKY STB"));
                    break;
                // This case goes to the second screen class. Which class a label opens is set only
                // by this switch.
                case "Alba":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Alba"));
                    break;
                case "BGH":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "BGH"));
                    break;
                case "Bauhn":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Bauhn"));
                    break;
                case "Atec":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Atec"));
                    break;
                case "Changhong":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Changhong"));
                    break;
                case "Broksonic":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Broksonic"));
                    break;
                case "Ecco":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Ecco"));
                    break;
                case "NFusion STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "NFusion STB"));
                    break;
                case "Jensen":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Jensen"));
                    break;
                case "Arcelik":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Arcelik"));
                    break;
                case "Medion TV":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Medion TV"));
                    break;
                case "BBK":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "BBK"));
                    break;
                case "Loewe":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Loewe"));
                    break;
                case "Venturer":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Venturer"));
                    break;
                case "Orion":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Orion"));
                    break;
                case "Sansui":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Sansui"));
                    break;
                case "Polaroid":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Polaroid"));
                    break;
                case "Logik":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Logik"));
                    break;
                case "Mitsubishi":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Mitsubishi"));
                    break;
                case "PHILIPS":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "PHILIPS"));
                    break;
                case "Fujitsu":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Fujitsu"));
                    break;
                case "Polytron":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Polytron"));
                    break;
                case "Kolin":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Kolin"));
                    break;
                case "Condor":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Condor"));
                    break;
                // Labels can contain spaces and punctuation such as this slash. The extra carries
                // the label unchanged, slash included.
                case "Atlanta DTH/STB":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Atlanta DTH/STB"));
                    break;
                case "SAMSUNG":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "SAMSUNG"));
                    break;
                case "Technika":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Technika"));
                    break;
                case "Isymphony":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Isymphony"));
                    break;
                case "Horizon STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Horizon STB"));
                    break;
                case "NEC":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "NEC"));
                    break;
                case "Nexus":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Nexus"));
                    break;
                case "JVC":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "JVC"));
                    break;
                case "Mascom":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Mascom"));
                    break;
                case "Micromax":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Micromax"));
                    break;
                case "AudioSonic":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "AudioSonic"));
                    break;
                // This label ends in a suffix and is matched as a whole string, so the list entry
                // must carry the same suffix to reach this case.
                case "SAMSUNG 2":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "SAMSUNG 2"));
                    break;
                case "Onida":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Onida"));
                    break;
                case "Hitachi":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Hitachi"));
                    break;
                case "VU":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "VU"));
                    break;
                case "Chanllenger TV":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Chanllenger TV"));
                    break;
                case "Kogan":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Kogan"));
                    break;
                case "Ilo":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Ilo"));
                    break;
                case "Dell":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Dell"));
                    break;
                case "TCL":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "TCL"));
                    break;
                case "SONY":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "SONY"));
                    break;
                case "Sylvania":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Sylvania"));
                    break;
                case "Durabrand":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Durabrand"));
                    break;
                case "Acer":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Acer"));
                    break;
                case "Pioneer":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Pioneer"));
                    break;
                case "AOC":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "AOC"));
                    break;
                case "Elekta":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Elekta"));
                    break;
                case "Soniq":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Soniq"));
                    break;
                case "Niko":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Niko"));
                    break;
                case "SHARP":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "SHARP"));
                    break;
                case "Symphonic":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Symphonic"));
                    break;
                case "Rubin":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Rubin"));
                    break;
                case "GoldStar":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "GoldStar"));
                    break;
                case "Toshiba":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Toshiba"));
                    break;
                case "ELENBERG":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "ELENBERG"));
                    break;
                // Labels ending in STB use the same two target screens as the others, with no
                // separate handling.
                case "NEXT STB":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "NEXT STB"));
                    break;
                case "Grundig":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Grundig"));
                    break;
                case "Emerson":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Emerson"));
                    break;
                case "Akai":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Akai"));
                    break;
                case "Dynex":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Dynex"));
                    break;
                case "Saba":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Saba"));
                    break;
                case "Vizio":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Vizio"));
                    break;
                case "Proscan":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Proscan"));
                    break;
                case "Hyundai":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Hyundai"));
                    break;
                case "Konka":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Konka"));
                    break;
                case "CCE":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "CCE"));
                    break;
                case "HiSense":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "HiSense"));
                    break;
                case "Telefunken":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Telefunken"));
                    break;
                case "Humax":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Humax"));
                    break;
                case "Kendo":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Kendo"));
                    break;
                case "Orange STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Orange STB"));
                    break;
                case "Haier":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Haier"));
                    break;
                case "Beko":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Beko"));
                    break;
                case "GoldMaster STB":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "GoldMaster STB"));
                    break;
                case "Telstra STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Telstra STB"));
                    break;
                case "Vestel":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Vestel"));
                    break;
                case "EchoStar STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "EchoStar STB"));
                    break;
                case "Thomson":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Thomson"));
                    break;
                case "Daewoo":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Daewoo"));
                    break;
                case "UMC":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "UMC"));
                    break;
                case "Prima":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Prima"));
                    break;
                case "Dick Smith":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Dick Smith"));
                    break;
                case "Admiral":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Admiral"));
                    break;
                // This label and an earlier one differ only in their last word, and each is its
                // own case with its own extra.
                case "Chanllenger STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Chanllenger STB"));
                    break;
                case "Denon":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Denon"));
                    break;
                case "Videocon STB":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Videocon STB"));
                    break;
                case "AudioVox":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "AudioVox"));
                    break;
                case "OKI":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "OKI"));
                    break;
                case "Veon":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Veon"));
                    break;
                case "Mystery":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Mystery"));
                    break;
                case "RCA":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "RCA"));
                    break;
                case "Element":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Element"));
                    break;
                case "Shivaki":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Shivaki"));
                    break;
                case "Sinotec":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Sinotec"));
                    break;
                case "Sanyo":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Sanyo"));
                    break;
                case "Mitsai":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Mitsai"));
                    break;
                case "Supra":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Supra"));
                    break;
                case "Vivax":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Vivax"));
                    break;
                case "Continental":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Continental"));
                    break;
                case "Comcast STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Comcast STB"));
                    break;
                case "Seiki":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Seiki"));
                    break;
                case "Insignia":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Insignia"));
                    break;
                case "Blaupunkt":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Blaupunkt"));
                    break;
                case "Noblex":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Noblex"));
                    break;
                case "Singer":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Singer"));
                    break;
                case "Teac":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Teac"));
                    break;
                case "Nikai":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Nikai"));
                    break;
                case "LG":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "LG"));
                    break;
                case "Magnavox":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Magnavox"));
                    break;
                case "SEG":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "SEG"));
                    break;
                case "Apex":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Apex"));
                    break;
                case "Funai":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Funai"));
                    break;
                case "Skywirth":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Skywirth"));
                    break;
                case "Olevia":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Olevia"));
                    break;
                case "Palsonic":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Palsonic"));
                    break;
                case "Philco":
                    context.startActivity(new Intent(context, More_IR_Remotes_Activity.class).putExtra("brand_name", "Philco"));
                    break;
                case "Promac":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Promac"));
                    break;
                case "Reliance STB":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Reliance STB"));
                    break;
                case "ASUS":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "ASUS"));
                    break;
                case "Aiwa":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Aiwa"));
                    break;
                case "Bush":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Bush"));
                    break;
                case "DEXP":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "DEXP"));
                    break;
                case "Colby":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Colby"));
                    break;
                case "Scott":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Scott"));
                    break;
                case "Wansa":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Wansa"));
                    break;
                // The last named case. Any name after this point in the list falls to the default.
                case "Panasonic":
                    context.startActivity(new Intent(context, EFS_IR_Main_Activity.class).putExtra("brand_name", "Panasonic"));
                    break;
                // Reached by any name that has no case, including one that differs from a label
                // only in case or spacing. It opens no screen.
                default:
                    // Shows a short toast made of the brand name followed by a fixed suffix. The
                    // position was already checked in openAfterAd, so the lookup here stays in
                    // range.
                    Toast.makeText(context, "" + ((BrandItem)filteredBrands.get(position)).name + " Comming Soon",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
