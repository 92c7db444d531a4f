/*
 * Binds the fourth-style title-and-subtitle cell layout, where a corner image and a corner text
 * view sit beside the title and subtitle text views. inflate builds the tree from
 * R.layout.cell_title_and_subtitle_fourth_style and passes its root to bind. bind looks up the
 * four views by ID in field order and builds the binding only when all of them are found. The
 * binding keeps just these references and the root, which getRoot returns as a ConstraintLayout.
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

public final class CellTitleAndSubtitleFourthStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView titleAndSubtitleCornerImageView;

  @NonNull
  public final TextView titleAndSubtitleCornerTextView;

  @NonNull
  public final TextView titleAndSubtitleSubtitleTextView;

  @NonNull
  public final TextView titleAndSubtitleTitleTextView;

  /**
   * Private, so callers get instances only from bind or inflate, with all four views already
   * resolved.
   */
  private CellTitleAndSubtitleFourthStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView titleAndSubtitleCornerImageView,
      @NonNull TextView titleAndSubtitleCornerTextView,
      @NonNull TextView titleAndSubtitleSubtitleTextView,
      @NonNull TextView titleAndSubtitleTitleTextView) {
    this.rootView = rootView;
    this.titleAndSubtitleCornerImageView = titleAndSubtitleCornerImageView;
    this.titleAndSubtitleCornerTextView = titleAndSubtitleCornerTextView;
    this.titleAndSubtitleSubtitleTextView = titleAndSubtitleSubtitleTextView;
    this.titleAndSubtitleTitleTextView = titleAndSubtitleTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleAndSubtitleFourthStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither attached nor given layout params for a
    // particular container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleAndSubtitleFourthStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because addView is then called on it after
    // inflation.
    View root = inflater.inflate(R.layout.cell_title_and_subtitle_fourth_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleAndSubtitleFourthStyleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The corner views are checked first. If the corner image is present but the corner text is
      // absent, id is left at the corner text ID and the error names it.
      id = R.id.titleAndSubtitleCornerImageView;
      ImageView titleAndSubtitleCornerImageView = rootView.findViewById(id);
      if (titleAndSubtitleCornerImageView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitleCornerTextView;
      TextView titleAndSubtitleCornerTextView = rootView.findViewById(id);
      if (titleAndSubtitleCornerTextView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitleSubtitleTextView;
      TextView titleAndSubtitleSubtitleTextView = rootView.findViewById(id);
      if (titleAndSubtitleSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitleTitleTextView;
      TextView titleAndSubtitleTitleTextView = rootView.findViewById(id);
      if (titleAndSubtitleTitleTextView == null) {
        break missingId;
      }

      // Uses the same subtitle and title IDs as the plain title-and-subtitle binding. bind checks
      // only the IDs and the root class, not which layout the tree came from.
      return new CellTitleAndSubtitleFourthStyleBinding((ConstraintLayout) rootView,
          titleAndSubtitleCornerImageView, titleAndSubtitleCornerTextView,
          titleAndSubtitleSubtitleTextView, titleAndSubtitleTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
