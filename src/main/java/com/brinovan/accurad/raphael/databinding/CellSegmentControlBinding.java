/*
 * Wraps the cell_segment_control layout, a ConstraintLayout root with a single title text view.
 * inflate builds the view and passes it to bind, which finds the title by ID and either returns a
 * binding holding it or throws an exception naming the missing ID.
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

public final class CellSegmentControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView segmentControllCellTitleTextView;

  private CellSegmentControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView segmentControllCellTitleTextView) {
    this.rootView = rootView;
    this.segmentControllCellTitleTextView = segmentControllCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout type itself, so callers avoid casting the View declared by
    // ViewBinding.
    return rootView;
  }

  @NonNull
  public static CellSegmentControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSegmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, which bind casts, and not
    // the parent. The parent only supplies layout params before the optional addView.
    View root = inflater.inflate(R.layout.cell_segment_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSegmentControlBinding bind(@NonNull View rootView) {
    int id;
    // This is the only lookup, so a break always leaves id as segmentControllCellTitleTextView
    // when the exception below is built.
    missingId: {
      id = R.id.segmentControllCellTitleTextView;
      TextView segmentControllCellTitleTextView = rootView.findViewById(id);
      if (segmentControllCellTitleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new CellSegmentControlBinding((ConstraintLayout) rootView,
          segmentControllCellTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
