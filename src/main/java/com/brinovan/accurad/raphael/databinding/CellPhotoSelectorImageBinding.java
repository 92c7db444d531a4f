/*
 * Binds the cell_photo_selector_image layout: a SquareLayout root holding an image view and an
 * indicator button. Callers either inflate through one of the overloads or bind an existing view.
 * In each case bind finds both children by ID, and the binding keeps them as final fields so later
 * code reads them without repeating the lookups.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.shared.SquareLayout;

public final class CellPhotoSelectorImageBinding implements ViewBinding {
  @NonNull
  private final SquareLayout rootView;

  @NonNull
  public final ImageView photoSelectorImageCellImageView;

  @NonNull
  public final Button photoSelectorImageCellIndicatorButton;

  private CellPhotoSelectorImageBinding(@NonNull SquareLayout rootView,
      @NonNull ImageView photoSelectorImageCellImageView,
      @NonNull Button photoSelectorImageCellIndicatorButton) {
    this.rootView = rootView;
    this.photoSelectorImageCellImageView = photoSelectorImageCellImageView;
    this.photoSelectorImageCellIndicatorButton = photoSelectorImageCellIndicatorButton;
  }

  @Override
  @NonNull
  public SquareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPhotoSelectorImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means no layout params are generated for the root, and the view is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPhotoSelectorImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The value returned here is the layout's own root only because attachToRoot is false. Until
    // addView below, the parent only shapes the layout params.
    View root = inflater.inflate(R.layout.cell_photo_selector_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPhotoSelectorImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null, leaving id set to that view's ID. If
    // the image view is missing, the indicator button is never searched and the message names
    // photoSelectorImageCellImageView.
    missingId: {
      id = R.id.photoSelectorImageCellImageView;
      ImageView photoSelectorImageCellImageView = rootView.findViewById(id);
      if (photoSelectorImageCellImageView == null) {
        break missingId;
      }

      id = R.id.photoSelectorImageCellIndicatorButton;
      Button photoSelectorImageCellIndicatorButton = rootView.findViewById(id);
      if (photoSelectorImageCellIndicatorButton == null) {
        break missingId;
      }

      // Casting to SquareLayout throws ClassCastException for any other root type.
      return new CellPhotoSelectorImageBinding((SquareLayout) rootView,
          photoSelectorImageCellImageView, photoSelectorImageCellIndicatorButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
