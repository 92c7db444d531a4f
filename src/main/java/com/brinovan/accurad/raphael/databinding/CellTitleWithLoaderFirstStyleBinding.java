/*
 * Binds the progress bar and the title text view of R.layout.cell_title_with_loader_first_style to
 * typed fields. inflate builds the tree and passes its root to bind, which finds the loader first
 * and then the title by ID, and builds the binding only when both exist.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellTitleWithLoaderFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ProgressBar, so a view of another class with this ID fails the cast in bind rather
   * than reporting a missing view.
   */
  @NonNull
  public final ProgressBar loaderView;

  /**
   * Uses the same ID as the title view in CellTitleAndSubtitleBinding.
   */
  @NonNull
  public final TextView titleAndSubtitleTitleTextView;

  private CellTitleWithLoaderFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar loaderView, @NonNull TextView titleAndSubtitleTitleTextView) {
    this.rootView = rootView;
    this.loaderView = loaderView;
    this.titleAndSubtitleTitleTextView = titleAndSubtitleTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitleWithLoaderFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitleWithLoaderFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. attachToParent true needs a non-null parent,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.cell_title_with_loader_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitleWithLoaderFirstStyleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // If the loader is found but the title is missing, id is left at the title ID, so that
      // resource name appears in the message.
      id = R.id.loaderView;
      ProgressBar loaderView = rootView.findViewById(id);
      if (loaderView == null) {
        break missingId;
      }

      id = R.id.titleAndSubtitleTitleTextView;
      TextView titleAndSubtitleTitleTextView = rootView.findViewById(id);
      if (titleAndSubtitleTitleTextView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException for a root of any other class.
      return new CellTitleWithLoaderFirstStyleBinding((ConstraintLayout) rootView, loaderView,
          titleAndSubtitleTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
