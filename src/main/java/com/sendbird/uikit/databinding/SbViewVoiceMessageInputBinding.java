/*
 * Binds the voice-message input layout to typed fields: record, stop, play, pause, send and cancel
 * controls, a recording icon, a progress view and a timeline text. inflate builds the tree from
 * R.layout.sb_view_voice_message_input and passes it to bind, which resolves the nine children in
 * a fixed order. bind then constructs the binding, or throws on the first child it cannot find. No
 * separate root field is kept, so getRoot is the only way to reach the top-level ConstraintLayout.
 */
package com.sendbird.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.R;
import com.sendbird.uikit.internal.ui.widgets.VoiceProgressView;

public final class SbViewVoiceMessageInputBinding implements ViewBinding {
  /**
   * Set from the view handed to bind, cast to ConstraintLayout, and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a text view rather than an image button like the other controls, so bind looks it
   * up as AppCompatTextView.
   */
  @NonNull
  public final AppCompatTextView btnCancel;

  @NonNull
  public final AppCompatImageButton ibtnPause;

  @NonNull
  public final AppCompatImageButton ibtnPlay;

  @NonNull
  public final AppCompatImageButton ibtnRecord;

  @NonNull
  public final AppCompatImageButton ibtnSend;

  @NonNull
  public final AppCompatImageButton ibtnStop;

  @NonNull
  public final VoiceProgressView progress;

  @NonNull
  public final AppCompatImageView recordingIcon;

  @NonNull
  public final AppCompatTextView tvTimeline;

  private SbViewVoiceMessageInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnCancel, @NonNull AppCompatImageButton ibtnPause,
      @NonNull AppCompatImageButton ibtnPlay, @NonNull AppCompatImageButton ibtnRecord,
      @NonNull AppCompatImageButton ibtnSend, @NonNull AppCompatImageButton ibtnStop,
      @NonNull VoiceProgressView progress, @NonNull AppCompatImageView recordingIcon,
      @NonNull AppCompatTextView tvTimeline) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.ibtnPause = ibtnPause;
    this.ibtnPlay = ibtnPlay;
    this.ibtnRecord = ibtnRecord;
    this.ibtnSend = ibtnSend;
    this.ibtnStop = ibtnStop;
    this.progress = progress;
    this.recordingIcon = recordingIcon;
    this.tvTimeline = tvTimeline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SbViewVoiceMessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to supply layout params and may be absent. attachToRoot stays false so
    // that bind receives the inflated layout, and the attaching is left to the addView below.
    View root = inflater.inflate(R.layout.sb_view_voice_message_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SbViewVoiceMessageInputBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // A failed lookup breaks out of this labelled block to the error path after it. id is updated
    // before every lookup, so at the break it holds the ID that failed.
    missingId: {
      id = R.id.btnCancel;
      AppCompatTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.ibtnPause;
      AppCompatImageButton ibtnPause = ViewBindings.findChildViewById(rootView, id);
      if (ibtnPause == null) {
        break missingId;
      }

      id = R.id.ibtnPlay;
      AppCompatImageButton ibtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (ibtnPlay == null) {
        break missingId;
      }

      id = R.id.ibtnRecord;
      AppCompatImageButton ibtnRecord = ViewBindings.findChildViewById(rootView, id);
      if (ibtnRecord == null) {
        break missingId;
      }

      id = R.id.ibtnSend;
      AppCompatImageButton ibtnSend = ViewBindings.findChildViewById(rootView, id);
      if (ibtnSend == null) {
        break missingId;
      }

      id = R.id.ibtnStop;
      AppCompatImageButton ibtnStop = ViewBindings.findChildViewById(rootView, id);
      if (ibtnStop == null) {
        break missingId;
      }

      // findChildViewById infers its return type from the variable, so a child with this ID that
      // is not a VoiceProgressView fails with ClassCastException at this assignment instead of
      // reaching the null check; the same holds for each lookup.
      id = R.id.progress;
      VoiceProgressView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recordingIcon;
      AppCompatImageView recordingIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordingIcon == null) {
        break missingId;
      }

      id = R.id.tvTimeline;
      AppCompatTextView tvTimeline = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeline == null) {
        break missingId;
      }

      // By this point every lookup returned non-null, so each @NonNull constructor parameter is
      // satisfied. The rootView cast throws ClassCastException if the layout's root is not a
      // ConstraintLayout.
      return new SbViewVoiceMessageInputBinding((ConstraintLayout) rootView, btnCancel, ibtnPause,
          ibtnPlay, ibtnRecord, ibtnSend, ibtnStop, progress, recordingIcon, tvTimeline);
    }
    // For example, if only tvTimeline is absent, the eight earlier lookups succeed and id holds
    // R.id.tvTimeline at the break. The thrown message then ends with that ID's full resource
    // name, ending in id/tvTimeline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
