/*
 * Binds the single title text view of R.layout.cell_title_only_first_style. inflate creates the
 * tree and passes its root to bind, which looks up the one view by ID and then builds the binding.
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

public final class CellTitleOnlyFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleOnlyFirstStyleCellTitleTextView;

  private CellTitleOnlyFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleOnlyFirstStyleCellTitleTextView) {
    this.rootView = rootView;
    this.titleOnlyFirstStyleCellTitleTextView = titleOnlyFirstStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleOnlyFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleOnlyFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; with attachToParent true it must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.cell_title_only_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleOnlyFirstStyleBinding bind(@NonNull View rootView) {
    // With only one view to find, the check throws directly instead of breaking out of a labelled
    // block. The message gives this ID in package:type/entry form.
    int id = R.id.titleOnlyFirstStyleCellTitleTextView;
    TextView titleOnlyFirstStyleCellTitleTextView = rootView.findViewById(id);
    if (titleOnlyFirstStyleCellTitleTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Requires a ConstraintLayout root; another root class fails here with ClassCastException even
    // though the title view was found.
    return new CellTitleOnlyFirstStyleBinding((ConstraintLayout) rootView,
        titleOnlyFirstStyleCellTitleTextView);
  }
}
