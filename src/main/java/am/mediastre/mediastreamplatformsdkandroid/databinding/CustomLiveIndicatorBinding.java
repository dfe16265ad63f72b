package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the root of the custom_live_indicator layout, a single TextView with no named children.
 * ExoPlaybackControlViewBinding binds it through its live_indicator include.
 */
public final class CustomLiveIndicatorBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CustomLiveIndicatorBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomLiveIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomLiveIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the TextView itself is returned. parent only supplies layout params.
    View root = inflater.inflate(R.layout.custom_live_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomLiveIndicatorBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so the null check stays.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout has no views to look up; a root of any other type throws ClassCastException.
    return new CustomLiveIndicatorBinding((TextView) rootView);
  }
}
