package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Videos binding.
 *
 * @noinspection all
 */
public final class VideosBinding {
  /**
   * The Root.
   */
  @NonNull
  private final CoordinatorLayout root;

  /**
   * The All tab.
   */
  @NonNull
  public final TextView allTab;

  /**
   * The Back btn.
   */
  @NonNull
  public final ImageView backBtn;

  /**
   * The Albums tab.
   */
  @NonNull
  public final TextView albumsTab;

  /**
   * The Screen mirror btn.
   */
  @NonNull
  public final ImageView screenMirrorBtn;

  /**
   * The Title.
   */
  @NonNull
  public final TextView title;

  /**
   * The View pager.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * Instances come only from bind, so no field is null.
   */
  private VideosBinding(@NonNull CoordinatorLayout root, @NonNull TextView allTab,
      @NonNull ImageView backBtn, @NonNull TextView albumsTab, @NonNull ImageView screenMirrorBtn,
      @NonNull TextView title, @NonNull ViewPager viewPager) {
    this.root = root;
    this.allTab = allTab;
    this.backBtn = backBtn;
    this.albumsTab = albumsTab;
    this.screenMirrorBtn = screenMirrorBtn;
    this.title = title;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Inflate videos binding.
   *
   * @param inflater the inflater
   * @return the videos binding
   */
  @NonNull
  public static VideosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root's layout_ attributes are ignored and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate videos binding.
   *
   * @param inflater  the inflater
   * @param parent    the parent
   * @param attachToParent the attach to parent
   * @return the videos binding
   */
  @NonNull
  public static VideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root; the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_videos, parent, false);
    // attachToParent true needs a non-null parent, else addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind videos binding.
   *
   * @param rootView the root view
   * @return the videos binding
   */
  @NonNull
  public static VideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order; breaking out leaves id at the first view not found, used for the
    // message below.
    missingId: {
      id = R.id.all;
      TextView allTab = (TextView) ViewFinder.findView(rootView, id);
      if (allTab == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = (ImageView) ViewFinder.findView(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.m_albums;
      TextView albumsTab = (TextView) ViewFinder.findView(rootView, id);
      if (albumsTab == null) {
        break missingId;
      }

      id = R.id.screen_mirror_btn_id;
      ImageView screenMirrorBtn = (ImageView) ViewFinder.findView(rootView, id);
      if (screenMirrorBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewFinder.findView(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = (ViewPager) ViewFinder.findView(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; otherwise this cast throws.
      return new VideosBinding((CoordinatorLayout) rootView, allTab, backBtn, albumsTab,
          screenMirrorBtn, title, viewPager);
    }
    // getResourceName gives the full name, for example one ending in id/all when the first tab is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
