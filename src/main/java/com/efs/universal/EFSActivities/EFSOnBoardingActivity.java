/*
 * Walks the user through four intro pages in a ViewPager, then leaves by one of three paths chosen
 * from the starting intent. The pager adapter inflates one layout per OnBoardingPage constant. A
 * page-change listener moves the selected dot, hides skip on the last page and relabels next as
 * finish. Skip, or next on the last page, goes through handleNextAction to
 * requestConsentThenProceed, which shows an interstitial through the action counter and then opens
 * the main activity, clears the mirroring intro flag, or simply finishes. A native ad is loaded
 * into its container when AppUtils allows it, and otherwise the container is hidden. The stored
 * language is applied last in onCreate, after skipText and nextButton are bound, because
 * onConfigurationChanged sets their text.
 */
package com.efs.universal.EFSActivities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import java.util.Locale;

public class EFSOnBoardingActivity extends AppCompatActivity {


    TextView nextButton;
    TextView skipText;
    LinearLayout skipLayout;
    /**
     * Both flags come from intent extras in onCreate. isFromScreenCast is read only when
     * isFromSplash is false, so at most one of them is true.
     */
    boolean isFromSplash = false;
    boolean isFromScreenCast = false;
    private AppPrefs prefs;

    /**
     * Shows an interstitial ad, then continues depending on where the onboarding was opened from.
     */
    private void requestConsentThenProceed() {
        // The splash case is checked first. With neither flag set, the ad callback only finishes
        // the activity.
        if (isFromSplash) {
            InterstitialAdManager.getInstance().showWithActionCounter(this, this::proceedToMain);
        } else if(isFromScreenCast){
            InterstitialAdManager.getInstance().showWithActionCounter(this,this::finishOnboarding);
        }else {
            InterstitialAdManager.getInstance().showWithActionCounter(this, this::closeOnboarding);
        }
    }

    /**
     * finish after startActivity removes onboarding, so back from the main activity does not
     * return here. Like the other two exits, it zeroes the action counter when the manager's flag
     * is true.
     */
    private void proceedToMain(boolean shouldReset) {
        if (shouldReset) {
            prefs.setUserActionCounter(0);
        }
        Intent i = new Intent(this, EFSMainActivity.class);
        startActivity(i);
        finish();
    }

    private void finishOnboarding(boolean shouldReset) {
        if (shouldReset) {
            prefs.setUserActionCounter(0);
        }
        // Clearing the intro flag is the only step that sets this exit apart from closeOnboarding.
        // It happens whether or not the counter was reset.
        prefs.setFirstTimeScreenMirroringIntro(false);
        finish();
    }

    private void closeOnboarding(boolean shouldReset) {
        if (shouldReset) {
            prefs.setUserActionCounter(0);
        }
        finish();
    }

    /**
     * Same steps as the main activity's setLocale: rewrite the resource locale, then call
     * onConfigurationChanged by hand so the skip and next labels reload.
     */
    public void setLocale(String code) {
        Locale locale = new Locale(code);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        onConfigurationChanged(config);
    }

    @Override
    public void onBackPressed() {
        // When started from splash, back finishes without touching the intro flag. From anywhere
        // else it marks the mirroring intro as seen before the default back handling.
        if (isFromSplash)
            finish();
        else {
            prefs.setFirstTimeScreenMirroringIntro(false);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Both views must be bound before this runs. onCreate calls setLocale only after
        // findViewById has set them.
        skipText.setText(R.string.skip_txt);
        nextButton.setText(R.string.next_txt);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_on_boarding);
        prefs = AppPrefs.getInstance(EFSOnBoardingActivity.this);
        // With no extras, both flags stay false and the exit flow ends in closeOnboarding.
        if (getIntent().getExtras() != null) {
            isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
            if (!isFromSplash) {
                isFromScreenCast = getIntent().getBooleanExtra("isFromScreenCast", false);
            }
        }
        if (AppUtils.shouldShowNativeAd(this)) {
            NativeAdManager nativeAdManager = new NativeAdManager();
            FrameLayout nativeAdContainer = findViewById(R.id.native_container_id);
            nativeAdManager.loadNativeAd(this,nativeAdContainer,false);
        }else{
            findViewById(R.id.native_container_id).setVisibility(View.GONE);
        }
        ViewPager viewPager= findViewById(R.id.viewpager);
        final OnBoardingPagerAdapter viewPagerAdapter = new OnBoardingPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        nextButton = findViewById(R.id.next_text_id);
        skipLayout = findViewById(R.id.skip_text_id);
        skipText = findViewById(R.id.text_skip);
        final ImageView dot1 = findViewById(R.id.dot1);
        final ImageView dot2 = findViewById(R.id.dot2);
        final ImageView dot3 = findViewById(R.id.dot3);
        final ImageView dot4 = findViewById(R.id.dot4);
        // Skip is made visible here. After this, only onPageSelected changes it, and only position
        // 3 hides it.
        skipLayout.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 match the four OnBoardingPage constants. The current page's dot
                // gets drawable dot1 and the rest get dot2, so position 2 shows dot3 as selected.
                switch (position) {
                    case 0:
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.VISIBLE);
                        nextButton.setText(getResources().getText(R.string.next_txt));
                        dot1.setImageResource(R.drawable.dot1);
                        dot2.setImageResource(R.drawable.dot2);
                        dot3.setImageResource(R.drawable.dot2);
                        dot4.setImageResource(R.drawable.dot2);
                        break;
                    case 1:
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setText(getResources().getText(R.string.next_txt));
                        dot1.setImageResource(R.drawable.dot2);
                        dot2.setImageResource(R.drawable.dot1);
                        dot3.setImageResource(R.drawable.dot2);
                        dot4.setImageResource(R.drawable.dot2);
                        break;
                    case 2:
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setText(getResources().getText(R.string.next_txt));
                        dot1.setImageResource(R.drawable.dot2);
                        dot2.setImageResource(R.drawable.dot2);
                        dot3.setImageResource(R.drawable.dot1);
                        dot4.setImageResource(R.drawable.dot2);
                        break;
                    // This will be the last slide
                    case 3:
                        // Only the last page hides skip and shows the finish label, so next and
                        // back are the only ways out from there.
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.GONE);
                        nextButton.setText(getResources().getText(R.string.finish_txt));
                        dot1.setImageResource(R.drawable.dot2);
                        dot2.setImageResource(R.drawable.dot2);
                        dot3.setImageResource(R.drawable.dot2);
                        dot4.setImageResource(R.drawable.dot1);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // Skip goes straight to the exit flow from any page, without moving to the last page
        // first.
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             handleNextAction(EFSOnBoardingActivity.this);
            }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 is the last index of the four pages, so this check has to match the number of
                // OnBoardingPage constants.
                if (viewPager.getCurrentItem() == 3) {
                 handleNextAction(EFSOnBoardingActivity.this);
                } else {
                    try {
                        // Any exception from moving one page ahead is only logged under the tag
                        // "TAG".
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } catch (Exception e) {
                        Log.d("TAG", "onClick: " + e.getMessage());
                    }
                }
            }
        });

         setLocale(prefs.getSelectedLangCode());
    }
    /**
     * Static entry shared by skip and next. It only forwards to the instance's
     * requestConsentThenProceed.
     */
    static void handleNextAction(EFSOnBoardingActivity efsOnBoardingActivity) {
        efsOnBoardingActivity.requestConsentThenProceed();
    }

    /**
     * Constant order is page order. The adapter indexes values() by pager position and counts it
     * for getCount.
     */
    public enum OnBoardingPage{
        INTRO1(R.layout.onbord_1),
        INTRO2(R.layout.onbord_2),
        INTRO3(R.layout.onbord_3),
        INTRO4(R.layout.onbord_4);

        private final int layoutRes;

        OnBoardingPage(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public int getLayoutRes() {
            return layoutRes;
        }
    }

    public class OnBoardingPagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position indexes OnBoardingPage.values(), so it must stay below the count returned
            // by getCount(). values() builds a new array on every call.
            OnBoardingPage page = OnBoardingPage.values()[position];
            // The page is inflated without attaching and then added by hand, so the page itself is
            // returned rather than the container. destroyItem() removes and isViewFromObject() compares that same object.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(EFSOnBoardingActivity.this).inflate(page.getLayoutRes(), container, false);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same inflated page view that instantiateItem added and returned.
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            // Four, one page per enum constant.
            return OnBoardingPage.values().length;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Unlike the main activity, the base context is passed through unwrapped, so the language
        // here depends on the setLocale call in onCreate.
        super.attachBaseContext(newBase);
    }
}
