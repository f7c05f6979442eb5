package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Albums binding.
 *
 * @noinspection all
 */
public final class AlbumsBinding {
  /**
   * The Root.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * The Container.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * The No media.
   */
  @NonNull
  public final LinearLayout noMedia;

  /**
   * The Photo album list.
   */
  @NonNull
  public final RecyclerView photoAlbumList;

  /**
   * The Progress album.
   */
  @NonNull
  public final LottieAnimationView progressAlbum;

  /**
   * root and container are passed the same view by bind.
   */
  private AlbumsBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout container,
                        @NonNull LinearLayout noMedia, @NonNull RecyclerView photoAlbumList,
      @NonNull LottieAnimationView progressAlbum) {
    this.root = root;
    this.container = container;
    this.noMedia = noMedia;
    this.photoAlbumList = photoAlbumList;
    this.progressAlbum = progressAlbum;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflate albums binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the albums binding
   */
  @NonNull
  public static AlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the fragment root; the parent only supplies layout params
    // unless attached below.
    View root = inflater.inflate(R.layout.fragment_albums, parent, false);
    // A null parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind albums binding.
   *
   * @param rootView the root view
   * @return the albums binding
   */
  @NonNull
  public static AlbumsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only the three looked-up views can be missing; id is set before each lookup so the message
    // names the first absent one.
    missingId: {
      // container is the root view itself, not looked up by id, so it is never missing; the cast
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.no_media;
      LinearLayout noMedia = (LinearLayout) ViewFinder.findView(rootView, id);
      if (noMedia == null) {
        break missingId;
      }

      id = R.id.photoAlbum_rv;
      RecyclerView photoAlbumList = (RecyclerView) ViewFinder.findView(rootView, id);
      if (photoAlbumList == null) {
        break missingId;
      }

      id = R.id.progress_album;
      LottieAnimationView progressAlbum = (LottieAnimationView) ViewFinder.findView(rootView, id);
      if (progressAlbum == null) {
        break missingId;
      }

      return new AlbumsBinding((ConstraintLayout) rootView, container, noMedia, photoAlbumList,
          progressAlbum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
