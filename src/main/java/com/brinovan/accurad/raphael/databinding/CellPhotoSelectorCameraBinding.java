/*
 * Wraps the cell_photo_selector_camera layout, whose root is a SquareLayout, and exposes its
 * single camera button. inflate builds the view tree and hands it to bind, which resolves the
 * button by ID before it constructs the binding.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.shared.SquareLayout;

public final class CellPhotoSelectorCameraBinding implements ViewBinding {
  @NonNull
  private final SquareLayout rootView;

  @NonNull
  public final Button photoSelectorCameraButton;

  private CellPhotoSelectorCameraBinding(@NonNull SquareLayout rootView,
      @NonNull Button photoSelectorCameraButton) {
    this.rootView = rootView;
    this.photoSelectorCameraButton = photoSelectorCameraButton;
  }

  @Override
  @NonNull
  public SquareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPhotoSelectorCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPhotoSelectorCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated root itself, which bind then
    // casts. Passing parent still lets the inflater create fitting layout params, and the optional
    // add happens next.
    View root = inflater.inflate(R.layout.cell_photo_selector_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPhotoSelectorCameraBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so when the break reaches the exception below, id can only hold
    // photoSelectorCameraButton.
    missingId: {
      id = R.id.photoSelectorCameraButton;
      Button photoSelectorCameraButton = rootView.findViewById(id);
      if (photoSelectorCameraButton == null) {
        break missingId;
      }

      // rootView must be a SquareLayout, or this cast throws ClassCastException.
      return new CellPhotoSelectorCameraBinding((SquareLayout) rootView, photoSelectorCameraButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
