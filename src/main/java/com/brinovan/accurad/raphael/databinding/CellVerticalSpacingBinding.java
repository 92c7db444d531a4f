/*
 * Wraps the cell_vertical_spacing layout, whose ConstraintLayout root holds one required child
 * view. inflate builds the tree and passes its root to bind, which finds that child by ID and
 * keeps it and the root in the binding.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellVerticalSpacingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View verticalSpacingTargetView;

  private CellVerticalSpacingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View verticalSpacingTargetView) {
    this.rootView = rootView;
    this.verticalSpacingTargetView = verticalSpacingTargetView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellVerticalSpacingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellVerticalSpacingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout params from the
    // parent. Attaching, if asked for, happens in the next step and then needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.cell_vertical_spacing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellVerticalSpacingBinding bind(@NonNull View rootView) {
    // With only one view to find, a plain if check does the work of the labelled block used where
    // several views are looked up. A miss throws with the ID's resource name in the message.
    int id = R.id.verticalSpacingTargetView;
    View verticalSpacingTargetView = rootView.findViewById(id);
    if (verticalSpacingTargetView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
    return new CellVerticalSpacingBinding((ConstraintLayout) rootView, verticalSpacingTargetView);
  }
}
