package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Video item binding.
 *
 * @noinspection all
 */
public final class VideoItemBinding {
  /**
   * The Root.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * The Card view.
   */
  @NonNull
  public final CardView cardView;

  /**
   * The Play icon.
   */
  @NonNull
  public final ImageView playIcon;

  /**
   * The Progress item.
   */
  @NonNull
  public final ProgressBar progressItem;

  /**
   * The Thumbnail.
   */
  @NonNull
  public final ImageView thumbnail;

  /**
   * Built only by bind, with four non-null views.
   */
  private VideoItemBinding(@NonNull RelativeLayout root, @NonNull CardView cardView,
      @NonNull ImageView playIcon, @NonNull ProgressBar progressItem,
      @NonNull ImageView thumbnail) {
    this.root = root;
    this.cardView = cardView;
    this.playIcon = playIcon;
    this.progressItem = progressItem;
    this.thumbnail = thumbnail;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate video item binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the video item binding
   */
  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the item root; the parent, when given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.all_videos_single_items, parent, false);
    // Passing true with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind video item binding.
   *
   * @param rootView the root view
   * @return the video item binding
   */
  @NonNull
  public static VideoItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checked in the order cv, play_icon, progress_item, videos_iv_item; id is left on the first
    // one that is null.
    missingId: {
      id = R.id.cv;
      CardView cardView = (CardView) ViewFinder.findView(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = (ImageView) ViewFinder.findView(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.progress_item;
      // progressItem must be a ProgressBar; other types throw ClassCastException.
      ProgressBar progressItem = (ProgressBar) ViewFinder.findView(rootView, id);
      if (progressItem == null) {
        break missingId;
      }

      id = R.id.videos_iv_item;
      ImageView thumbnail = (ImageView) ViewFinder.findView(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The item root must be a RelativeLayout or this cast throws.
      return new VideoItemBinding((RelativeLayout) rootView, cardView, playIcon, progressItem,
          thumbnail);
    }
    // Reached only after a break, naming the missing view in the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
