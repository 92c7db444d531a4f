/*
 * Holds typed references to the cell_multiple_option_selector_first_style layout: an ImageView, a
 * title TextView, a plain View, and an AppCompatTextView for the value, all under a
 * ConstraintLayout root. Both inflate overloads end in bind, the only place the private
 * constructor is called, so every binding has all four views. bind looks them up in declaration
 * order and, at the first null, throws a NullPointerException naming that ID. Casts to the
 * declared types throw ClassCastException when the layout uses a different view class.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

/**
 * Callers reach the root through getRoot and the children through the public final fields, which
 * are never reassigned after construction.
 */
public final class CellMultipleOptionSelectorFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView multipleOptionSelectorFirstStyleCellCaretView;

  @NonNull
  public final TextView multipleOptionSelectorFirstStyleCellTitleTextView;

  @NonNull
  public final View multipleOptionSelectorFirstStyleCellValueBgView;

  @NonNull
  public final AppCompatTextView multipleOptionSelectorFirstStyleCellValueTextView;

  private CellMultipleOptionSelectorFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView multipleOptionSelectorFirstStyleCellCaretView,
      @NonNull TextView multipleOptionSelectorFirstStyleCellTitleTextView,
      @NonNull View multipleOptionSelectorFirstStyleCellValueBgView,
      @NonNull AppCompatTextView multipleOptionSelectorFirstStyleCellValueTextView) {
    this.rootView = rootView;
    this.multipleOptionSelectorFirstStyleCellCaretView = multipleOptionSelectorFirstStyleCellCaretView;
    this.multipleOptionSelectorFirstStyleCellTitleTextView = multipleOptionSelectorFirstStyleCellTitleTextView;
    this.multipleOptionSelectorFirstStyleCellValueBgView = multipleOptionSelectorFirstStyleCellValueBgView;
    this.multipleOptionSelectorFirstStyleCellValueTextView = multipleOptionSelectorFirstStyleCellValueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMultipleOptionSelectorFirstStyleBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached, with no container layout params, by passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMultipleOptionSelectorFirstStyleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root rather than parent, which
    // the ConstraintLayout cast in bind depends on. If attachToParent is true, addView attaches
    // the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_multiple_option_selector_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMultipleOptionSelectorFirstStyleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The ImageView is the first lookup, so its absence is reported before any check of the
      // other three views.
      ImageView multipleOptionSelectorFirstStyleCellCaretView = (ImageView) rootView.findViewById(id = R.id.multipleOptionSelectorFirstStyleCellCaretView);
      if (multipleOptionSelectorFirstStyleCellCaretView == null) {
        break missingId;
      }

      TextView multipleOptionSelectorFirstStyleCellTitleTextView = (TextView) rootView.findViewById(id = R.id.multipleOptionSelectorFirstStyleCellTitleTextView);
      if (multipleOptionSelectorFirstStyleCellTitleTextView == null) {
        break missingId;
      }

      // No cast is applied here, so any view type under this ID is accepted; only its absence is
      // an error.
      View multipleOptionSelectorFirstStyleCellValueBgView = rootView.findViewById(id = R.id.multipleOptionSelectorFirstStyleCellValueBgView);
      if (multipleOptionSelectorFirstStyleCellValueBgView == null) {
        break missingId;
      }

      // The cast requires an AppCompatTextView or a subclass. A plain TextView under this ID would
      // throw ClassCastException.
      AppCompatTextView multipleOptionSelectorFirstStyleCellValueTextView = (AppCompatTextView) rootView.findViewById(id = R.id.multipleOptionSelectorFirstStyleCellValueTextView);
      if (multipleOptionSelectorFirstStyleCellValueTextView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. rootView must itself be a ConstraintLayout
      // for this cast.
      return new CellMultipleOptionSelectorFirstStyleBinding((ConstraintLayout) rootView,
          multipleOptionSelectorFirstStyleCellCaretView,
          multipleOptionSelectorFirstStyleCellTitleTextView,
          multipleOptionSelectorFirstStyleCellValueBgView,
          multipleOptionSelectorFirstStyleCellValueTextView);
    }
    // id holds the first lookup that failed. For example, if only the value background is absent,
    // the message ends with the package:id/entry name of
    // R.id.multipleOptionSelectorFirstStyleCellValueBgView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
