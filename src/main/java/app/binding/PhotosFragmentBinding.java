package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Photos fragment binding.
 *
 * @noinspection all
 */
public final class PhotosFragmentBinding {
  /**
   * The Root.
   */
  @NonNull
  private final SwipeRefreshLayout root;

  /**
   * The All photos list.
   */
  @NonNull
  public final RecyclerView allPhotosList;

  /**
   * The No media found.
   */
  @NonNull
  public final LinearLayout noMediaFound;

  /**
   * The Progress album.
   */
  @NonNull
  public final LottieAnimationView progressAlbum;

  /**
   * Only bind constructs this, after all three views are found.
   */
  private PhotosFragmentBinding(@NonNull SwipeRefreshLayout root,
      @NonNull RecyclerView allPhotosList, @NonNull LinearLayout noMediaFound,
      @NonNull LottieAnimationView progressAlbum) {
    this.root = root;
    this.allPhotosList = allPhotosList;
    this.noMediaFound = noMediaFound;
    this.progressAlbum = progressAlbum;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return root;
  }

  /**
   * Inflate photos fragment binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the photos fragment binding
   */
  @NonNull
  public static PhotosFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so bind receives the layout root; the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.fragment_photos, parent, false);
    // attachToParent true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind photos fragment binding.
   *
   * @param rootView the root view
   * @return the photos fragment binding
   */
  @NonNull
  public static PhotosFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A null lookup breaks out with id still on that view, which the exception below names.
    missingId: {
      id = R.id.allPhotos_rv;
      RecyclerView allPhotosList = (RecyclerView) ViewFinder.findView(rootView, id);
      if (allPhotosList == null) {
        break missingId;
      }

      // In this layout the noMediaFoundTv view must be a LinearLayout; a TextView with that id
      // throws ClassCastException.
      id = R.id.noMediaFoundTv;
      LinearLayout noMediaFound = (LinearLayout) ViewFinder.findView(rootView, id);
      if (noMediaFound == null) {
        break missingId;
      }

      id = R.id.progress_album;
      LottieAnimationView progressAlbum = (LottieAnimationView) ViewFinder.findView(rootView, id);
      if (progressAlbum == null) {
        break missingId;
      }

      // The root must be a SwipeRefreshLayout or this cast throws.
      return new PhotosFragmentBinding((SwipeRefreshLayout) rootView, allPhotosList, noMediaFound,
          progressAlbum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
