/*
 * Binds the cell_prd_batch_setup_found_device layout, a ConstraintLayout root holding a name text
 * view, a status text view and an image view. Both inflate overloads share one path: inflation, an
 * optional attach to the parent, then ID lookups in bind that fill the three final fields. A
 * binding is only created once all three views were found, so code using it can read any field
 * without a null check.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellPrdBatchSetupFoundDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView prdBatchSetupFoundDeviceCellNameTextView;

  @NonNull
  public final TextView prdBatchSetupFoundDeviceCellStatusTextView;

  @NonNull
  public final ImageView prdBatchSetupFoundDeviceLoadingView;

  private CellPrdBatchSetupFoundDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView prdBatchSetupFoundDeviceCellNameTextView,
      @NonNull TextView prdBatchSetupFoundDeviceCellStatusTextView,
      @NonNull ImageView prdBatchSetupFoundDeviceLoadingView) {
    this.rootView = rootView;
    this.prdBatchSetupFoundDeviceCellNameTextView = prdBatchSetupFoundDeviceCellNameTextView;
    this.prdBatchSetupFoundDeviceCellStatusTextView = prdBatchSetupFoundDeviceCellStatusTextView;
    this.prdBatchSetupFoundDeviceLoadingView = prdBatchSetupFoundDeviceLoadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPrdBatchSetupFoundDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no layout params are generated for the root, and the caller must
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPrdBatchSetupFoundDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return the parent. bind would
    // then search and cast the parent instead of this layout's root. Attaching is done by the
    // addView below instead.
    View root = inflater.inflate(R.layout.cell_prd_batch_setup_found_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPrdBatchSetupFoundDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go name, status, then loading view, and stop at the first null. For example, if the
    // name and status views are found but the loading view is absent, id holds
    // prdBatchSetupFoundDeviceLoadingView, and the exception names it.
    missingId: {
      id = R.id.prdBatchSetupFoundDeviceCellNameTextView;
      TextView prdBatchSetupFoundDeviceCellNameTextView = rootView.findViewById(id);
      if (prdBatchSetupFoundDeviceCellNameTextView == null) {
        break missingId;
      }

      id = R.id.prdBatchSetupFoundDeviceCellStatusTextView;
      TextView prdBatchSetupFoundDeviceCellStatusTextView = rootView.findViewById(id);
      if (prdBatchSetupFoundDeviceCellStatusTextView == null) {
        break missingId;
      }

      id = R.id.prdBatchSetupFoundDeviceLoadingView;
      ImageView prdBatchSetupFoundDeviceLoadingView = rootView.findViewById(id);
      if (prdBatchSetupFoundDeviceLoadingView == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless rootView is a ConstraintLayout.
      return new CellPrdBatchSetupFoundDeviceBinding((ConstraintLayout) rootView,
          prdBatchSetupFoundDeviceCellNameTextView, prdBatchSetupFoundDeviceCellStatusTextView,
          prdBatchSetupFoundDeviceLoadingView);
    }
    // The numeric ID still held in id is converted to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
