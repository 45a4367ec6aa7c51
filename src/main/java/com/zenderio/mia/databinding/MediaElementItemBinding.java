/*
 * Holds typed references to the views of one media list item whose root is a LinearLayout. bind
 * looks up the icon and the two text views by resource ID under the given root. It returns a
 * binding holding them, or throws naming the first ID it could not find. The root is kept twice,
 * as rootView for getRoot and as clMediaElementLayout.
 */
package com.zenderio.mia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenderio.mia.R;

public final class MediaElementItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final LinearLayout clMediaElementLayout;

  @NonNull
  public final AppCompatImageView ivMediaIcon;

  @NonNull
  public final AppCompatTextView tvMediaElementTitle;

  @NonNull
  public final AppCompatTextView tvMediaType;

  private MediaElementItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clMediaElementLayout, @NonNull AppCompatImageView ivMediaIcon,
      @NonNull AppCompatTextView tvMediaElementTitle, @NonNull AppCompatTextView tvMediaType) {
    this.rootView = rootView;
    this.clMediaElementLayout = clMediaElementLayout;
    this.ivMediaIcon = ivMediaIcon;
    this.tvMediaElementTitle = tvMediaElementTitle;
    this.tvMediaType = tvMediaType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaElementItemBinding bind(@NonNull View rootView) {
    // Throws ClassCastException before any lookup if the root is not a LinearLayout.
    LinearLayout clMediaElementLayout = (LinearLayout) rootView;

    int id;
    // A failed lookup breaks out of this labelled block with id still holding the ID that failed,
    // so the code after it can report that view.
    missingId: {
      id = R.id.ivMediaIcon;
      AppCompatImageView ivMediaIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMediaIcon == null) {
        break missingId;
      }

      id = R.id.tvMediaElementTitle;
      AppCompatTextView tvMediaElementTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMediaElementTitle == null) {
        break missingId;
      }

      id = R.id.tvMediaType;
      AppCompatTextView tvMediaType = ViewBindings.findChildViewById(rootView, id);
      if (tvMediaType == null) {
        break missingId;
      }

      return new MediaElementItemBinding((LinearLayout) rootView, clMediaElementLayout,
          ivMediaIcon, tvMediaElementTitle, tvMediaType);
    }
    // If the icon lookup fails, for example, id is R.id.ivMediaIcon, and getResourceName turns it
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
