/*
 * Binds the two views of the first-style button cell, an action button and a loading image, to
 * typed fields. The inflate overloads inflate R.layout.cell_button_first_style and pass the root
 * to bind. bind resolves both ids and builds the binding only when both are found; otherwise it
 * throws with the missing id's resource name.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellButtonFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonFirstStyleCellActionButton;

  @NonNull
  public final ImageView buttonFirstStyleCellLoadingView;

  private CellButtonFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonFirstStyleCellActionButton,
      @NonNull ImageView buttonFirstStyleCellLoadingView) {
    this.rootView = rootView;
    this.buttonFirstStyleCellActionButton = buttonFirstStyleCellActionButton;
    this.buttonFirstStyleCellLoadingView = buttonFirstStyleCellLoadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellButtonFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; the inflater itself never attaches the view,
   * only the addView call does.
   */
  @NonNull
  public static CellButtonFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_button_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here, the root has already been added to parent whenever attachToParent was
    // true.
    return bind(root);
  }

  @NonNull
  public static CellButtonFirstStyleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The action button is checked first, so if both views are missing the error names
      // buttonFirstStyleCellActionButton.
      id = R.id.buttonFirstStyleCellActionButton;
      Button buttonFirstStyleCellActionButton = rootView.findViewById(id);
      if (buttonFirstStyleCellActionButton == null) {
        break missingId;
      }

      id = R.id.buttonFirstStyleCellLoadingView;
      ImageView buttonFirstStyleCellLoadingView = rootView.findViewById(id);
      if (buttonFirstStyleCellLoadingView == null) {
        break missingId;
      }

      // rootView is cast only after both lookups succeed; a root that is not a ConstraintLayout
      // fails with ClassCastException.
      return new CellButtonFirstStyleBinding((ConstraintLayout) rootView,
          buttonFirstStyleCellActionButton, buttonFirstStyleCellLoadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
