/*
 * Exposes the detail-indicating cell's five child views as final typed fields: a background view,
 * a caret image, an icon image, and title and subtitle text. Both inflate overloads inflate
 * R.layout.cell_detail_indicating without letting the inflater attach it, optionally add it to
 * parent, and then delegate to bind. bind resolves every id below the given root and constructs
 * the binding only when none is missing, so reading a field needs no null check.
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

public final class CellDetailIndicatingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View rather than an image or layout type, so only View methods apply without
   * a cast.
   */
  @NonNull
  public final View detailIndicatingCellBgView;

  @NonNull
  public final ImageView detailIndicatingCellCaretImageView;

  @NonNull
  public final ImageView detailIndicatingCellIconView;

  @NonNull
  public final TextView detailIndicatingCellSubtitleTextView;

  @NonNull
  public final TextView detailIndicatingCellTitleTextView;

  private CellDetailIndicatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View detailIndicatingCellBgView,
      @NonNull ImageView detailIndicatingCellCaretImageView,
      @NonNull ImageView detailIndicatingCellIconView,
      @NonNull TextView detailIndicatingCellSubtitleTextView,
      @NonNull TextView detailIndicatingCellTitleTextView) {
    this.rootView = rootView;
    this.detailIndicatingCellBgView = detailIndicatingCellBgView;
    this.detailIndicatingCellCaretImageView = detailIndicatingCellCaretImageView;
    this.detailIndicatingCellIconView = detailIndicatingCellIconView;
    this.detailIndicatingCellSubtitleTextView = detailIndicatingCellSubtitleTextView;
    this.detailIndicatingCellTitleTextView = detailIndicatingCellTitleTextView;
  }

  /**
   * Returns the ConstraintLayout that bind cast rootView to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means no layout params are built for the root until it is added somewhere.
   */
  @NonNull
  public static CellDetailIndicatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDetailIndicatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; when attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.cell_detail_indicating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a failed lookup leaves the root already attached.
    return bind(root);
  }

  @NonNull
  public static CellDetailIndicatingBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // When several views are missing, the earliest check wins: with both the caret and the title
      // views absent, the error names the caret, since it is looked up first.
      id = R.id.detailIndicatingCellBgView;
      View detailIndicatingCellBgView = rootView.findViewById(id);
      if (detailIndicatingCellBgView == null) {
        break missingId;
      }

      id = R.id.detailIndicatingCellCaretImageView;
      ImageView detailIndicatingCellCaretImageView = rootView.findViewById(id);
      if (detailIndicatingCellCaretImageView == null) {
        break missingId;
      }

      id = R.id.detailIndicatingCellIconView;
      ImageView detailIndicatingCellIconView = rootView.findViewById(id);
      if (detailIndicatingCellIconView == null) {
        break missingId;
      }

      id = R.id.detailIndicatingCellSubtitleTextView;
      TextView detailIndicatingCellSubtitleTextView = rootView.findViewById(id);
      if (detailIndicatingCellSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.detailIndicatingCellTitleTextView;
      TextView detailIndicatingCellTitleTextView = rootView.findViewById(id);
      if (detailIndicatingCellTitleTextView == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after all five lookups, so it fails with
      // ClassCastException only when every id is present.
      return new CellDetailIndicatingBinding((ConstraintLayout) rootView,
          detailIndicatingCellBgView, detailIndicatingCellCaretImageView,
          detailIndicatingCellIconView, detailIndicatingCellSubtitleTextView,
          detailIndicatingCellTitleTextView);
    }
    // id is left at the failed lookup's value, and getResourceName formats it as
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
