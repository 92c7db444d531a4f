/*
 * Binds the two text views of R.layout.cell_title_and_subtitle_second_style_2 to typed fields.
 * inflate creates the tree and passes its root to bind, which resolves the subtitle view and then
 * the title view by ID before building the binding, so every instance holds both references.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

/**
 * Uses the same two view IDs as CellTitleAndSubtitleSecondStyleBinding, so bind from either class
 * succeeds on any ConstraintLayout root that contains them, whichever layout produced it.
 */
public final class CellTitleAndSubtitleSecondStyle2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleAndSubtitleSecondStyleCellSubtitleTextView;

  @NonNull
  public final TextView titleAndSubtitleSecondStyleCellTitleTextView;

  private CellTitleAndSubtitleSecondStyle2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleAndSubtitleSecondStyleCellSubtitleTextView,
      @NonNull TextView titleAndSubtitleSecondStyleCellTitleTextView) {
    this.rootView = rootView;
    this.titleAndSubtitleSecondStyleCellSubtitleTextView = titleAndSubtitleSecondStyleCellSubtitleTextView;
    this.titleAndSubtitleSecondStyleCellTitleTextView = titleAndSubtitleSecondStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleAndSubtitleSecondStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleAndSubtitleSecondStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. It must be non-null when attachToParent is true,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.cell_title_and_subtitle_second_style_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleAndSubtitleSecondStyle2Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.titleAndSubtitleSecondStyleCellSubtitleTextView;
      // The assignment casts the found view to TextView, so a view of another class with this ID
      // fails with ClassCastException instead of the missing-view error.
      TextView titleAndSubtitleSecondStyleCellSubtitleTextView = rootView.findViewById(id);
      if (titleAndSubtitleSecondStyleCellSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitleSecondStyleCellTitleTextView;
      TextView titleAndSubtitleSecondStyleCellTitleTextView = rootView.findViewById(id);
      if (titleAndSubtitleSecondStyleCellTitleTextView == null) {
        break missingId;
      }

      return new CellTitleAndSubtitleSecondStyle2Binding((ConstraintLayout) rootView,
          titleAndSubtitleSecondStyleCellSubtitleTextView,
          titleAndSubtitleSecondStyleCellTitleTextView);
    }
    // Reached only through a break. With the subtitle found but the title missing, id holds the
    // title ID, so the title's resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
