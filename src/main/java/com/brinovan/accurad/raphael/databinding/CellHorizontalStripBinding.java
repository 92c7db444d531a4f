/*
 * Wraps the view tree of the cell_horizontal_strip layout in an object that gives typed access to
 * its one child. Both inflate overloads end in bind, and bind can also be called on a root
 * inflated elsewhere. bind looks up the required child and, if it is absent, throws a
 * NullPointerException that names its resource ID.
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

public final class CellHorizontalStripBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View horizontalStripView;

  private CellHorizontalStripBinding(@NonNull ConstraintLayout rootView,
      @NonNull View horizontalStripView) {
    this.rootView = rootView;
    this.horizontalStripView = horizontalStripView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellHorizontalStripBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellHorizontalStripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns this layout's own root rather than
    // parent, which bind needs for its ConstraintLayout cast. When attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.cell_horizontal_strip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellHorizontalStripBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      View horizontalStripView = rootView.findViewById(id = R.id.horizontalStripView);
      if (horizontalStripView == null) {
        break missingId;
      }

      // The constructor is private, so this is the only place an instance is created, and it
      // happens only after the lookup succeeds. Casting rootView throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new CellHorizontalStripBinding((ConstraintLayout) rootView, horizontalStripView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
