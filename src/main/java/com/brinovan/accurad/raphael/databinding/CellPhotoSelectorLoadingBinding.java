/*
 * Wraps the cell_photo_selector_loading layout, a SquareLayout root with one progress bar. inflate
 * creates the views and delegates to bind. bind locates the progress bar by ID and either returns
 * a binding holding it or throws an exception naming the missing ID.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.shared.SquareLayout;

public final class CellPhotoSelectorLoadingBinding implements ViewBinding {
  @NonNull
  private final SquareLayout rootView;

  @NonNull
  public final ProgressBar photoSelectorLoadingCellProgressBar;

  private CellPhotoSelectorLoadingBinding(@NonNull SquareLayout rootView,
      @NonNull ProgressBar photoSelectorLoadingCellProgressBar) {
    this.rootView = rootView;
    this.photoSelectorLoadingCellProgressBar = photoSelectorLoadingCellProgressBar;
  }

  @Override
  @NonNull
  public SquareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPhotoSelectorLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPhotoSelectorLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root that bind expects to cast,
    // rather than the parent. The parent is used only for layout params until the explicit
    // addView.
    View root = inflater.inflate(R.layout.cell_photo_selector_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPhotoSelectorLoadingBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so a break here always leaves id as
    // photoSelectorLoadingCellProgressBar for the error message.
    missingId: {
      id = R.id.photoSelectorLoadingCellProgressBar;
      ProgressBar photoSelectorLoadingCellProgressBar = rootView.findViewById(id);
      if (photoSelectorLoadingCellProgressBar == null) {
        break missingId;
      }

      return new CellPhotoSelectorLoadingBinding((SquareLayout) rootView,
          photoSelectorLoadingCellProgressBar);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception text
    // identifies the view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
