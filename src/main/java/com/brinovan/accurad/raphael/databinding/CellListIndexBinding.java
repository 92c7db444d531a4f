/*
 * Wraps the cell_list_index layout, whose only child is a title TextView, in a typed binding. Both
 * inflate overloads pass the inflated root to bind. bind returns a binding when the TextView is
 * found and otherwise throws a NullPointerException with that ID's resource name.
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

public final class CellListIndexBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView listIndexCellTitleTextView;

  private CellListIndexBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView listIndexCellTitleTextView) {
    this.rootView = rootView;
    this.listIndexCellTitleTextView = listIndexCellTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellListIndexBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellListIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root, not parent, is returned to bind.
    // addView attaches it afterwards and requires parent to be non-null.
    View root = inflater.inflate(R.layout.cell_list_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellListIndexBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast throws ClassCastException if a non-TextView sits under this ID.
      TextView listIndexCellTitleTextView = (TextView) rootView.findViewById(id = R.id.listIndexCellTitleTextView);
      if (listIndexCellTitleTextView == null) {
        break missingId;
      }

      // The ConstraintLayout cast requires that type as the layout root.
      return new CellListIndexBinding((ConstraintLayout) rootView, listIndexCellTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
