/*
 * Binds the views of the vertical_custom_controller layout to typed fields, so callers reach the
 * time bar, text views, tag container, thumbnail and buffering bar without repeated lookups.
 * Either inflate builds the view tree and hands its root to bind. bind looks up every required
 * child by id, casts the root to FrameLayout and builds a binding whose fields never change
 * afterwards. If any child is absent, bind stops at the first missing id and throws a
 * NullPointerException naming that resource, so a layout that drops or renames a view fails at
 * bind time.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;
import am.mediastre.mediastreamplatformsdkandroid.vertical.CenterGrowProgressView;
import am.mediastre.mediastreamplatformsdkandroid.vertical.MaxHeightNestedScrollView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Holds only view references found at bind time, so one instance belongs to exactly one inflated
 * tree.
 */
public final class VerticalCustomControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final View reelsBottomGradient;

  @NonNull
  public final TextView reelsContentDetail;

  @NonNull
  public final LinearLayout reelsContentOverlay;

  /**
   * Same object as rootView: bind assigns the root view itself here instead of searching for a
   * child.
   */
  @NonNull
  public final FrameLayout reelsControllerRoot;

  @NonNull
  public final TextView reelsDate;

  @NonNull
  public final TextView reelsDescription;

  @NonNull
  public final TextView reelsDescriptionCollapse;

  @NonNull
  public final MaxHeightNestedScrollView reelsDescriptionScroll;

  @NonNull
  public final FlexboxLayout reelsTagsContainer;

  @NonNull
  public final TextView reelsTitle;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final CenterGrowProgressView verticalBufferingBar;

  private VerticalCustomControllerBinding(@NonNull FrameLayout rootView,
      @NonNull DefaultTimeBar exoProgress, @NonNull View reelsBottomGradient,
      @NonNull TextView reelsContentDetail, @NonNull LinearLayout reelsContentOverlay,
      @NonNull FrameLayout reelsControllerRoot, @NonNull TextView reelsDate,
      @NonNull TextView reelsDescription, @NonNull TextView reelsDescriptionCollapse,
      @NonNull MaxHeightNestedScrollView reelsDescriptionScroll,
      @NonNull FlexboxLayout reelsTagsContainer, @NonNull TextView reelsTitle,
      @NonNull ImageView thumbnailView, @NonNull CenterGrowProgressView verticalBufferingBar) {
    this.rootView = rootView;
    this.exoProgress = exoProgress;
    this.reelsBottomGradient = reelsBottomGradient;
    this.reelsContentDetail = reelsContentDetail;
    this.reelsContentOverlay = reelsContentOverlay;
    this.reelsControllerRoot = reelsControllerRoot;
    this.reelsDate = reelsDate;
    this.reelsDescription = reelsDescription;
    this.reelsDescriptionCollapse = reelsDescriptionCollapse;
    this.reelsDescriptionScroll = reelsDescriptionScroll;
    this.reelsTagsContainer = reelsTagsContainer;
    this.reelsTitle = reelsTitle;
    this.thumbnailView = thumbnailView;
    this.verticalBufferingBar = verticalBufferingBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalCustomControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalCustomControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies LayoutParams and inflate
    // returns the layout root; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.vertical_custom_controller, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalCustomControllerBinding bind(@NonNull View rootView) {
    // id always holds the most recently looked-up id, so after a break it names the child that was
    // not found.
    int id;
    // The labelled block gives every failed lookup one exit: each break skips the return and lands
    // on the throw below, and only a complete set of children reaches the return.
    missingId: {
      id = R.id.exo_progress;
      // findChildViewById returns null when no view with the id exists below rootView; a view of
      // the wrong class instead throws ClassCastException at this assignment.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.reels_bottom_gradient;
      View reelsBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (reelsBottomGradient == null) {
        break missingId;
      }

      id = R.id.reels_content_detail;
      TextView reelsContentDetail = ViewBindings.findChildViewById(rootView, id);
      if (reelsContentDetail == null) {
        break missingId;
      }

      id = R.id.reels_content_overlay;
      LinearLayout reelsContentOverlay = ViewBindings.findChildViewById(rootView, id);
      if (reelsContentOverlay == null) {
        break missingId;
      }

      // No lookup here, because the root itself fills this field; the cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      FrameLayout reelsControllerRoot = (FrameLayout) rootView;

      id = R.id.reels_date;
      TextView reelsDate = ViewBindings.findChildViewById(rootView, id);
      if (reelsDate == null) {
        break missingId;
      }

      id = R.id.reels_description;
      TextView reelsDescription = ViewBindings.findChildViewById(rootView, id);
      if (reelsDescription == null) {
        break missingId;
      }

      id = R.id.reels_description_collapse;
      TextView reelsDescriptionCollapse = ViewBindings.findChildViewById(rootView, id);
      if (reelsDescriptionCollapse == null) {
        break missingId;
      }

      id = R.id.reels_description_scroll;
      MaxHeightNestedScrollView reelsDescriptionScroll = ViewBindings.findChildViewById(rootView, id);
      if (reelsDescriptionScroll == null) {
        break missingId;
      }

      id = R.id.reels_tags_container;
      FlexboxLayout reelsTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reelsTagsContainer == null) {
        break missingId;
      }

      id = R.id.reels_title;
      TextView reelsTitle = ViewBindings.findChildViewById(rootView, id);
      if (reelsTitle == null) {
        break missingId;
      }

      id = R.id.thumbnail_view;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.vertical_buffering_bar;
      CenterGrowProgressView verticalBufferingBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalBufferingBar == null) {
        break missingId;
      }

      // rootView is passed twice, as the root returned by getRoot and as reelsControllerRoot, so
      // both refer to the same FrameLayout.
      return new VerticalCustomControllerBinding((FrameLayout) rootView, exoProgress,
          reelsBottomGradient, reelsContentDetail, reelsContentOverlay, reelsControllerRoot,
          reelsDate, reelsDescription, reelsDescriptionCollapse, reelsDescriptionScroll,
          reelsTagsContainer, reelsTitle, thumbnailView, verticalBufferingBar);
    }
    // getResourceName turns the numeric id into its full resource name; for example, a missing
    // reels_date view yields a message ending in id/reels_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
