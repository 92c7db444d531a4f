/*
 * Binds the two text views of the title-and-subtitle cell layout to typed fields. inflate builds
 * the tree from R.layout.cell_title_and_subtitle and hands its root to bind. bind looks up the
 * subtitle view and then the title view by ID, and builds the binding only after both are found,
 * so every instance holds two non-null references.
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

public final class CellTitleAndSubtitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleAndSubtitleSubtitleTextView;

  @NonNull
  public final TextView titleAndSubtitleTitleTextView;

  /**
   * Private, so instances come only from bind, with both views already resolved.
   */
  private CellTitleAndSubtitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleAndSubtitleSubtitleTextView,
      @NonNull TextView titleAndSubtitleTitleTextView) {
    this.rootView = rootView;
    this.titleAndSubtitleSubtitleTextView = titleAndSubtitleSubtitleTextView;
    this.titleAndSubtitleTitleTextView = titleAndSubtitleTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleAndSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleAndSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true it must be non-null,
    // since the root is then added to it with addView.
    View root = inflater.inflate(R.layout.cell_title_and_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleAndSubtitleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The subtitle is looked up before the title, so when both are missing the error names the
      // subtitle ID.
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

      // The cast to ConstraintLayout means a root of another class throws ClassCastException even
      // when both text views are present.
      return new CellTitleAndSubtitleBinding((ConstraintLayout) rootView,
          titleAndSubtitleSubtitleTextView, titleAndSubtitleTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
