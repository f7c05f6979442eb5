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
 * The type Photos binding.
 *
 * @noinspection all
 */
public final class PhotosBinding {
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
   * Private; bind is the only caller, and it passes only non-null views.
   */
  private PhotosBinding(@NonNull CoordinatorLayout root, @NonNull TextView allTab,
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
   * Inflate photos binding.
   *
   * @param inflater the inflater
   * @return the photos binding
   */
  @NonNull
  public static PhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate photos binding.
   *
   * @param inflater  the inflater
   * @param parent    the parent
   * @param attachToParent the attach to parent
   * @return the photos binding
   */
  @NonNull
  public static PhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; the parent only supplies layout params, and the view is added
    // below if requested.
    View root = inflater.inflate(R.layout.activity_photos, parent, false);
    // A null parent with attachToParent true fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind photos binding.
   *
   * @param rootView the root view
   * @return the photos binding
   */
  @NonNull
  public static PhotosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before it runs, so after a break id names the first view that was not
    // found.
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

      // The layout root must be a CoordinatorLayout; any other root throws ClassCastException
      // here.
      return new PhotosBinding((CoordinatorLayout) rootView, allTab, backBtn, albumsTab,
          screenMirrorBtn, title, viewPager);
    }
    // Throws NullPointerException with the full resource name, for example one ending in
    // id/view_pager when only the pager is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
