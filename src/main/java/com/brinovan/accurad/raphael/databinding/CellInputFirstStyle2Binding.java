/*
 * Holds typed references to the cell_input_first_style_2 layout: a TextField for input plus title
 * and subtitle TextViews. Both inflate overloads funnel into bind, and the private constructor is
 * called only there, so every instance has all three views present. bind checks the views in a
 * fixed order (input field, subtitle, title) and stops at the first one that is absent.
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

/**
 * getRoot hands back the ConstraintLayout root, which callers place in their own container or
 * adapter cell.
 */
public final class CellInputFirstStyle2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextField inputFirstStyleCellInputEditText;

  @NonNull
  public final TextView inputFirstStyleCellSubtitleTextView;

  @NonNull
  public final TextView inputFirstStyleCellTitleTextView;

  private CellInputFirstStyle2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextField inputFirstStyleCellInputEditText,
      @NonNull TextView inputFirstStyleCellSubtitleTextView,
      @NonNull TextView inputFirstStyleCellTitleTextView) {
    this.rootView = rootView;
    this.inputFirstStyleCellInputEditText = inputFirstStyleCellInputEditText;
    this.inputFirstStyleCellSubtitleTextView = inputFirstStyleCellSubtitleTextView;
    this.inputFirstStyleCellTitleTextView = inputFirstStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellInputFirstStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    // This is a shorthand for inflating with a null parent, so the root gets no container layout
    // params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellInputFirstStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root instead of parent, while parent
    // still supplies layout params; attaching is done separately with addView. A true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.cell_input_first_style_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellInputFirstStyle2Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // If the view under this ID exists but is not a TextField, the cast throws
      // ClassCastException rather than the missing-view error.
      TextField inputFirstStyleCellInputEditText = (TextField) rootView.findViewById(id = R.id.inputFirstStyleCellInputEditText);
      if (inputFirstStyleCellInputEditText == null) {
        break missingId;
      }

      TextView inputFirstStyleCellSubtitleTextView = (TextView) rootView.findViewById(id = R.id.inputFirstStyleCellSubtitleTextView);
      if (inputFirstStyleCellSubtitleTextView == null) {
        break missingId;
      }

      TextView inputFirstStyleCellTitleTextView = (TextView) rootView.findViewById(id = R.id.inputFirstStyleCellTitleTextView);
      if (inputFirstStyleCellTitleTextView == null) {
        break missingId;
      }

      return new CellInputFirstStyle2Binding((ConstraintLayout) rootView,
          inputFirstStyleCellInputEditText, inputFirstStyleCellSubtitleTextView,
          inputFirstStyleCellTitleTextView);
    }
    // This is reached only by a break, with id set to the first lookup that returned null. For
    // example, a missing subtitle yields a message ending in that ID's full resource name, in the
    // form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
