/*
 * Binds the views of the vertical_media_item layout to typed fields: the PlayerView and its
 * loading indicator, a LinearLayout of action buttons (back, like, mute, share, visibility) with
 * their icons, the play/pause and replay indicators, and two seek images. Either inflate builds
 * the tree and passes its root to bind. bind resolves every child by id in a fixed order, reuses
 * the root itself as reelsItemRoot and builds the binding. The first id that cannot be found
 * aborts bind with a NullPointerException naming that resource, so every listed view is required.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the tree it was
 * built from; a re-inflated layout needs a new instance.
 */
public final class VerticalMediaItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final LinearLayout reelsActionButtons;

  @NonNull
  public final FrameLayout reelsBackButton;

  /**
   * Refers to the same FrameLayout as rootView; bind takes it from the root rather than searching
   * for it.
   */
  @NonNull
  public final FrameLayout reelsItemRoot;

  @NonNull
  public final FrameLayout reelsLikeButton;

  @NonNull
  public final ImageView reelsLikeIcon;

  @NonNull
  public final ProgressBar reelsLikeLoading;

  @NonNull
  public final FrameLayout reelsMuteButton;

  @NonNull
  public final ImageView reelsMuteIcon;

  @NonNull
  public final ImageView reelsPlayPauseIndicator;

  @NonNull
  public final ImageView reelsReplayIndicator;

  @NonNull
  public final FrameLayout reelsShareButton;

  @NonNull
  public final ImageView reelsShareIcon;

  @NonNull
  public final FrameLayout reelsVisibilityButton;

  @NonNull
  public final ImageView reelsVisibilityIcon;

  @NonNull
  public final ImageView verticalPipSeekBackward;

  @NonNull
  public final ImageView verticalPipSeekForward;

  private VerticalMediaItemBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar loadingIndicator, @NonNull PlayerView playerView,
      @NonNull LinearLayout reelsActionButtons, @NonNull FrameLayout reelsBackButton,
      @NonNull FrameLayout reelsItemRoot, @NonNull FrameLayout reelsLikeButton,
      @NonNull ImageView reelsLikeIcon, @NonNull ProgressBar reelsLikeLoading,
      @NonNull FrameLayout reelsMuteButton, @NonNull ImageView reelsMuteIcon,
      @NonNull ImageView reelsPlayPauseIndicator, @NonNull ImageView reelsReplayIndicator,
      @NonNull FrameLayout reelsShareButton, @NonNull ImageView reelsShareIcon,
      @NonNull FrameLayout reelsVisibilityButton, @NonNull ImageView reelsVisibilityIcon,
      @NonNull ImageView verticalPipSeekBackward, @NonNull ImageView verticalPipSeekForward) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.playerView = playerView;
    this.reelsActionButtons = reelsActionButtons;
    this.reelsBackButton = reelsBackButton;
    this.reelsItemRoot = reelsItemRoot;
    this.reelsLikeButton = reelsLikeButton;
    this.reelsLikeIcon = reelsLikeIcon;
    this.reelsLikeLoading = reelsLikeLoading;
    this.reelsMuteButton = reelsMuteButton;
    this.reelsMuteIcon = reelsMuteIcon;
    this.reelsPlayPauseIndicator = reelsPlayPauseIndicator;
    this.reelsReplayIndicator = reelsReplayIndicator;
    this.reelsShareButton = reelsShareButton;
    this.reelsShareIcon = reelsShareIcon;
    this.reelsVisibilityButton = reelsVisibilityButton;
    this.reelsVisibilityIcon = reelsVisibilityIcon;
    this.verticalPipSeekBackward = verticalPipSeekBackward;
    this.verticalPipSeekForward = verticalPipSeekForward;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater builds no LayoutParams for the root, so the container the view
   * is later added to decides them.
   */
  @NonNull
  public static VerticalMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the item root rather than the parent;
    // parent, when non-null, only shapes LayoutParams, and the explicit addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.vertical_media_item, parent, false);
    // A true flag with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalMediaItemBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when a break leaves the block it still holds the id
    // that failed.
    int id;
    // Breaking out of this label skips the return and falls through to the throw; reaching the
    // return needs all seventeen child lookups to succeed.
    missingId: {
      id = R.id.loading_indicator;
      // Lookups run in this order, so when several views are absent, only the first one in this
      // sequence is reported.
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.player_view;
      // The assignment enforces the PlayerView type: a view with this id but another class raises
      // ClassCastException rather than the missing-view exception.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.reels_action_buttons;
      LinearLayout reelsActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (reelsActionButtons == null) {
        break missingId;
      }

      id = R.id.reels_back_button;
      FrameLayout reelsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsBackButton == null) {
        break missingId;
      }

      // Taken from the root instead of looked up; the cast fails with ClassCastException if the
      // layout root is not a FrameLayout, before the lookups that follow run.
      FrameLayout reelsItemRoot = (FrameLayout) rootView;

      id = R.id.reels_like_button;
      FrameLayout reelsLikeButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsLikeButton == null) {
        break missingId;
      }

      id = R.id.reels_like_icon;
      ImageView reelsLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsLikeIcon == null) {
        break missingId;
      }

      id = R.id.reels_like_loading;
      ProgressBar reelsLikeLoading = ViewBindings.findChildViewById(rootView, id);
      if (reelsLikeLoading == null) {
        break missingId;
      }

      id = R.id.reels_mute_button;
      FrameLayout reelsMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsMuteButton == null) {
        break missingId;
      }

      id = R.id.reels_mute_icon;
      ImageView reelsMuteIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsMuteIcon == null) {
        break missingId;
      }

      id = R.id.reels_play_pause_indicator;
      ImageView reelsPlayPauseIndicator = ViewBindings.findChildViewById(rootView, id);
      if (reelsPlayPauseIndicator == null) {
        break missingId;
      }

      id = R.id.reels_replay_indicator;
      ImageView reelsReplayIndicator = ViewBindings.findChildViewById(rootView, id);
      if (reelsReplayIndicator == null) {
        break missingId;
      }

      id = R.id.reels_share_button;
      FrameLayout reelsShareButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsShareButton == null) {
        break missingId;
      }

      id = R.id.reels_share_icon;
      ImageView reelsShareIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsShareIcon == null) {
        break missingId;
      }

      id = R.id.reels_visibility_button;
      FrameLayout reelsVisibilityButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsVisibilityButton == null) {
        break missingId;
      }

      id = R.id.reels_visibility_icon;
      ImageView reelsVisibilityIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsVisibilityIcon == null) {
        break missingId;
      }

      id = R.id.vertical_pip_seek_backward;
      ImageView verticalPipSeekBackward = ViewBindings.findChildViewById(rootView, id);
      if (verticalPipSeekBackward == null) {
        break missingId;
      }

      id = R.id.vertical_pip_seek_forward;
      ImageView verticalPipSeekForward = ViewBindings.findChildViewById(rootView, id);
      if (verticalPipSeekForward == null) {
        break missingId;
      }

      // rootView appears both as the root returned by getRoot and as reelsItemRoot; the other
      // arguments follow the constructor's parameter order, which must be kept in step when a view
      // is added or removed.
      return new VerticalMediaItemBinding((FrameLayout) rootView, loadingIndicator, playerView,
          reelsActionButtons, reelsBackButton, reelsItemRoot, reelsLikeButton, reelsLikeIcon,
          reelsLikeLoading, reelsMuteButton, reelsMuteIcon, reelsPlayPauseIndicator,
          reelsReplayIndicator, reelsShareButton, reelsShareIcon, reelsVisibilityButton,
          reelsVisibilityIcon, verticalPipSeekBackward, verticalPipSeekForward);
    }
    // Resolves the failing numeric id to its resource name for the message; for example, a missing
    // player_view gives a name ending in id/player_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
