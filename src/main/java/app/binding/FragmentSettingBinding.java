/*
 * Holds typed references to the views of the fragment_setting layout. inflate builds the tree from
 * R.layout.fragment_setting and hands its root to bind, which looks up thirty-nine required
 * children by id inside a labeled block and passes them with the root to the private constructor.
 * The first lookup that yields null breaks out of the block, and the id it stored is turned into a
 * resource name for a NullPointerException. Callers then reach the root through getRoot and the
 * children through public final fields, which never change after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

public final class FragmentSettingBinding {
  /**
   * Kept private and typed as RelativeLayout; bind casts whatever root it receives, so a root of
   * another type fails with a ClassCastException and no instance is created.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field here, adLayout is final and set once; it keeps pointing at the view
   * found during bind even if that view is later removed from or replaced in the hierarchy.
   */
  @NonNull
  public final LinearLayout adLayout;

  @NonNull
  public final ImageView appVersionIcon;

  @NonNull
  public final LinearLayout appVersionLayout;

  @NonNull
  public final TextView appVersionTxt;

  @NonNull
  public final ImageView cantFindTvIcon;

  @NonNull
  public final LinearLayout cantFindTvLayout;

  @NonNull
  public final TextView faq;

  @NonNull
  public final ImageView faqIcon;

  /**
   * Several names share a stem, such as faq, faqIcon, faqLayout and txtSelectedFaq; each is a
   * separate id that bind requires, so dropping any one of them from the layout breaks the whole
   * binding.
   */
  @NonNull
  public final LinearLayout faqLayout;

  @NonNull
  public final TextView language;

  @NonNull
  public final ImageView languageIcon;

  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final ImageView moreAppsIcon;

  @NonNull
  public final LinearLayout moreAppsLayout;

  @NonNull
  public final TextView moreappsDiscTxt;

  @NonNull
  public final TextView moreappsTxt;

  @NonNull
  public final TextView privacyDiscTxt;

  @NonNull
  public final ImageView privacyIcon;

  @NonNull
  public final LinearLayout privacyLayout;

  @NonNull
  public final TextView privacyTxt;

  @NonNull
  public final TextView rateusDiscTxt;

  @NonNull
  public final ImageView rateusIcon;

  @NonNull
  public final LinearLayout rateusLayout;

  @NonNull
  public final TextView rateusTxt;

  @NonNull
  public final TextView requestDiscTxt;

  @NonNull
  public final TextView requestTxt;

  @NonNull
  public final TextView shareDiscTxt;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final TextView shareTxt;

  @NonNull
  public final TextView theme;

  @NonNull
  public final ImageView themeIcon;

  @NonNull
  public final LinearLayout themeLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final TextView txtSelectedFaq;

  @NonNull
  public final TextView txtSelectedLanguage;

  @NonNull
  public final TextView txtSelectedTheme;

  /**
   * versionTxt is filled by the last lookup in bind, so its absence is only reported when all
   * thirty-eight earlier views exist.
   */
  @NonNull
  public final TextView versionTxt;

  /**
   * Arguments map positionally onto fields in the same order; many share a type, so swapping two
   * TextView arguments would still compile and bind the wrong views without any error.
   */
  private FragmentSettingBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout adLayout,
      @NonNull ImageView appVersionIcon, @NonNull LinearLayout appVersionLayout,
      @NonNull TextView appVersionTxt, @NonNull ImageView cantFindTvIcon,
      @NonNull LinearLayout cantFindTvLayout, @NonNull TextView faq, @NonNull ImageView faqIcon,
      @NonNull LinearLayout faqLayout, @NonNull TextView language, @NonNull ImageView languageIcon,
      @NonNull LinearLayout languageLayout, @NonNull ImageView moreAppsIcon,
      @NonNull LinearLayout moreAppsLayout, @NonNull TextView moreappsDiscTxt,
      @NonNull TextView moreappsTxt, @NonNull TextView privacyDiscTxt, @NonNull ImageView privacyIcon,
      @NonNull LinearLayout privacyLayout, @NonNull TextView privacyTxt,
      @NonNull TextView rateusDiscTxt, @NonNull ImageView rateusIcon,
      @NonNull LinearLayout rateusLayout, @NonNull TextView rateusTxt,
      @NonNull TextView requestDiscTxt, @NonNull TextView requestTxt, @NonNull TextView shareDiscTxt,
      @NonNull ImageView shareIcon, @NonNull LinearLayout shareLayout, @NonNull TextView shareTxt,
      @NonNull TextView theme, @NonNull ImageView themeIcon, @NonNull LinearLayout themeLayout,
      @NonNull TextView title, @NonNull LinearLayout top, @NonNull TextView txtSelectedFaq,
      @NonNull TextView txtSelectedLanguage, @NonNull TextView txtSelectedTheme,
      @NonNull TextView versionTxt) {
    // No checks run here; the non-null guarantee rests entirely on bind having rejected any null
    // lookup before calling this constructor.
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.appVersionIcon = appVersionIcon;
    this.appVersionLayout = appVersionLayout;
    this.appVersionTxt = appVersionTxt;
    this.cantFindTvIcon = cantFindTvIcon;
    this.cantFindTvLayout = cantFindTvLayout;
    this.faq = faq;
    this.faqIcon = faqIcon;
    this.faqLayout = faqLayout;
    this.language = language;
    this.languageIcon = languageIcon;
    this.languageLayout = languageLayout;
    this.moreAppsIcon = moreAppsIcon;
    this.moreAppsLayout = moreAppsLayout;
    this.moreappsDiscTxt = moreappsDiscTxt;
    this.moreappsTxt = moreappsTxt;
    this.privacyDiscTxt = privacyDiscTxt;
    this.privacyIcon = privacyIcon;
    this.privacyLayout = privacyLayout;
    this.privacyTxt = privacyTxt;
    this.rateusDiscTxt = rateusDiscTxt;
    this.rateusIcon = rateusIcon;
    this.rateusLayout = rateusLayout;
    this.rateusTxt = rateusTxt;
    this.requestDiscTxt = requestDiscTxt;
    this.requestTxt = requestTxt;
    this.shareDiscTxt = shareDiscTxt;
    this.shareIcon = shareIcon;
    this.shareLayout = shareLayout;
    this.shareTxt = shareTxt;
    this.theme = theme;
    this.themeIcon = themeIcon;
    this.themeLayout = themeLayout;
    this.title = title;
    this.top = top;
    this.txtSelectedFaq = txtSelectedFaq;
    this.txtSelectedLanguage = txtSelectedLanguage;
    this.txtSelectedTheme = txtSelectedTheme;
    this.versionTxt = versionTxt;
  }

  /**
   * Returns the root given to bind; through inflate that is the view inflated from
   * R.layout.fragment_setting, already a child of parent when attachToParent was true.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes LayoutInflater return the layout's own root instead
    // of parent, which bind needs for its RelativeLayout cast; passing parent still lets the
    // inflater build layout params for that root.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // When attachToParent is true, parent must be non-null despite its @Nullable mark, or addView
    // throws a NullPointerException; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so when a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the exception below can name the missing view.
    int id;
    // The labeled block lets any lookup skip the constructor call and fall to the throw below; the
    // block is left normally only through its return, so reaching the throw always means a lookup
    // gave null.
    missingId: {
      // Lookups run in this fixed order and stop at the first null: if app_version_icon and faq
      // were both missing, only app_version_icon would be named, and faq would surface on the next
      // run after the first is restored.
      id = R.id.ad_layout;
      // The cast assumes the view under ad_layout is a LinearLayout; a view of another type throws
      // ClassCastException here rather than the missing-view NullPointerException.
      LinearLayout adLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.app_version_icon;
      ImageView appVersionIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (appVersionIcon == null) {
        break missingId;
      }

      id = R.id.app_version_layout;
      LinearLayout appVersionLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (appVersionLayout == null) {
        break missingId;
      }

      id = R.id.app_version_txt;
      TextView appVersionTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (appVersionTxt == null) {
        break missingId;
      }

      id = R.id.cant_find_tv_icon;
      ImageView cantFindTvIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (cantFindTvIcon == null) {
        break missingId;
      }

      id = R.id.cant_find_tv_layout;
      LinearLayout cantFindTvLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (cantFindTvLayout == null) {
        break missingId;
      }

      // Lookups search within rootView through ViewFinder.findChildViewById, and only a null
      // result triggers the break, so each check covers absence, not type.
      id = R.id.faq;
      TextView faq = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.faq_icon;
      ImageView faqIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (faqIcon == null) {
        break missingId;
      }

      id = R.id.faq_layout;
      LinearLayout faqLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (faqLayout == null) {
        break missingId;
      }

      id = R.id.language;
      TextView language = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.language_icon;
      ImageView languageIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (languageIcon == null) {
        break missingId;
      }

      id = R.id.language_layout;
      LinearLayout languageLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      // The ids moreApps_icon and moreApps_layout use a different case than moreapps_disc_txt and
      // moreapps_txt; each must match the layout exactly as written here.
      id = R.id.moreApps_icon;
      ImageView moreAppsIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (moreAppsIcon == null) {
        break missingId;
      }

      id = R.id.moreApps_layout;
      LinearLayout moreAppsLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (moreAppsLayout == null) {
        break missingId;
      }

      id = R.id.moreapps_disc_txt;
      TextView moreappsDiscTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (moreappsDiscTxt == null) {
        break missingId;
      }

      id = R.id.moreapps_txt;
      TextView moreappsTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (moreappsTxt == null) {
        break missingId;
      }

      id = R.id.privacy_disc_txt;
      TextView privacyDiscTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (privacyDiscTxt == null) {
        break missingId;
      }

      id = R.id.privacy_icon;
      ImageView privacyIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (privacyIcon == null) {
        break missingId;
      }

      id = R.id.privacy_layout;
      LinearLayout privacyLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_txt;
      TextView privacyTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (privacyTxt == null) {
        break missingId;
      }

      id = R.id.rateus_disc_txt;
      TextView rateusDiscTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (rateusDiscTxt == null) {
        break missingId;
      }

      id = R.id.rateus_icon;
      ImageView rateusIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (rateusIcon == null) {
        break missingId;
      }

      id = R.id.rateus_layout;
      LinearLayout rateusLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (rateusLayout == null) {
        break missingId;
      }

      id = R.id.rateus_txt;
      TextView rateusTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (rateusTxt == null) {
        break missingId;
      }

      id = R.id.request_disc_txt;
      TextView requestDiscTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (requestDiscTxt == null) {
        break missingId;
      }

      id = R.id.request_txt;
      TextView requestTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (requestTxt == null) {
        break missingId;
      }

      id = R.id.share_disc_txt;
      TextView shareDiscTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (shareDiscTxt == null) {
        break missingId;
      }

      id = R.id.share_icon;
      ImageView shareIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.share_layout;
      LinearLayout shareLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.share_txt;
      TextView shareTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (shareTxt == null) {
        break missingId;
      }

      // theme, language and faq are TextView ids without a suffix, distinct from their _icon,
      // _layout and txt_selected_ counterparts.
      id = R.id.theme;
      TextView theme = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (theme == null) {
        break missingId;
      }

      id = R.id.theme_icon;
      ImageView themeIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (themeIcon == null) {
        break missingId;
      }

      id = R.id.theme_layout;
      LinearLayout themeLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (themeLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.txt_selected_faq;
      TextView txtSelectedFaq = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (txtSelectedFaq == null) {
        break missingId;
      }

      id = R.id.txt_selected_language;
      TextView txtSelectedLanguage = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (txtSelectedLanguage == null) {
        break missingId;
      }

      id = R.id.txt_selected_theme;
      TextView txtSelectedTheme = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (txtSelectedTheme == null) {
        break missingId;
      }

      id = R.id.version_txt;
      TextView versionTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (versionTxt == null) {
        break missingId;
      }

      // Reached only when all thirty-nine lookups returned non-null; the root cast happens here,
      // after every child was found, so a layout whose root is not a RelativeLayout fails only at
      // this point.
      return new FragmentSettingBinding((RelativeLayout) rootView, adLayout, appVersionIcon,
          appVersionLayout, appVersionTxt, cantFindTvIcon, cantFindTvLayout, faq, faqIcon,
          faqLayout, language, languageIcon, languageLayout, moreAppsIcon, moreAppsLayout,
          moreappsDiscTxt, moreappsTxt, privacyDiscTxt, privacyIcon, privacyLayout, privacyTxt,
          rateusDiscTxt, rateusIcon, rateusLayout, rateusTxt, requestDiscTxt, requestTxt,
          shareDiscTxt, shareIcon, shareLayout, shareTxt, theme, themeIcon, themeLayout, title, top,
          txtSelectedFaq, txtSelectedLanguage, txtSelectedTheme, versionTxt);
    }
    // id still holds the lookup that failed, and getResourceName expands it to the
    // package:type/entry form, so a missing version_txt yields a name ending in id/version_txt.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding means callers never receive an instance with
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
