/*
 * Binds the cell_input_second_style layout to typed fields: an input TextField and a title
 * TextView under a ConstraintLayout root. Inflation through either overload ends in bind, which is
 * the only place the private constructor is called. bind requires both views and throws a
 * NullPointerException naming the first one it cannot find.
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
import com.brinovan.accurad.raphael.shared.TextField;

public final class CellInputSecondStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextField inputSecondStyleCellInputEditText;

  @NonNull
  public final TextView inputSecondStyleCellTitleTextView;

  private CellInputSecondStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextField inputSecondStyleCellInputEditText,
      @NonNull TextView inputSecondStyleCellTitleTextView) {
    this.rootView = rootView;
    this.inputSecondStyleCellInputEditText = inputSecondStyleCellInputEditText;
    this.inputSecondStyleCellTitleTextView = inputSecondStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellInputSecondStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellInputSecondStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view as this layout's root instead of parent, so the
    // ConstraintLayout cast in bind holds. The parent is used only for layout params until
    // addView, which needs it non-null.
    View root = inflater.inflate(R.layout.cell_input_second_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellInputSecondStyleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The input field is looked up first, so when both views are absent, only this ID appears in
      // the exception.
      TextField inputSecondStyleCellInputEditText = (TextField) rootView.findViewById(id = R.id.inputSecondStyleCellInputEditText);
      if (inputSecondStyleCellInputEditText == null) {
        break missingId;
      }

      TextView inputSecondStyleCellTitleTextView = (TextView) rootView.findViewById(id = R.id.inputSecondStyleCellTitleTextView);
      if (inputSecondStyleCellTitleTextView == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new CellInputSecondStyleBinding((ConstraintLayout) rootView,
          inputSecondStyleCellInputEditText, inputSecondStyleCellTitleTextView);
    }
    // id holds the ID of the lookup that returned null, turned into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
