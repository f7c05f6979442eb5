package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.efs.universal.tv.remote.alltvremote.control.R;

import viewutil.ViewFinder;

/**
 * The type Image view binding.
 *
 * @noinspection all
 */
public final class ImageViewBinding {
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
   * The Full image.
   */
  @NonNull
  public final ImageView fullImage;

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
   * The Toolbar.
   */
  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Only bind creates instances, so every field is non-null.
   */
  private ImageViewBinding(@NonNull RelativeLayout root, @NonNull ImageView backBtn,
      @NonNull ImageView fullImage, @NonNull ImageView screenMirrorBtn, @NonNull TextView title,
      @NonNull RelativeLayout toolbar) {
    this.root = root;
    this.backBtn = backBtn;
    this.fullImage = fullImage;
    this.screenMirrorBtn = screenMirrorBtn;
    this.title = title;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate image view binding.
   *
   * @param inflater the inflater
   * @return the image view binding
   */
  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate image view binding.
   *
   * @param inflater  the inflater
   * @param parent    the parent
   * @param attachToParent the attach to parent
   * @return the image view binding
   */
  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind always receives the layout root, then attaches by hand if asked.
    View root = inflater.inflate(R.layout.activity_image_view, parent, false);
    // Calling with attachToParent true and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind image view binding.
   *
   * @param rootView the root view
   * @return the image view binding
   */
  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order; the first null exits the block with id still set to that view's
    // id.
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = (ImageView) ViewFinder.findView(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.fIv;
      ImageView fullImage = (ImageView) ViewFinder.findView(rootView, id);
      if (fullImage == null) {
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

      id = R.id.toplo;
      RelativeLayout toolbar = (RelativeLayout) ViewFinder.findView(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout; otherwise this cast throws ClassCastException.
      return new ImageViewBinding((RelativeLayout) rootView, backBtn, fullImage, screenMirrorBtn,
          title, toolbar);
    }
    // Only reached after a break; getResourceName needs id to be a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
