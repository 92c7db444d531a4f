/*
 * Gives typed access to the cell_input_first_style_3 layout: an input TextField with title and
 * subtitle TextViews under a ConstraintLayout root. Inflation goes through bind, which is the only
 * caller of the private constructor, so a binding exists only if every view was found. The lookup
 * order is input, subtitle, then title, and the first gap ends the check with a
 * NullPointerException naming that view's ID.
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

public final class CellInputFirstStyle3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextField inputFirstStyleCellInputEditText;

  @NonNull
  public final TextView inputFirstStyleCellSubtitleTextView;

  @NonNull
  public final TextView inputFirstStyleCellTitleTextView;

  private CellInputFirstStyle3Binding(@NonNull ConstraintLayout rootView,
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
  public static CellInputFirstStyle3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellInputFirstStyle3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false means the returned view is the layout root, which bind
    // casts to ConstraintLayout. Returning parent instead would break that cast, so attaching is
    // done afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_input_first_style_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellInputFirstStyle3Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast to TextField throws ClassCastException if the layout puts a different view type
      // under this ID.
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

      // Casting rootView requires the layout's root to be a ConstraintLayout, or a
      // ClassCastException is thrown here.
      return new CellInputFirstStyle3Binding((ConstraintLayout) rootView,
          inputFirstStyleCellInputEditText, inputFirstStyleCellSubtitleTextView,
          inputFirstStyleCellTitleTextView);
    }
    // id still holds the ID whose lookup returned null, so the message names only the first
    // missing view, even if later ones are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
