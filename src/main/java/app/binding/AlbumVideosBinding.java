package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Album videos binding.
 *
 * @noinspection all
 */
public final class AlbumVideosBinding {
  /**
   * The Root.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * The Back btn.
   */
  @NonNull
  public final ImageView backBtn;

  /**
   * The Bar.
   */
  @NonNull
  public final RelativeLayout bar;

  /**
   * The No media found tv.
   */
  @NonNull
  public final TextView noMediaFoundTv;

  /**
   * The Progress album.
   */
  @NonNull
  public final LottieAnimationView progressAlbum;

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
   * The Videos rv.
   */
  @NonNull
  public final RecyclerView videosRv;

  /**
   * Only bind creates instances, after every view has been found, so no field is ever null.
   */
  private AlbumVideosBinding(@NonNull RelativeLayout root, @NonNull ImageView backBtn,
                             @NonNull RelativeLayout bar, @NonNull TextView noMediaFoundTv,
      @NonNull LottieAnimationView progressAlbum, @NonNull ImageView screenMirrorBtn,
      @NonNull TextView title, @NonNull RecyclerView videosRv) {
    this.root = root;
    this.backBtn = backBtn;
    this.bar = bar;
    this.noMediaFoundTv = noMediaFoundTv;
    this.progressAlbum = progressAlbum;
    this.screenMirrorBtn = screenMirrorBtn;
    this.title = title;
    this.videosRv = videosRv;
  }

  /**
   * Returns the layout's top-level view, the same object bind received.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate album videos binding.
   *
   * @param inflater the inflater
   * @return the album videos binding
   */
  @NonNull
  public static AlbumVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are dropped and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate album videos binding.
   *
   * @param inflater  the inflater
   * @param parent    the parent
   * @param attachToParent the attach to parent
   * @return the album videos binding
   */
  @NonNull
  public static AlbumVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the result is the inflated root itself rather than the parent;
    // attaching happens below.
    View root = inflater.inflate(R.layout.activity_album_videos, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind album videos binding.
   *
   * @param rootView the root view
   * @return the album videos binding
   */
  @NonNull
  public static AlbumVideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Views are checked in this order; id always holds the last one tried, so the exception names
    // the first missing view.
    missingId: {
      id = R.id.back_btn;
      // A view found with a different type throws ClassCastException here, not the missing-view
      // error.
      ImageView backBtn = (ImageView) ViewFinder.findView(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.bar;
      RelativeLayout bar = (RelativeLayout) ViewFinder.findView(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.noMediaFoundTv;
      TextView noMediaFoundTv = (TextView) ViewFinder.findView(rootView, id);
      if (noMediaFoundTv == null) {
        break missingId;
      }

      id = R.id.progress_album;
      LottieAnimationView progressAlbum = (LottieAnimationView) ViewFinder.findView(rootView, id);
      if (progressAlbum == null) {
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

      id = R.id.videoRVFA;
      RecyclerView videosRv = (RecyclerView) ViewFinder.findView(rootView, id);
      if (videosRv == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout or this cast fails.
      return new AlbumVideosBinding((RelativeLayout) rootView, backBtn, bar, noMediaFoundTv,
          progressAlbum, screenMirrorBtn, title, videosRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
