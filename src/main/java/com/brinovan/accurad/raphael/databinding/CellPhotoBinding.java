/*
 * Holds typed references to the image view and the remove button inside the ConstraintLayout root
 * of the cell_photo layout. Both inflate overloads end in bind, which finds each view by ID. It
 * then either builds an immutable binding or throws, so a caller never holds a binding with a null
 * field.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView photoCellImageView;

  @NonNull
  public final ImageButton photoCellRemoveButton;

  private CellPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView photoCellImageView, @NonNull ImageButton photoCellRemoveButton) {
    this.rootView = rootView;
    this.photoCellImageView = photoCellImageView;
    this.photoCellRemoveButton = photoCellRemoveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the caller must
    // attach and size the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root rather than the parent,
    // which is the view bind casts and searches. The parent still supplies layout params, and
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.cell_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPhotoBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the shared error path with id still holding the ID that was not
    // found. For example, if only the remove button is absent, the message names
    // photoCellRemoveButton.
    missingId: {
      id = R.id.photoCellImageView;
      ImageView photoCellImageView = rootView.findViewById(id);
      if (photoCellImageView == null) {
        break missingId;
      }

      id = R.id.photoCellRemoveButton;
      ImageButton photoCellRemoveButton = rootView.findViewById(id);
      if (photoCellRemoveButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the view passed in is not a ConstraintLayout.
      return new CellPhotoBinding((ConstraintLayout) rootView, photoCellImageView,
          photoCellRemoveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
