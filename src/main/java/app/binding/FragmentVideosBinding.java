/*
 * Binds fragment_videos: inflate inflates the layout without attaching, optionally adds it to
 * parent itself, then bind looks up VideoRV, noMediaFoundTv and progressAlbum by id in that order.
 * A null from any lookup breaks out of the labeled block and the id of that lookup is reported in
 * a NullPointerException; otherwise the root is cast to ConstraintLayout and wrapped with the
 * three views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

public final class FragmentVideosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView VideoRV;

  @NonNull
  public final TextView noMediaFoundTv;

  /**
   * Typed as LottieAnimationView although FragmentVideoAlbumBinding reads the same id as a
   * ProgressBar, so code shared between the two bindings cannot treat this field as one type.
   */
  @NonNull
  public final LottieAnimationView progressAlbum;

  private FragmentVideosBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView VideoRV,
      @NonNull TextView noMediaFoundTv, @NonNull LottieAnimationView progressAlbum) {
    this.rootView = rootView;
    this.VideoRV = VideoRV;
    this.noMediaFoundTv = noMediaFoundTv;
    this.progressAlbum = progressAlbum;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_videos, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideosBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.VideoRV;
      RecyclerView VideoRV = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (VideoRV == null) {
        break missingId;
      }

      id = R.id.noMediaFoundTv;
      TextView noMediaFoundTv = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (noMediaFoundTv == null) {
        break missingId;
      }

      id = R.id.progress_album;
      LottieAnimationView progressAlbum =
          (LottieAnimationView) ViewFinder.findChildViewById(rootView, id);
      if (progressAlbum == null) {
        break missingId;
      }

      return new FragmentVideosBinding((ConstraintLayout) rootView, VideoRV, noMediaFoundTv,
          progressAlbum);
    }
    // id still holds the last assigned value, so if VideoRV is found but noMediaFoundTv is not,
    // the message names noMediaFoundTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
