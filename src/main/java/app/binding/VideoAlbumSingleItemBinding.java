/*
 * Binds the video_album_single_item layout: inflate inflates it without attaching, optionally adds
 * it to parent, and passes the root to bind. bind looks up album_count, albumName, cv, iv and
 * progress_item in that order, casting them to TextView, TextView, CardView, ImageView and
 * ProgressBar, and stores them under field names that differ from some ids, such as cardView for
 * cv and imageView for iv. A null from any lookup stops the chain and becomes a
 * NullPointerException naming that id; otherwise the root is cast to ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

public final class VideoAlbumSingleItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView albumCount;

  @NonNull
  public final TextView albumName;

  /**
   * cardView is filled from R.id.cv, so the layout id to look for is cv, not cardView.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressItem;

  private VideoAlbumSingleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView albumCount, @NonNull TextView albumName, @NonNull CardView cardView,
      @NonNull ImageView imageView, @NonNull ProgressBar progressItem) {
    this.rootView = rootView;
    this.albumCount = albumCount;
    this.albumName = albumName;
    this.cardView = cardView;
    this.imageView = imageView;
    this.progressItem = progressItem;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoAlbumSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent may be null and only serves the inflater for layout
    // params; with true it must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.video_album_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoAlbumSingleItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.album_count;
      TextView albumCount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (albumCount == null) {
        break missingId;
      }

      id = R.id.albumName;
      TextView albumName = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (albumName == null) {
        break missingId;
      }

      // The view under cv must be a CardView or a subclass, or this cast throws ClassCastException
      // instead of the missing-view error.
      id = R.id.cv;
      CardView cardView = (CardView) ViewFinder.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView imageView = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_item;
      ProgressBar progressItem = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
      if (progressItem == null) {
        break missingId;
      }

      return new VideoAlbumSingleItemBinding((ConstraintLayout) rootView, albumCount, albumName,
          cardView, imageView, progressItem);
    }
    // Example: if album_count and albumName are found but cv is absent, id equals R.id.cv here and
    // the message ends with id/cv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
