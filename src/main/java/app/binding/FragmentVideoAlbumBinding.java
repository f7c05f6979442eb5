/*
 * Binds the fragment_video_album layout: inflate builds it and passes the root to bind, which
 * fetches noMediaFoundTv, progressAlbum and videosAlbumRv by id in that order and casts the root
 * to ConstraintLayout. The first id whose lookup returns null is turned into a resource name and
 * thrown as a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

public final class FragmentVideoAlbumBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noMediaFoundTv;

  @NonNull
  public final ProgressBar progressAlbum;

  @NonNull
  public final RecyclerView videosAlbumRv;

  private FragmentVideoAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noMediaFoundTv, @NonNull ProgressBar progressAlbum,
      @NonNull RecyclerView videosAlbumRv) {
    this.rootView = rootView;
    this.noMediaFoundTv = noMediaFoundTv;
    this.progressAlbum = progressAlbum;
    this.videosAlbumRv = videosAlbumRv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than parent, which bind needs for
    // its ConstraintLayout cast; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_video_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoAlbumBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.noMediaFoundTv;
      TextView noMediaFoundTv = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (noMediaFoundTv == null) {
        break missingId;
      }

      // progress_album must be a ProgressBar here, while FragmentVideosBinding casts the same id
      // to LottieAnimationView, so each layout must use the type its own binding expects.
      id = R.id.progress_album;
      ProgressBar progressAlbum = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
      if (progressAlbum == null) {
        break missingId;
      }

      id = R.id.videosAlbumRv;
      RecyclerView videosAlbumRv = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (videosAlbumRv == null) {
        break missingId;
      }

      return new FragmentVideoAlbumBinding((ConstraintLayout) rootView, noMediaFoundTv,
          progressAlbum, videosAlbumRv);
    }
    // Reached only through a break, with id holding the failed lookup, for example videosAlbumRv
    // when the two earlier views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
