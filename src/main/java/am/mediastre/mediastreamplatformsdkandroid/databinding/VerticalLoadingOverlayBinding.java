/*
 * Wraps the vertical_loading_overlay layout, whose whole tree is a single ProgressBar, so the
 * binding's root and its one public field are the same view.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class VerticalLoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar verticalLoadingOverlay;

  private VerticalLoadingOverlayBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar verticalLoadingOverlay) {
    this.rootView = rootView;
    this.verticalLoadingOverlay = verticalLoadingOverlay;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies LayoutParams here; attaching happens through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.vertical_loading_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalLoadingOverlayBinding bind(@NonNull View rootView) {
    // Checked explicitly because casting null below would succeed and let a null root into the
    // binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a ProgressBar; the same object is then
    // stored as both root and verticalLoadingOverlay.
    ProgressBar verticalLoadingOverlay = (ProgressBar) rootView;

    return new VerticalLoadingOverlayBinding((ProgressBar) rootView, verticalLoadingOverlay);
  }
}
