/*
 * Wraps the display_style_settings_selector_view layout, which pairs an image and a label for a
 * simple style and for a standard style inside one ConstraintLayout. inflate builds the view tree
 * and calls bind, which finds the four child views by ID, checks each in turn and stores them in
 * final fields. The displayStyleSelectorView field is not looked up: it is the root itself, so
 * that field and getRoot return the same object.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class DisplayStyleSettingsSelectorViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView displayStyleSelectorSimpleImageView;

  @NonNull
  public final TextView displayStyleSelectorSimpleTextView;

  @NonNull
  public final ImageView displayStyleSelectorStandardImageView;

  @NonNull
  public final TextView displayStyleSelectorStandardTextView;

  @NonNull
  public final ConstraintLayout displayStyleSelectorView;

  private DisplayStyleSettingsSelectorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView displayStyleSelectorSimpleImageView,
      @NonNull TextView displayStyleSelectorSimpleTextView,
      @NonNull ImageView displayStyleSelectorStandardImageView,
      @NonNull TextView displayStyleSelectorStandardTextView,
      @NonNull ConstraintLayout displayStyleSelectorView) {
    this.rootView = rootView;
    this.displayStyleSelectorSimpleImageView = displayStyleSelectorSimpleImageView;
    this.displayStyleSelectorSimpleTextView = displayStyleSelectorSimpleTextView;
    this.displayStyleSelectorStandardImageView = displayStyleSelectorStandardImageView;
    this.displayStyleSelectorStandardTextView = displayStyleSelectorStandardTextView;
    this.displayStyleSelectorView = displayStyleSelectorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayStyleSettingsSelectorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayStyleSettingsSelectorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root during inflation, but attaching waits for the
    // addView step. With attach false the inflater returns the layout's own root rather than the
    // parent, so bind always receives that root.
    View root = inflater.inflate(R.layout.display_style_settings_selector_view, parent, false);
    // Setting attachToParent to true while parent is null fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayStyleSettingsSelectorViewBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in a fixed order: simple image, simple text, standard image, standard text. The
    // first null breaks out to the throw, so if both text views are missing, only the simple text
    // view's ID is reported.
    missingId: {
      id = R.id.displayStyleSelectorSimpleImageView;
      ImageView displayStyleSelectorSimpleImageView = rootView.findViewById(id);
      if (displayStyleSelectorSimpleImageView == null) {
        break missingId;
      }

      id = R.id.displayStyleSelectorSimpleTextView;
      TextView displayStyleSelectorSimpleTextView = rootView.findViewById(id);
      if (displayStyleSelectorSimpleTextView == null) {
        break missingId;
      }

      id = R.id.displayStyleSelectorStandardImageView;
      ImageView displayStyleSelectorStandardImageView = rootView.findViewById(id);
      if (displayStyleSelectorStandardImageView == null) {
        break missingId;
      }

      id = R.id.displayStyleSelectorStandardTextView;
      TextView displayStyleSelectorStandardTextView = rootView.findViewById(id);
      if (displayStyleSelectorStandardTextView == null) {
        break missingId;
      }

      // No lookup is needed for this view. The cast also means a root that is not a
      // ConstraintLayout fails with a ClassCastException rather than the missing-ID error.
      ConstraintLayout displayStyleSelectorView = (ConstraintLayout) rootView;

      return new DisplayStyleSettingsSelectorViewBinding((ConstraintLayout) rootView,
          displayStyleSelectorSimpleImageView, displayStyleSelectorSimpleTextView,
          displayStyleSelectorStandardImageView, displayStyleSelectorStandardTextView,
          displayStyleSelectorView);
    }
    // Reached only through a break, so id still holds the ID that was not found. getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
