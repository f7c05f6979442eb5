package viewutil;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookups for the binding classes.
 */
public final class ViewFinder {
  private ViewFinder() {
  }

  /** The view with this id in rootView's tree, rootView included, or null. */
  public static View findView(View rootView, int id) {
    return rootView.findViewById(id);
  }

  /** The view with this id under one of rootView's children, or null; rootView itself is not matched. */
  public static View findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      View view = group.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
