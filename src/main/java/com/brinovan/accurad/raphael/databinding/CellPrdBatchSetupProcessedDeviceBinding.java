/*
 * Binds the cell_prd_batch_setup_processed_device layout, a ConstraintLayout root with a check
 * icon image and a name text view. inflate produces the view tree and passes its root to bind.
 * bind fetches both children by ID and either constructs the binding or throws a
 * NullPointerException naming the first view it could not find.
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

public final class CellPrdBatchSetupProcessedDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView prdBatchSetupProcessedDeviceCellCheckIcon;

  @NonNull
  public final TextView prdBatchSetupProcessedDeviceCellNameTextView;

  private CellPrdBatchSetupProcessedDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView prdBatchSetupProcessedDeviceCellCheckIcon,
      @NonNull TextView prdBatchSetupProcessedDeviceCellNameTextView) {
    this.rootView = rootView;
    this.prdBatchSetupProcessedDeviceCellCheckIcon = prdBatchSetupProcessedDeviceCellCheckIcon;
    this.prdBatchSetupProcessedDeviceCellNameTextView = prdBatchSetupProcessedDeviceCellNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPrdBatchSetupProcessedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPrdBatchSetupProcessedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns this layout's root, which bind requires.
    // The parent only provides layout params here, and the real attach happens in the addView
    // call.
    View root = inflater.inflate(R.layout.cell_prd_batch_setup_processed_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPrdBatchSetupProcessedDeviceBinding bind(@NonNull View rootView) {
    int id;
    // The check icon is looked up before the name view, so if both are missing only the check
    // icon's ID appears in the message. If only the name view is missing, id has moved on to
    // prdBatchSetupProcessedDeviceCellNameTextView.
    missingId: {
      id = R.id.prdBatchSetupProcessedDeviceCellCheckIcon;
      ImageView prdBatchSetupProcessedDeviceCellCheckIcon = rootView.findViewById(id);
      if (prdBatchSetupProcessedDeviceCellCheckIcon == null) {
        break missingId;
      }

      id = R.id.prdBatchSetupProcessedDeviceCellNameTextView;
      TextView prdBatchSetupProcessedDeviceCellNameTextView = rootView.findViewById(id);
      if (prdBatchSetupProcessedDeviceCellNameTextView == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout makes this cast throw ClassCastException.
      return new CellPrdBatchSetupProcessedDeviceBinding((ConstraintLayout) rootView,
          prdBatchSetupProcessedDeviceCellCheckIcon, prdBatchSetupProcessedDeviceCellNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
