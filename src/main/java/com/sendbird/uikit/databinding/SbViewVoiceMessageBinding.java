/*
 * Binds the voice-message player layout to typed fields. inflate builds the view tree from
 * R.layout.sb_view_voice_message and hands it to bind, which looks up each required child by ID
 * and constructs the binding, or throws naming the first child it could not find.
 */
package com.sendbird.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.R;
import com.sendbird.uikit.internal.ui.widgets.ProgressView;
import com.sendbird.uikit.internal.ui.widgets.VoiceProgressView;

public final class SbViewVoiceMessageBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as root, because bind passes the one cast rootView
   * for both parameters.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ibtnPause;

  @NonNull
  public final AppCompatImageView ibtnPlay;

  @NonNull
  public final ProgressView loading;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView timelineView;

  @NonNull
  public final VoiceProgressView voiceProgressView;

  private SbViewVoiceMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ibtnPause, @NonNull AppCompatImageView ibtnPlay,
      @NonNull ProgressView loading, @NonNull ConstraintLayout root,
      @NonNull AppCompatTextView timelineView, @NonNull VoiceProgressView voiceProgressView) {
    this.rootView = rootView;
    this.ibtnPause = ibtnPause;
    this.ibtnPlay = ibtnPlay;
    this.loading = loading;
    this.root = root;
    this.timelineView = timelineView;
    this.voiceProgressView = voiceProgressView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SbViewVoiceMessageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params without attaching, so the returned view is
    // the inflated layout rather than the parent; the attaching is done by the explicit addView
    // below.
    View root = inflater.inflate(R.layout.sb_view_voice_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SbViewVoiceMessageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Any failed lookup breaks out of the labelled block, past the constructor call, to the error
    // path; id is assigned before each lookup so it names the view that failed.
    missingId: {
      id = R.id.ibtnPause;
      AppCompatImageView ibtnPause = ViewBindings.findChildViewById(rootView, id);
      if (ibtnPause == null) {
        break missingId;
      }

      id = R.id.ibtnPlay;
      AppCompatImageView ibtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (ibtnPlay == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The root is the layout itself rather than a descendant, so it is cast instead of looked
      // up; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.timelineView;
      AppCompatTextView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.voiceProgressView;
      VoiceProgressView voiceProgressView = ViewBindings.findChildViewById(rootView, id);
      if (voiceProgressView == null) {
        break missingId;
      }

      return new SbViewVoiceMessageBinding((ConstraintLayout) rootView, ibtnPause, ibtnPlay,
          loading, root, timelineView, voiceProgressView);
    }
    // For example, if only the play icon is absent, id still holds R.id.ibtnPlay at the break, and
    // the message ends with that ID's full resource name, ending in id/ibtnPlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
