/*
 * Binds the two text views of R.layout.cell_title_and_subtitle_third_style to typed fields.
 * inflate builds the tree and gives its root to bind, which looks up the subtitle view and then
 * the title view by ID, and builds the binding only when both exist. Each instance holds only
 * those two references and the root.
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

public final class CellTitleAndSubtitleThirdStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleAndSubtitlThirdStyleSubtitleTextView;

  @NonNull
  public final TextView titleAndSubtitlThirdStyleTitleTextView;

  /**
   * Private, so every binding passes through bind's lookups first.
   */
  private CellTitleAndSubtitleThirdStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleAndSubtitlThirdStyleSubtitleTextView,
      @NonNull TextView titleAndSubtitlThirdStyleTitleTextView) {
    this.rootView = rootView;
    this.titleAndSubtitlThirdStyleSubtitleTextView = titleAndSubtitlThirdStyleSubtitleTextView;
    this.titleAndSubtitlThirdStyleTitleTextView = titleAndSubtitlThirdStyleTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleAndSubtitleThirdStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleAndSubtitleThirdStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.cell_title_and_subtitle_third_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleAndSubtitleThirdStyleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The assignment casts to TextView, so a view of another class with this ID throws
      // ClassCastException rather than the missing-view error.
      id = R.id.titleAndSubtitlThirdStyleSubtitleTextView;
      TextView titleAndSubtitlThirdStyleSubtitleTextView = rootView.findViewById(id);
      if (titleAndSubtitlThirdStyleSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitlThirdStyleTitleTextView;
      TextView titleAndSubtitlThirdStyleTitleTextView = rootView.findViewById(id);
      if (titleAndSubtitlThirdStyleTitleTextView == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout, and throws ClassCastException for any other
      // root class.
      return new CellTitleAndSubtitleThirdStyleBinding((ConstraintLayout) rootView,
          titleAndSubtitlThirdStyleSubtitleTextView, titleAndSubtitlThirdStyleTitleTextView);
    }
    // If the subtitle is found but the title is not, id still holds the title ID, so the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
