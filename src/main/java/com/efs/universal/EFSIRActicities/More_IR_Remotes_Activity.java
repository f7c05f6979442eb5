/*
 * Shows a swipeable set of IR remote layouts for one brand, chosen from the "brand_name" intent
 * extra. onCreate reads the brand. loadBrandRemotes then builds a RemotePagerAdapter whose pages
 * are fragments picked by a string switch, and attaches it to the ViewPager. A page counter and
 * the previous/next buttons read the current item and the adapter count from that same pager, so
 * the adapter must be attached before they are used. The back button and the system back action
 * both close the activity.
 */
package com.efs.universal.EFSIRActicities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.NativeAdManager;
import app.ixvadex.*;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so the back button can pass this to setOnClickListener;
 * onClick tells views apart by id.
 */
public class More_IR_Remotes_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * A new adapter is created by every call to loadBrandRemotes. The Akai and Alba helpers add
     * pages to this field, so it must exist before they run.
     */
    RemotePagerAdapter adapter;
    /**
     * Set once in onCreate from the intent. It drives both the switch that picks the pages and the
     * title text.
     */
    String brandName;
    /**
     * Looked up in initViews. Every other method reaches the pager through this field, either
     * directly or through getViewPager.
     */
    private ViewPager viewPager;
    TextView titleText;
    ImageView backButton, nextButton, prevButton;
    /**
     * Shows "current/total", with the current page counted from one.
     */
    TextView pageIndexText;

    /**
     * Adds the Alba pages to the adapter field in order and attaches that adapter to the given
     * pager. It does not create the adapter, so it works only after loadBrandRemotes has made one.
     */
    private void loadAlbaRemotes(ViewPager pager) {
        adapter.addFragment(new IxvaDexFragmentA2(), "ALBA-GENERIC");
        adapter.addFragment(new IxvaDexFragmentAlt7(), "ALBA-1");
        pager.setAdapter(adapter);
    }

    /**
     * Must run right after setContentView, because findViewById finds only views of the inflated
     * layout and loadBrandRemotes dereferences viewPager.
     */
    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.view_pager);
        // The counter text is updated by the separate listener registered in onCreate, not by this
        // one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Clicks on the back button arrive in onClick, which compares the view id with back_btn.
        backButton.setOnClickListener(this);
    }

    /**
     * Adds five Akai pages. The order of the calls fixes their positions, so "AKAI-GENERIC" is
     * position 0 and shown first, and "AKAI-4" is position 4.
     */
    private void loadAkaiRemotes(ViewPager pager) {
        adapter.addFragment(new IxvaDexFragment5(), "AKAI-GENERIC");
        adapter.addFragment(new RemoteFragmentLegacy(), "AKAI-1");
        adapter.addFragment(new IxvaDexFragment9(), "AKAI-2");
        adapter.addFragment(new IxvaDexFragment11(), "AKAI-3");
        adapter.addFragment(new IxvaDexFragment8(), "AKAI-4");
        pager.setAdapter(adapter);
    }

    // Fills the pager with the remote layouts available for the selected brand.
    public void loadBrandRemotes() {
        // Each call starts a fresh adapter, so calling this again replaces the pages instead of
        // appending to the earlier set.
        adapter = new RemotePagerAdapter(getSupportFragmentManager());

        // Case labels match exactly, including letter case and spaces, so "akai" falls to the
        // default branch. brandName must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (brandName) {
            // Each brand branch follows the same pattern: append pages with their titles, then
            // attach the adapter. A page's position equals the order of its addFragment call.
            case "Jensen":
                adapter.addFragment(new IxvaDexFragmentOne(), "JENSEN-GENERIC");
                adapter.addFragment(new IxvaDexAltFragment4(), "JENSEN-1");
                viewPager.setAdapter(adapter);
                break;

            case "Akai":
                loadAkaiRemotes(viewPager);
                break;

            case "Alba":
                loadAlbaRemotes(viewPager);
                break;

            case "Apex":
                adapter.addFragment(new IxvaDexFragment20(), "APEX-GENERIC");
                adapter.addFragment(new RemoteFragment3(), "APEX-1");
                adapter.addFragment(new TvRemoteFragment2(), "APEX-2");
                viewPager.setAdapter(adapter);
                break;
            case "Nexus":
                adapter.addFragment(new IxvaDexFragmentB(), "EFS_Nexus_general");
                adapter.addFragment(new ProntoRemoteFragment(), "Nexus-1");

                viewPager.setAdapter(adapter);
                break;
            // Titles reach the pager only through getPageTitle, and nothing in this class matches
            // on them, so their differing formats do not affect which page is shown.
            case "NEXT STB":
                adapter.addFragment(new IxvaDexAltFragment3(), "EFS_Next_2000_Series_XCI_Satellite_Receivers");
                adapter.addFragment(new RemoteFragmentA(), "EFS_Next_Minix_HD_YE_Series_Satellite_Receivers");
                adapter.addFragment(new IxvaDexFragmentTwo(), "EFS_Next_YE_15000HD_Satellite_Receiver");
                viewPager.setAdapter(adapter);
                break;
            case "Niko":
                adapter.addFragment(new IxvaDexFragment14(), "EFS_Niko_general");
                adapter.addFragment(new IxvaDexFragmentB2(), "Niko-1");
                viewPager.setAdapter(adapter);
                break;
            case "Orion":

                adapter.addFragment(new IxvaDexFragmentTwo2(), "ORION-1");
                adapter.addFragment(new IxvaDexFragmentSecondary2(), "ORION-2");
                adapter.addFragment(new RemoteVariantThreeFragment(), "ORION-3");
                adapter.addFragment(new RemoteFragment4(), "ORION-4");
                adapter.addFragment(new IxvaDexFragment22(), "ORION-5");
                adapter.addFragment(new IxvaDexFragmentC2(), "ORION-6");


                viewPager.setAdapter(adapter);
                break;
            case "Olevia":
                adapter.addFragment(new IxvaDexFragmentAlt9(), "EFS_Olevia_General");
                adapter.addFragment(new RemoteFragment2(), "Olveia-1");
                viewPager.setAdapter(adapter);
                break;
            case "Philco":
                adapter.addFragment(new IxvaDexFragmentC3(), "PHILCO-GENERIC");
                adapter.addFragment(new IxvaDexFragmentTwo3(), "PHILCO-1");
                viewPager.setAdapter(adapter);
                break;
            case "Prima":
                adapter.addFragment(new IxvaDexFragmentAlt5(), "PRIMA-GENERIC");
                adapter.addFragment(new ProntoRemoteAltFragment(), "PRIMA-1");
                viewPager.setAdapter(adapter);
                break;
            case "Changhong":
                adapter.addFragment(new IxvaDexFragment30(), "CHANGHONG-GENERIC");
                adapter.addFragment(new IxvaDexFragment33(), "CHANGHONG-1");
                viewPager.setAdapter(adapter);
                break;
            case "Videocon STB":
                adapter.addFragment(new IxvaDexFragment3(), "VIDEOCON_STB-1");
                adapter.addFragment(new IxvaDexFragmentAlt2(), "VIDEOCON_STB-2");

                viewPager.setAdapter(adapter);
                break;
            case "Sinotec":
                adapter.addFragment(new RemoteFragmentAlt(), "SINOTEC-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt12(), "SINOTEC-1");
                viewPager.setAdapter(adapter);
                break;
            case "Mitsubishi":
                adapter.addFragment(new IxvaDexFragmentOne3(), "Mitsubishi_1");
                adapter.addFragment(new IxvaDexFragmentB6(), "Mitsubishi_2");
                adapter.addFragment(new IxvaDexAltFragment7(), "Mitsubishi_3");


                viewPager.setAdapter(adapter);
                break;
            case "Mascom":
                adapter.addFragment(new IxvaDexFragment1(), "MASCOM_MC_200_RECEIVER");
                adapter.addFragment(new IxvaDexFragmentOne2(), "MASCOM_MC_500_T_RECEIVER");
                adapter.addFragment(new AltIxvaDexFragment(), "MASCOM_MC_SERIES_SATELLITE_1");
                adapter.addFragment(new IxvaDexFragmentPrimary2(), "MASCOM_MC_SERIES_SATELLITE_2");
                adapter.addFragment(new IxvaDexFragmentV24(), "MASCOM_MC2600HD_IRCI_PVR_SATELLITE_RECEIVER");


                viewPager.setAdapter(adapter);
                break;
            case "Durabrand":
                adapter.addFragment(new IxvaDexFragmentV22(), "DURA_BRAND-GENERIC");
                adapter.addFragment(new IxvaDexAltFragment2(), "DURA_BRAND-1");


                viewPager.setAdapter(adapter);
                break;
            case "Medion TV":
                adapter.addFragment(new IxvaDexFragmentB3(), "MEDION-GENERIC");
                adapter.addFragment(new RemoteVariantTwoFragment(), "MEDION-1");
                adapter.addFragment(new IxvaDexFragmentB4(), "MEDION-2");
                adapter.addFragment(new IxvaDexCompactFragment(), "MEDION-3");


                viewPager.setAdapter(adapter);
                break;
            case "NEC":
                adapter.addFragment(new IxvaDexFragmentLegacy2(), "NEC -1");
                adapter.addFragment(new TvRemoteAltFragment(), "NEC -2");
                adapter.addFragment(new RemoteControlFragmentAlt(), "NEC -3");
                adapter.addFragment(new IxvaDexFragmentB7(), "NEC -4");
                adapter.addFragment(new IxvaDexFragment31(), "NEC -5");
                adapter.addFragment(new IxvaDexFragment2(), "NEC -6");

                viewPager.setAdapter(adapter);
                break;

            case "Dynex":
                adapter.addFragment(new IxvaDexFragment7(), "DYNEX-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt4(), "DYNEX-1");


                viewPager.setAdapter(adapter);
                break;
            case "Funai":
                adapter.addFragment(new IxvaDexFragment18(), "FUNAI-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt11(), "FUNAI-1");
                viewPager.setAdapter(adapter);
                break;
            case "AOC":
                adapter.addFragment(new IxvaDexFragment15(), "AOC-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt10(), "AOC-1");
                adapter.addFragment(new IxvaDexFragment19(), "AOC-2");


                viewPager.setAdapter(adapter);
                break;
            case "Bauhn":
                adapter.addFragment(new IxvaDexFragment27(), "BAUHN-GENERIC");
                adapter.addFragment(new IxvaDexFragment28(), "BAUHN-1");


                viewPager.setAdapter(adapter);
                break;
            case "Element":
                adapter.addFragment(new IxvaDexFragment10(), "ELEMENTS-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt6(), "ELEMENTS-1");
                adapter.addFragment(new IxvaDexFragmentPrimary(), "ELEMENTS-2");


                viewPager.setAdapter(adapter);
                break;
            case "Emerson":
                adapter.addFragment(new IxvaDexFragment13(), "EMRSON GENERIC");
                adapter.addFragment(new IxvaDexFragmentV23(), "EMRSON -1");


                viewPager.setAdapter(adapter);
                break;


            case "Daewoo":
                adapter.addFragment(new IxvaDexFragmentSetA(), "DAEWOO-GENERIC");
                adapter.addFragment(new IxvaDexFragment35(), "DAEWOO-1");


                viewPager.setAdapter(adapter);
                break;


            case "Grundig":
                adapter.addFragment(new RemoteVariantOneFragment(), "GRUNDIG-1");
                adapter.addFragment(new IxvaDexAltFragment6(), "GRUNDIG -2");
                adapter.addFragment(new RemoteControlAltFragment(), "GRUNDIG -3");
                adapter.addFragment(new IxvaDexFragmentA4(), "GRUNDIG -4");


                viewPager.setAdapter(adapter);
                break;

            // A brand with one page: the counter shows "1/1", and both arrow buttons only show
            // their toasts.
            case "Dick Smith":
                adapter.addFragment(new IxvaDexFragment(), "DICKSMITH-1");


                viewPager.setAdapter(adapter);
                break;

            case "Atlanta DTH/STB":
                adapter.addFragment(new IxvaDexFragmentAlt13(), "ATLANTA_1-RECEIVER");
                adapter.addFragment(new IxvaDexFragment26(), "ATLANTA_2-RECEIVER");
                adapter.addFragment(new RemoteControlFragment2(), "ATLANTA_3-RECEIVER");
                adapter.addFragment(new IxvaDexFragment25(), "ATLANTA_4-RECEIVER");
                adapter.addFragment(new IxvaDexFragment23(), "ATLANTA_5-RECEIVER");


                viewPager.setAdapter(adapter);
                break;
            case "Polaroid":
                adapter.addFragment(new IxvaDexFragmentV1(), "POLAROID-GENERIC");
                adapter.addFragment(new RemoteFragment(), "POLAROID-1");
                adapter.addFragment(new RemoteFragmentB(), "POLAROID-2");
                adapter.addFragment(new IxvaDexFragment4(), "POLAROID-3");
                adapter.addFragment(new IxvaDexFragmentC4(), "POLAROID-4");
                adapter.addFragment(new IxvaDexFragmentSetB(), "POLAROID-5");
                adapter.addFragment(new IxvaDexAltFragment(), "POLAROID-6");


                viewPager.setAdapter(adapter);
                break;


            case "Palsonic":
                adapter.addFragment(new IxvaDexFragmentA5(), "PALSONIC-GENERIC");
                adapter.addFragment(new TvRemoteFragmentA(), "PALSONIC-1");

                viewPager.setAdapter(adapter);
                break;
            case "Hyundai":
                adapter.addFragment(new RemoteControlFragment(), "Hyundai-GENERIC");
                adapter.addFragment(new IxvaDexFragment6(), "Hyundai-1");
                adapter.addFragment(new IxvaDexFragmentAlt3(), "Hyundai-2");


                viewPager.setAdapter(adapter);
                break;


            case "GoldStar":
                adapter.addFragment(new IxvaDexFragmentA3(), "GOLDSTAR-GENERIC");
                adapter.addFragment(new TvRemoteAltFragment2(), "GOLDSTAR-1");

                viewPager.setAdapter(adapter);
                break;


            case "Technika":
                adapter.addFragment(new SimpleIxvaDexFragment(), "TECHNIKA-GENERIC");
                adapter.addFragment(new IxvaDexFragmentSetC(), "TECHNIKA-1");
                adapter.addFragment(new IxvaDexFragmentV2(), "TECHNIKA-2");

                viewPager.setAdapter(adapter);
                break;

            case "Pioneer":
                adapter.addFragment(new IxvaDexAltFragment8(), "PIONEER-GENERIC");
                adapter.addFragment(new IxvaDexControlFragment(), "PIONEER-1");

                viewPager.setAdapter(adapter);
                break;

            case "Logik":
                adapter.addFragment(new IxvaDexFragmentA(), "LOGIK-GENERIC");
                adapter.addFragment(new IxvaDexFragmentSecondary(), "LOGIK-1");
                adapter.addFragment(new IxvaDexFragmentAlt8(), "LOGIK-2");
                adapter.addFragment(new IxvaDexFragment16(), "LOGIK-3");


                viewPager.setAdapter(adapter);
                break;

            case "RCA":
                adapter.addFragment(new IxvaDexFragmentC(), "RCA-GENERIC");
                adapter.addFragment(new IxvaDexFragment12(), "RCA-TV");
                adapter.addFragment(new IxvaDexFragment17(), "RCA-TV-1");
                adapter.addFragment(new SecondRemoteFragment(), "RCA-TV-4");
                adapter.addFragment(new IxvaDexSecondaryFragment(), "RCA-TV-5");


                viewPager.setAdapter(adapter);
                break;

            case "SEG":
                adapter.addFragment(new IxvaDexFragment32(), "SEG-GENERIC");
                adapter.addFragment(new RemoteFragmentV2(), "SEG-1");

                viewPager.setAdapter(adapter);
                break;

            case "Sylvania":
                adapter.addFragment(new IxvaDexFragmentV3(), "SYLVANIA-GENERIC");
                adapter.addFragment(new IxvaDexControlLegacyFragment(), "SYLVANIA-1");
                adapter.addFragment(new IxvaDexFragmentV25(), "SYLVANIA-2");


                viewPager.setAdapter(adapter);
                break;

            case "Soniq":
                adapter.addFragment(new IxvaDexFragment24(), "SONIQ-GENERIC");
                adapter.addFragment(new IxvaDexFragmentAlt14(), "SONIQ-1");

                viewPager.setAdapter(adapter);
                break;

            case "Haier":
                adapter.addFragment(new IxvaDexFragment29(), "Haier_1");
                adapter.addFragment(new IxvaDexFragment34(), "HAIER_2");
                adapter.addFragment(new IxvaDexFragmentAlt(), "HAIER_3");
                adapter.addFragment(new IxvaDexFragmentLegacy(), "HAIER_4");
                adapter.addFragment(new IxvaDexFragmentA6(), "HAIER_5");
                adapter.addFragment(new TvRemoteFragment(), "HAIER_6");
                adapter.addFragment(new IxvaDexFragmentA7(), "HAIER_7");
                viewPager.setAdapter(adapter);
                break;
            case "Supra":
                adapter.addFragment(new TvRemoteFragmentB(), "SUPRA-GENERIC");
                adapter.addFragment(new IxvaDexFragmentB5(), "SUPRA-1");
                adapter.addFragment(new IxvaDexFragmentQuiet(), "SUPRA-2");
                viewPager.setAdapter(adapter);
                break;
            case "GoldMaster STB":
                adapter.addFragment(new IxvaDexAltFragment5(), "GOLD_MASTER_STB_2000-RECEIVER");
                adapter.addFragment(new IxvaDexFragment21(), "GOLD_MASTER_STB_35000-RECEIVER");
                viewPager.setAdapter(adapter);
                break;


            // Any other brand name lands here. The adapter stays empty, so getCount is 0 and the
            // counter set up in onCreate reads "0/0".
            default:
                Toast.makeText(More_IR_Remotes_Activity.this, brandName + " Comming Soon", Toast.LENGTH_SHORT).show();
                // An empty adapter keeps the page counter and navigation buttons working.
                viewPager.setAdapter(adapter);
                break;
        }
    }

    /**
     * Only the back button is registered with this listener, so any other id falls through and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
            onBackPressed();

    }

    /**
     * The order of steps matters. Views must be found before the pager is filled, and the pager
     * must have an adapter before the counter line calls getAdapter().getCount().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_more_remotes);
        initViews();
        // The starting intent must supply this extra, because getStringExtra returns null when it
        // is absent.
        brandName = getIntent().getStringExtra("brand_name");
        // Every branch of the switch, including default, attaches the adapter, and the counter
        // setup below relies on that.
        loadBrandRemotes();
        titleText = findViewById(R.id.title);
        pageIndexText = findViewById(R.id.current_frag_txt);
        titleText.setText(brandName);
        // Requests a native ad through NativeAdManager and places it in the native_container_id
        // frame.
        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_container_id), true);

        prevButton = findViewById(R.id.frag_back);
        nextButton = findViewById(R.id.frag_forward);

        // Registered after the adapter is attached, so it reacts only to later page changes; the
        // starting counter text is written separately below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the zero-based position into a one-based count: selecting position 2 of
                // Akai's five pages shows "3/5".
                pageIndexText.setText((position + 1) + "/" + getViewPager(More_IR_Remotes_Activity.this).getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener above fires only on later selections, so the first text is written here.
        // Haier's seven pages give "1/7", and a brand that hit the default branch gives "0/0".
        pageIndexText.setText((viewPager.getAdapter().getCount() > 0 ? "1" : "0") + "/" + viewPager.getAdapter().getCount());

        // Moves one page left and stops at position 0. setCurrentItem makes the pager call
        // onPageSelected, which refreshes the counter.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getViewPager returns the same viewPager field, so all three calls in this block
                // act on one pager.
                if (getViewPager(More_IR_Remotes_Activity.this)
                        .getCurrentItem()
                        > 0) {
                    getViewPager(More_IR_Remotes_Activity.this)
                            .setCurrentItem(
                                    getViewPager(More_IR_Remotes_Activity.this)
                                            .getCurrentItem() - 1
                            );

                } else {
                    // Reached on the first page, and also for a pager with no pages, where the
                    // current item is 0.
                    Toast.makeText(More_IR_Remotes_Activity.this, "Cant go back than this!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Works like the previous button, but the bound is the last index instead of 0.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Last valid index. For Akai's five pages it is 4, so positions 0 to 3 advance and
                // position 4 shows the toast. With an empty adapter it is -1, and no position
                // advances.
                int adapterSize = getViewPager(More_IR_Remotes_Activity.this).getAdapter().getCount() - 1;
                if (getViewPager(More_IR_Remotes_Activity.this)
                        .getCurrentItem()
                        < adapterSize) {
                    getViewPager(More_IR_Remotes_Activity.this)
                            .setCurrentItem(
                                    getViewPager(More_IR_Remotes_Activity.this)
                                            .getCurrentItem() + 1
                            );

                } else {
                    Toast.makeText(More_IR_Remotes_Activity.this, "No More Remotes In This TV Brand!!", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Static accessor that returns the activity's pager field and is used by the listeners in
     * onCreate. It reads the field at call time, so it returns the pager that initViews stored.
     */
    static ViewPager getViewPager(More_IR_Remotes_Activity activity) {
        return activity.viewPager;
    }

    /**
     * Finishes the activity directly instead of calling the superclass, so the back action closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    // Pager adapter holding one remote fragment per model, with its title.
    public static class RemotePagerAdapter extends FragmentPagerAdapter {

        /**
         * The two lists run in parallel: index i in fragments and index i in titles describe the
         * same page. They are raw List types, so getItem and getPageTitle cast on the way out.
         */
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        /**
         * Passes the support FragmentManager to FragmentPagerAdapter, which adds the page
         * fragments to it.
         */
        public RemotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends to both lists together, which keeps their sizes equal. Duplicates are allowed,
         * and each call adds one more page.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // The count comes from fragments alone. That is enough because addFragment keeps both
            // lists the same length.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be between 0 and getCount() - 1; ArrayList.get throws
            // IndexOutOfBoundsException outside that range.
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this when it has no fragment yet for a position. It
            // returns the instance that loadBrandRemotes created for that slot.
            return (Fragment) fragments.get(position);
        }
    }

}
