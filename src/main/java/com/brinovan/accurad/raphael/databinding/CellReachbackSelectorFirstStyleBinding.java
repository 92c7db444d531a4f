/*
 * Binds the cell_reachback_selector_first_style layout, a ConstraintLayout root with one check box
 * and a title text view. Callers either inflate it, optionally into a parent, or bind an existing
 * view. Both routes end in bind, which resolves the two children by ID and stores them as final
 * fields, so repeated access needs no further lookups.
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

public final class CellReachbackSelectorFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox reachbackSelectorFirstStyleCellFirstCheckBox;

  @NonNull
  public final TextView reachbackSelectorFirstStyleCellTitleTextView;

  private CellReachbackSelectorFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox reachbackSelectorFirstStyleCellFirstCheckBox,
      @NonNull TextView reachbackSelectorFirstStyleCellTitleTextView) {
    this.rootView = rootView;
    this.reachbackSelectorFirstStyleCellFirstCheckBox = reachbackSelectorFirstStyleCellFirstCheckBox;
    this.reachbackSelectorFirstStyleCellTitleTextView = reachbackSelectorFirstStyleCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellReachbackSelectorFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no layout params are produced for the root, and the caller is left to
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellReachbackSelectorFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the inflater return the layout's own root instead of the
    // parent. That root is what bind casts and searches; attaching to the parent is done
    // separately just below.
    View root = inflater.inflate(R.layout.cell_reachback_selector_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellReachbackSelectorFirstStyleBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id naming the view just searched. For example, if the
    // check box is found and the title view is not, id equals
    // reachbackSelectorFirstStyleCellTitleTextView when the exception is built.
    missingId: {
      id = R.id.reachbackSelectorFirstStyleCellFirstCheckBox;
      CheckBox reachbackSelectorFirstStyleCellFirstCheckBox = rootView.findViewById(id);
      if (reachbackSelectorFirstStyleCellFirstCheckBox == null) {
        break missingId;
      }

      id = R.id.reachbackSelectorFirstStyleCellTitleTextView;
      TextView reachbackSelectorFirstStyleCellTitleTextView = rootView.findViewById(id);
      if (reachbackSelectorFirstStyleCellTitleTextView == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new CellReachbackSelectorFirstStyleBinding((ConstraintLayout) rootView,
          reachbackSelectorFirstStyleCellFirstCheckBox, reachbackSelectorFirstStyleCellTitleTextView);
    }
    // getResourceName maps the unresolved numeric ID to its name, making the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
