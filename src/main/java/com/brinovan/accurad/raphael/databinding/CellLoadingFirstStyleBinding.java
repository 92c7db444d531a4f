/*
 * Gives typed access to the cell_loading_first_style layout, which holds a single ProgressBar
 * under a ConstraintLayout root. Either inflate overload inflates the layout and passes its root
 * to bind. bind, the only caller of the private constructor, returns a binding once the
 * ProgressBar is found; otherwise it throws a NullPointerException naming the missing ID.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellLoadingFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingFirstStyleCellProgressBar;

  private CellLoadingFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar loadingFirstStyleCellProgressBar) {
    this.rootView = rootView;
    this.loadingFirstStyleCellProgressBar = loadingFirstStyleCellProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLoadingFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLoadingFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind casts to ConstraintLayout.
    // Attaching is done through addView instead, which fails if parent is null.
    View root = inflater.inflate(R.layout.cell_loading_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLoadingFirstStyleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // A view of another type under this ID makes the cast throw ClassCastException, not the
      // missing-view error.
      ProgressBar loadingFirstStyleCellProgressBar = (ProgressBar) rootView.findViewById(id = R.id.loadingFirstStyleCellProgressBar);
      if (loadingFirstStyleCellProgressBar == null) {
        break missingId;
      }

      return new CellLoadingFirstStyleBinding((ConstraintLayout) rootView,
          loadingFirstStyleCellProgressBar);
    }
    // This is reached only when the ProgressBar lookup returned null, so id always holds
    // R.id.loadingFirstStyleCellProgressBar here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
