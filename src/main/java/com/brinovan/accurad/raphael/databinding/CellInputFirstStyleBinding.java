/*
 * Provides typed references to the cell_input_first_style layout: an input TextField, title and
 * subtitle TextViews, and an ImageButton. Both inflate overloads end in bind, which the private
 * constructor is reserved for, so each binding holds all four views non-null. bind searches the
 * root for the views in declaration order and stops at the first absent one. That ID is turned
 * into its resource name and thrown in a NullPointerException.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.shared.TextField;

/**
 * The root is held privately and reached through getRoot, while the child views are exposed as
 * public final fields.
 */
public final class CellInputFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextField inputFirstStyleCellInputEditText;

  @NonNull
  public final TextView inputFirstStyleCellSubtitleTextView;

  @NonNull
  public final TextView inputFirstStyleCellTitleTextView;

  @NonNull
  public final ImageButton inputFirstStyleCellVisibilityToggle;

  private CellInputFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextField inputFirstStyleCellInputEditText,
      @NonNull TextView inputFirstStyleCellSubtitleTextView,
      @NonNull TextView inputFirstStyleCellTitleTextView,
      @NonNull ImageButton inputFirstStyleCellVisibilityToggle) {
    this.rootView = rootView;
    this.inputFirstStyleCellInputEditText = inputFirstStyleCellInputEditText;
    this.inputFirstStyleCellSubtitleTextView = inputFirstStyleCellSubtitleTextView;
    this.inputFirstStyleCellTitleTextView = inputFirstStyleCellTitleTextView;
    this.inputFirstStyleCellVisibilityToggle = inputFirstStyleCellVisibilityToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellInputFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is left without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellInputFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's own root, which bind
    // requires. When attachToParent is true, addView then attaches it and needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.cell_input_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellInputFirstStyleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // findViewById searches the root and its descendants. A view of the wrong type under this ID
      // makes the cast throw ClassCastException.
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

      // The ImageButton is checked last, so it is reported as missing only when the three views
      // before it were all found.
      ImageButton inputFirstStyleCellVisibilityToggle = (ImageButton) rootView.findViewById(id = R.id.inputFirstStyleCellVisibilityToggle);
      if (inputFirstStyleCellVisibilityToggle == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout throws ClassCastException if the layout root is some
      // other ViewGroup.
      return new CellInputFirstStyleBinding((ConstraintLayout) rootView,
          inputFirstStyleCellInputEditText, inputFirstStyleCellSubtitleTextView,
          inputFirstStyleCellTitleTextView, inputFirstStyleCellVisibilityToggle);
    }
    // This runs only after a break. For example, if only the toggle is absent, id equals
    // R.id.inputFirstStyleCellVisibilityToggle and the message ends with its package:id/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
