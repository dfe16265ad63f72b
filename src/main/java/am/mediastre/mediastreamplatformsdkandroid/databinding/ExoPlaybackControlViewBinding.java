/*
 * Gives player control code typed references to the views of the exo_playback_control_view layout,
 * so it needs no findViewById calls of its own. Both inflate overloads inflate that layout and
 * pass its root to bind. bind looks up each view by id under that root and builds one instance
 * whose fields are all final. Views marked @NonNull are required, and if one is missing bind
 * throws instead of returning. Views marked @Nullable are looked up but left null when absent. The
 * live_indicator view is wrapped in its own CustomLiveIndicatorBinding.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;
import am.mediastre.mediastreamplatformsdkandroid.utils.MediastreamTimeBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic binding code can call getRoot. The private constructor sets
 * every field once, and only bind calls it.
 */
public final class ExoPlaybackControlViewBinding implements ViewBinding {
  /**
   * The view handed to bind; the public parent field holds this same object, because bind passes
   * rootView for both.
   */
  @NonNull
  private final View rootView;

  /**
   * Required fields like this one are never null in a built instance, since bind throws instead of
   * constructing when any of them is not found.
   */
  @NonNull
  public final View bottom;

  /**
   * Nullable fields like this one are assigned without a null check in bind, so code using them
   * must test for null; they are null whenever the inflated layout has no view with that id.
   */
  @Nullable
  public final ConstraintLayout brightLay;

  @Nullable
  public final ImageButton btnAudio;

  @NonNull
  public final ImageButton btnBackTen;

  @Nullable
  public final ImageButton btnBackToLive;

  @NonNull
  public final ImageButton btnFullscreenOff;

  @NonNull
  public final ImageButton btnFullscreenOn;

  @NonNull
  public final ImageButton btnFwdTen;

  @NonNull
  public final ImageButton btnSettings;

  @Nullable
  public final ImageButton btnSubtitle;

  @Nullable
  public final ImageView centerStatusIndicator;

  @Nullable
  public final ConstraintLayout controlsLayout;

  @NonNull
  public final View dvrTimelineContainer;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  /**
   * Filled from the media3 UI library's exo_position id, apart from exoPosition, which uses this
   * module's R.id.exo_position; only exoPosition is required.
   */
  @Nullable
  public final TextView exoPosition1;

  /**
   * The unchecked generic lookup in bind casts at the assignment, so a view with id exo_progress
   * that is not a MediastreamTimeBar fails there with ClassCastException.
   */
  @NonNull
  public final MediastreamTimeBar exoProgress;

  @Nullable
  public final ImageButton exoSubtitle;

  @NonNull
  public final ImageView fakeScrubber;

  @NonNull
  public final View icDismiss;

  @NonNull
  public final View icLive;

  @Nullable
  public final ImageButton icLiveBanner;

  @Nullable
  public final ImageView imageBright;

  /**
   * Holds a child binding built in bind from the view with id live_indicator, not the raw view, so
   * that layout's own children are reached through this object.
   */
  @NonNull
  public final CustomLiveIndicatorBinding liveIndicator;

  @NonNull
  public final ImageView logoControlBar;

  @NonNull
  public final ConstraintLayout middle;

  @NonNull
  public final ConstraintLayout msPreviewContainer;

  @NonNull
  public final FrameLayout msPreviewFrameLayout;

  @NonNull
  public final ImageView msPreviewImage;

  @NonNull
  public final ImageButton nextBtn;

  /**
   * Not found by id: bind assigns rootView itself, so this is the same object getRoot returns.
   */
  @NonNull
  public final View parent;

  @NonNull
  public final ImageButton playanywhereBtn;

  @NonNull
  public final ImageButton prevBtn;

  /**
   * A child whose id is root, distinct from rootView; it is optional and may be null even though
   * getRoot never is.
   */
  @Nullable
  public final LinearLayout root;

  @NonNull
  public final View seekBarLayout;

  @Nullable
  public final SeekBar seekBarVolume;

  @Nullable
  public final SeekBar seekbarBrightness;

  @NonNull
  public final LinearLayout top;

  @Nullable
  public final TextView txtAudio;

  @Nullable
  public final TextView txtBackTen;

  @Nullable
  public final TextView txtBackToLive;

  @Nullable
  public final TextView txtFullscreenOff;

  @Nullable
  public final TextView txtFullscreenOn;

  @Nullable
  public final TextView txtFwdTen;

  @Nullable
  public final TextView txtNext;

  @Nullable
  public final TextView txtPlayPause;

  @Nullable
  public final TextView txtPlayanywhere;

  @Nullable
  public final TextView txtPrev;

  @Nullable
  public final TextView txtSettings;

  @Nullable
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  @Nullable
  public final LinearLayout volumeControlContainer;

  /**
   * Parameters follow the same order as the fields and as the call in bind, so adding or removing
   * a view means changing the field, this list, the assignments and that call together.
   */
  private ExoPlaybackControlViewBinding(@NonNull View rootView, @NonNull View bottom,
      @Nullable ConstraintLayout brightLay, @Nullable ImageButton btnAudio,
      @NonNull ImageButton btnBackTen, @Nullable ImageButton btnBackToLive,
      @NonNull ImageButton btnFullscreenOff, @NonNull ImageButton btnFullscreenOn,
      @NonNull ImageButton btnFwdTen, @NonNull ImageButton btnSettings,
      @Nullable ImageButton btnSubtitle, @Nullable ImageView centerStatusIndicator,
      @Nullable ConstraintLayout controlsLayout, @NonNull View dvrTimelineContainer,
      @NonNull TextView exoDuration, @NonNull ImageButton exoPlayPause,
      @NonNull TextView exoPosition, @Nullable TextView exoPosition1,
      @NonNull MediastreamTimeBar exoProgress, @Nullable ImageButton exoSubtitle,
      @NonNull ImageView fakeScrubber, @NonNull View icDismiss, @NonNull View icLive,
      @Nullable ImageButton icLiveBanner, @Nullable ImageView imageBright,
      @NonNull CustomLiveIndicatorBinding liveIndicator, @NonNull ImageView logoControlBar,
      @NonNull ConstraintLayout middle, @NonNull ConstraintLayout msPreviewContainer,
      @NonNull FrameLayout msPreviewFrameLayout, @NonNull ImageView msPreviewImage,
      @NonNull ImageButton nextBtn, @NonNull View parent, @NonNull ImageButton playanywhereBtn,
      @NonNull ImageButton prevBtn, @Nullable LinearLayout root, @NonNull View seekBarLayout,
      @Nullable SeekBar seekBarVolume, @Nullable SeekBar seekbarBrightness,
      @NonNull LinearLayout top, @Nullable TextView txtAudio, @Nullable TextView txtBackTen,
      @Nullable TextView txtBackToLive, @Nullable TextView txtFullscreenOff,
      @Nullable TextView txtFullscreenOn, @Nullable TextView txtFwdTen, @Nullable TextView txtNext,
      @Nullable TextView txtPlayPause, @Nullable TextView txtPlayanywhere, @Nullable TextView txtPrev,
      @Nullable TextView txtSettings, @Nullable TextView txtSubtitle, @NonNull TextView txtTitle,
      @Nullable LinearLayout volumeControlContainer) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.brightLay = brightLay;
    this.btnAudio = btnAudio;
    this.btnBackTen = btnBackTen;
    this.btnBackToLive = btnBackToLive;
    this.btnFullscreenOff = btnFullscreenOff;
    this.btnFullscreenOn = btnFullscreenOn;
    this.btnFwdTen = btnFwdTen;
    this.btnSettings = btnSettings;
    this.btnSubtitle = btnSubtitle;
    this.centerStatusIndicator = centerStatusIndicator;
    this.controlsLayout = controlsLayout;
    this.dvrTimelineContainer = dvrTimelineContainer;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoPosition1 = exoPosition1;
    this.exoProgress = exoProgress;
    this.exoSubtitle = exoSubtitle;
    this.fakeScrubber = fakeScrubber;
    this.icDismiss = icDismiss;
    this.icLive = icLive;
    this.icLiveBanner = icLiveBanner;
    this.imageBright = imageBright;
    this.liveIndicator = liveIndicator;
    this.logoControlBar = logoControlBar;
    this.middle = middle;
    this.msPreviewContainer = msPreviewContainer;
    this.msPreviewFrameLayout = msPreviewFrameLayout;
    this.msPreviewImage = msPreviewImage;
    this.nextBtn = nextBtn;
    this.parent = parent;
    this.playanywhereBtn = playanywhereBtn;
    this.prevBtn = prevBtn;
    this.root = root;
    this.seekBarLayout = seekBarLayout;
    this.seekBarVolume = seekBarVolume;
    this.seekbarBrightness = seekbarBrightness;
    this.top = top;
    this.txtAudio = txtAudio;
    this.txtBackTen = txtBackTen;
    this.txtBackToLive = txtBackToLive;
    this.txtFullscreenOff = txtFullscreenOff;
    this.txtFullscreenOn = txtFullscreenOn;
    this.txtFwdTen = txtFwdTen;
    this.txtNext = txtNext;
    this.txtPlayPause = txtPlayPause;
    this.txtPlayanywhere = txtPlayanywhere;
    this.txtPrev = txtPrev;
    this.txtSettings = txtSettings;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
    this.volumeControlContainer = volumeControlContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view given to bind, which after inflate is the inflated layout root, never the
    // parent container.
    return rootView;
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root layout's own layout parameters from the XML are not applied,
    // and the view is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true: the parent still supplies layout params for
    // the root, and because nothing is attached here, inflate returns the inflated view rather
    // than the parent.
    View root = inflater.inflate(R.layout.exo_playback_control_view, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; the root is added before bind
      // runs, so it is already in the hierarchy during the lookups.
      parent.addView(root);
    }
    // Inflation has already succeeded at this point, but bind can still throw if the layout lacks
    // a required view.
    return bind(root);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding bind(@NonNull View rootView) {
    // Only required views break out; optional ones may stay null.
    int id;
    // The labeled block lets any failed required lookup jump past the construction to the error
    // code below. id is set before each lookup, so it always holds the last id tried, and a break
    // reports exactly that view; moving an assignment after its lookup would name the wrong view.
    missingId: {
      id = R.id.bottom;
      // findChildViewById searches the children of rootView, and the result is cast to the
      // declared local type.
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.bright_lay;
      // Optional lookup: no null check, so a missing bright_lay leaves brightLay null and the
      // search goes on.
      ConstraintLayout brightLay = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_audio;
      ImageButton btnAudio = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_back_ten;
      ImageButton btnBackTen = ViewBindings.findChildViewById(rootView, id);
      // For example, if btn_back_ten is absent, btnBackTen is null while id still equals
      // R.id.btn_back_ten; the break skips every later lookup, and the exception names that id.
      if (btnBackTen == null) {
        break missingId;
      }

      id = R.id.btn_back_to_live;
      ImageButton btnBackToLive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_fullscreen_off;
      ImageButton btnFullscreenOff = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenOff == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen_on;
      ImageButton btnFullscreenOn = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenOn == null) {
        break missingId;
      }

      id = R.id.btn_fwd_ten;
      ImageButton btnFwdTen = ViewBindings.findChildViewById(rootView, id);
      if (btnFwdTen == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_subtitle;
      ImageButton btnSubtitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.center_status_indicator;
      ImageView centerStatusIndicator = ViewBindings.findChildViewById(rootView, id);

      id = R.id.controls_layout;
      ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.dvr_timeline_container;
      View dvrTimelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (dvrTimelineContainer == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      // Resolved through the media3 UI library's R class instead of this module's; the view is
      // still required.
      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      // Same entry name as the exo_position lookup above, but taken from media3 UI's R; the result
      // is optional and kept separately as exoPosition1.
      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition1 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.exo_progress;
      MediastreamTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_subtitle;
      ImageButton exoSubtitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fakeScrubber;
      ImageView fakeScrubber = ViewBindings.findChildViewById(rootView, id);
      if (fakeScrubber == null) {
        break missingId;
      }

      id = R.id.ic_dismiss;
      View icDismiss = ViewBindings.findChildViewById(rootView, id);
      if (icDismiss == null) {
        break missingId;
      }

      id = R.id.ic_live;
      View icLive = ViewBindings.findChildViewById(rootView, id);
      if (icLive == null) {
        break missingId;
      }

      id = R.id.ic_live_banner;
      ImageButton icLiveBanner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.image_bright;
      ImageView imageBright = ViewBindings.findChildViewById(rootView, id);

      id = R.id.live_indicator;
      View liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }
      // Wraps the found view so the children of that included layout are reached through the
      // liveIndicator field rather than looked up here.
      CustomLiveIndicatorBinding binding_liveIndicator = CustomLiveIndicatorBinding.bind(liveIndicator);

      id = R.id.logo_control_bar;
      ImageView logoControlBar = ViewBindings.findChildViewById(rootView, id);
      if (logoControlBar == null) {
        break missingId;
      }

      id = R.id.middle;
      ConstraintLayout middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.ms_preview_container;
      ConstraintLayout msPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (msPreviewContainer == null) {
        break missingId;
      }

      id = R.id.ms_preview_frame_layout;
      FrameLayout msPreviewFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (msPreviewFrameLayout == null) {
        break missingId;
      }

      id = R.id.ms_preview_image;
      ImageView msPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (msPreviewImage == null) {
        break missingId;
      }

      id = R.id.next_btn;
      ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      // No lookup is made, so this entry can never be the missing view reported below.
      View parent = rootView;

      id = R.id.playanywhere_btn;
      ImageButton playanywhereBtn = ViewBindings.findChildViewById(rootView, id);
      if (playanywhereBtn == null) {
        break missingId;
      }

      id = R.id.prev_btn;
      ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      // Optional; a null here does not stop construction.
      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seek_bar_layout;
      View seekBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLayout == null) {
        break missingId;
      }

      id = R.id.seekBarVolume;
      SeekBar seekBarVolume = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seekbarBrightness;
      SeekBar seekbarBrightness = ViewBindings.findChildViewById(rootView, id);

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.txt_audio;
      TextView txtAudio = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_back_ten;
      TextView txtBackTen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_back_to_live;
      TextView txtBackToLive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fullscreen_off;
      TextView txtFullscreenOff = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fullscreen_on;
      TextView txtFullscreenOn = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fwd_ten;
      TextView txtFwdTen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_next;
      TextView txtNext = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_play_pause;
      TextView txtPlayPause = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_playanywhere;
      TextView txtPlayanywhere = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_prev;
      TextView txtPrev = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_settings;
      TextView txtSettings = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_subtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_title;
      // txt_title is the last required lookup; only the optional volume_control_container follows
      // before construction.
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.volume_control_container;
      LinearLayout volumeControlContainer = ViewBindings.findChildViewById(rootView, id);

      // Reached only when every required lookup found a view. Many parameters share a type, so a
      // swapped argument would still compile; the order must match the constructor exactly.
      return new ExoPlaybackControlViewBinding(rootView, bottom, brightLay, btnAudio, btnBackTen,
          btnBackToLive, btnFullscreenOff, btnFullscreenOn, btnFwdTen, btnSettings, btnSubtitle,
          centerStatusIndicator, controlsLayout, dvrTimelineContainer, exoDuration, exoPlayPause,
          exoPosition, exoPosition1, exoProgress, exoSubtitle, fakeScrubber, icDismiss, icLive,
          icLiveBanner, imageBright, binding_liveIndicator, logoControlBar, middle,
          msPreviewContainer, msPreviewFrameLayout, msPreviewImage, nextBtn, parent, playanywhereBtn,
          prevBtn, root, seekBarLayout, seekBarVolume, seekbarBrightness, top, txtAudio, txtBackTen,
          txtBackToLive, txtFullscreenOff, txtFullscreenOn, txtFwdTen, txtNext, txtPlayPause,
          txtPlayanywhere, txtPrev, txtSettings, txtSubtitle, txtTitle, volumeControlContainer);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // form, so the message names the view rather than showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so no binding is returned; callers of inflate see it after
    // the layout is already inflated and possibly added to the parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
