/*
 * Binds the cell_reachback_selector_second_style layout, a ConstraintLayout root holding two check
 * boxes and a title text view. inflate builds the views and delegates to bind, which resolves the
 * three children by ID and stores them as final fields. A binding is only returned when all three
 * were found, so its fields are never null. Otherwise bind throws an exception naming the first
 * absent view.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellReachbackSelectorSecondStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox reachbackSelectorSecondStyleCellFirstCheckBox;

  @NonNull
  public final CheckBox reachbackSelectorSecondStyleCellSecondCheckBox;

  @NonNull
  public final TextView reachbackSelectorSecondStyleCellTitleTextView;

  private CellReachbackSelectorSecondStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox reachbackSelectorSecondStyleCellFirstCheckBox,
      @NonNull CheckBox reachbackSelectorSecondStyleCellSecondCheckBox,
      @NonNull TextView reachbackSelectorSecondStyleCellTitleTextView) {
    this.rootView = rootView;
    this.reachbackSelectorSecondStyleCellFirstCheckBox = reachbackSelectorSecondStyleCellFirstCheckBox;
    this.reachbackSelectorSecondStyleCellSecondCheckBox = reachbackSelectorSecondStyleCellSecondCheckBox;
    this.reachbackSelectorSecondStyleCellTitleTextView = reachbackSelectorSecondStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the concrete ConstraintLayout, narrowing the View type declared by ViewBinding.
    return rootView;
  }

  @NonNull
  public static CellReachbackSelectorSecondStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are generated for the inflated root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellReachbackSelectorSecondStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because with true the inflater would hand back the parent, and bind
    // would search and cast that instead of this layout's root. The parent still contributes
    // layout params, and attaching happens via addView below.
    View root = inflater.inflate(R.layout.cell_reachback_selector_second_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellReachbackSelectorSecondStyleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run first check box, second check box, then title, and stop at the first null. For
    // example, if the first check box is found but the second is not, the title is never searched,
    // and id holds reachbackSelectorSecondStyleCellSecondCheckBox for the message.
    missingId: {
      id = R.id.reachbackSelectorSecondStyleCellFirstCheckBox;
      CheckBox reachbackSelectorSecondStyleCellFirstCheckBox = rootView.findViewById(id);
      if (reachbackSelectorSecondStyleCellFirstCheckBox == null) {
        break missingId;
      }

      id = R.id.reachbackSelectorSecondStyleCellSecondCheckBox;
      CheckBox reachbackSelectorSecondStyleCellSecondCheckBox = rootView.findViewById(id);
      if (reachbackSelectorSecondStyleCellSecondCheckBox == null) {
        break missingId;
      }

      id = R.id.reachbackSelectorSecondStyleCellTitleTextView;
      TextView reachbackSelectorSecondStyleCellTitleTextView = rootView.findViewById(id);
      if (reachbackSelectorSecondStyleCellTitleTextView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new CellReachbackSelectorSecondStyleBinding((ConstraintLayout) rootView,
          reachbackSelectorSecondStyleCellFirstCheckBox, reachbackSelectorSecondStyleCellSecondCheckBox,
          reachbackSelectorSecondStyleCellTitleTextView);
    }
    // The unresolved ID kept in id is turned into its resource name before it is put into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
