package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Video play binding.
 *
 * @noinspection all
 */
public final class VideoPlayBinding {
  /**
   * The Root.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * The Back btn.
   */
  @NonNull
  public final ImageView backBtn;

  /**
   * The Play button.
   */
  @NonNull
  public final AppCompatImageView playButton;

  /**
   * The Linear layout.
   */
  @NonNull
  public final LinearLayout linearLayout;

  /**
   * The Parent layout.
   */
  @NonNull
  public final FrameLayout parentLayout;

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
   * The Top layout.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * The Video view.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * All nine views are required; bind passes them only after each lookup has succeeded.
   */
  private VideoPlayBinding(@NonNull ConstraintLayout root, @NonNull ImageView backBtn,
                           @NonNull AppCompatImageView playButton, @NonNull LinearLayout linearLayout,
      @NonNull FrameLayout parentLayout, @NonNull ImageView screenMirrorBtn, @NonNull TextView title,
      @NonNull ConstraintLayout topLayout, @NonNull VideoView videoView) {
    this.root = root;
    this.backBtn = backBtn;
    this.playButton = playButton;
    this.linearLayout = linearLayout;
    this.parentLayout = parentLayout;
    this.screenMirrorBtn = screenMirrorBtn;
    this.title = title;
    this.topLayout = topLayout;
    this.videoView = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflate video play binding.
   *
   * @param inflater the inflater
   * @return the video play binding
   */
  @NonNull
  public static VideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent is null, so the inflated root keeps none of its layout_ attributes and stays
    // detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate video play binding.
   *
   * @param inflater  the inflater
   * @param parent    the parent
   * @param attachToParent the attach to parent
   * @return the video play binding
   */
  @NonNull
  public static VideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root, which bind needs, not the
    // parent.
    View root = inflater.inflate(R.layout.activity_video_play, parent, false);
    // Requires a non-null parent; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind video play binding.
   *
   * @param rootView the root view
   * @return the video play binding
   */
  @NonNull
  public static VideoPlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labelled block exits at the first null view; id then still holds that view's id for the
    // message.
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = (ImageView) ViewFinder.findView(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.btnIsPlay;
      // playButton must be an AppCompatImageView, not just an ImageView, or this cast throws.
      AppCompatImageView playButton = (AppCompatImageView) ViewFinder.findView(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      FrameLayout parentLayout = (FrameLayout) ViewFinder.findView(rootView, id);
      if (parentLayout == null) {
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

      id = R.id.topRelative;
      ConstraintLayout topLayout = (ConstraintLayout) ViewFinder.findView(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.videoPlay;
      // videoView must be a VideoView here; the cast throws for any other type.
      VideoView videoView = (VideoView) ViewFinder.findView(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new VideoPlayBinding((ConstraintLayout) rootView, backBtn, playButton, linearLayout,
          parentLayout, screenMirrorBtn, title, topLayout, videoView);
    }
    // Only reached after a break; a missing view is reported as a NullPointerException naming its
    // resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
