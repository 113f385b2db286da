/*
 * Binds the views of VideoVerificationActivity by resource id. bind looks up each required view in
 * the source through the ButterKnife finder and assigns it to the matching field of the target,
 * casting where a field is narrower than View. unbind sets the same eight fields back to null.
 */
package net.alberex.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.alberex.android.view.AnimatedImageSequenceView;

public class VideoVerificationActivity$$ViewBinder<T extends VideoVerificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup.
    View view;
    // The quoted field name goes into the error raised when the id isn't found.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    // The root, progress bar and banner fields are typed View, so no cast is needed.
    target.root = view;
    view = finder.findRequiredView(source, R.id.recording_progress_bar, "field 'recordingProgressbar'");
    target.recordingProgressbar = view;
    view = finder.findRequiredView(source, R.id.button_container, "field 'buttonList'");
    // castView converts to the field's type and reports the same id and name if the view doesn't
    // match.
    target.buttonList = (ViewGroup) finder.castView(view, R.id.button_container, "field 'buttonList'");
    view = finder.findRequiredView(source, R.id.video_container, "field 'videoViewContainer'");
    target.videoViewContainer = (ViewGroup) finder.castView(view, R.id.video_container, "field 'videoViewContainer'");
    view = finder.findRequiredView(source, R.id.verification_info_banner, "field 'verificationBanner'");
    target.verificationBanner = view;
    view = finder.findRequiredView(source, R.id.verification_info_text, "field 'verificationText'");
    target.verificationText = (TextView) finder.castView(view, R.id.verification_info_text, "field 'verificationText'");
    view = finder.findRequiredView(source, R.id.verification_submit_indicator, "field 'submitIndicator'");
    target.submitIndicator = (ProgressBar) finder.castView(view, R.id.verification_submit_indicator, "field 'submitIndicator'");
    view = finder.findRequiredView(source, R.id.animated_icon, "field 'animatedIcon'");
    target.animatedIcon = (AnimatedImageSequenceView) finder.castView(view, R.id.animated_icon, "field 'animatedIcon'");
  }

  @Override
  public void unbind(T target) {
    // After unbinding, the target holds no references to these views.
    target.root = null;
    target.recordingProgressbar = null;
    target.buttonList = null;
    target.videoViewContainer = null;
    target.verificationBanner = null;
    target.verificationText = null;
    target.submitIndicator = null;
    target.animatedIcon = null;
  }
}
